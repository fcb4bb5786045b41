package BelriVik.Mixins.Access;

/** Implemented on the chat HUD by ChatHudMixin: copies the chat line under the cursor. */
public interface ChatCopyHook {
    boolean belrivik$copyLineAt(double mouseX, double mouseY);
}
