/*
 * Intercepts class_1297.method_5872 so that, while FreeLookModule is active, rotation changes on
 * the client's own field_1724 entity go to the free-look view and leave the entity's stored angles
 * as they were. The HEAD injection snapshots method_36454 and method_36455 and sets a flag. The
 * TAIL injection, only when that flag is set, forwards the change the vanilla method made and
 * writes the snapshot back. The class also stores a per-entity OcclusionCulling.Track behind the
 * IOcclusionTrack interface.
 */
package BelriVik.Mixins.Hooks;

import BelriVik.Mixins.Access.IOcclusionTrack;

import app.hud.FreeLookModule;
import app.hud.OcclusionCulling;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class EntityFreeLookHook implements IOcclusionTrack {
    /**
     * Null until belrivik$setOcclusionTrack stores a value, and only reachable through the
     * IOcclusionTrack methods.
     */
    @Unique private OcclusionCulling.Track mv$occlusionTrack;
    @Unique private float mv$lookYaw;
    @Unique private float mv$lookPitch;
    /**
     * True only between a HEAD capture and its matching TAIL, so only captured calls have their
     * rotation restored.
     */
    @Unique private boolean mv$lookCaptured;

    @Override
    public OcclusionCulling.Track belrivik$occlusionTrack() {
        return mv$occlusionTrack;
    }

    @Override
    public void belrivik$setOcclusionTrack(OcclusionCulling.Track value) {
        this.mv$occlusionTrack = value;
    }

    @Inject(method = "method_5872", at = @At("HEAD"))
    private void mv$freeLookBefore(double yaw, double pitch, CallbackInfo ci) {
        class_1297 self = (class_1297) (Object) this;
        // Any other entity, or any call while free look is off, runs vanilla unchanged and sets no
        // flag.
        if (self != class_310.method_1551().field_1724 || !FreeLookModule.isActive()) {
            return;
        }

        mv$lookYaw = self.method_36454();
        mv$lookPitch = self.method_36455();
        mv$lookCaptured = true;
    }

    @Inject(method = "method_5872", at = @At("TAIL"))
    private void mv$freeLookAfter(double yaw, double pitch, CallbackInfo ci) {
        if (!mv$lookCaptured) {
            return;
        }

        // Cleared first so a later call that skipped the HEAD capture cannot reuse this snapshot.
        mv$lookCaptured = false;
        class_1297 self = (class_1297) (Object) this;
        // Hand the rotation delta to free look and keep the player's own rotation unchanged
        FreeLookModule.adjustView(self.method_36454() - mv$lookYaw, self.method_36455() - mv$lookPitch);
        // Example: a snapshot yaw of 90 and a vanilla result of 95 give adjustView a delta of 5,
        // then the yaw is set back to 90.
        self.method_36456(mv$lookYaw);
        self.method_36457(mv$lookPitch);
    }
}
