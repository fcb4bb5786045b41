package BelriVik.Mixins.Access;

import app.hud.OcclusionCulling;

/** Implemented on entities by EntityFreeLookHook: the occlusion culling state kept per entity. */
public interface IOcclusionTrack {
    OcclusionCulling.Track belrivik$occlusionTrack();

    void belrivik$setOcclusionTrack(OcclusionCulling.Track track);
}
