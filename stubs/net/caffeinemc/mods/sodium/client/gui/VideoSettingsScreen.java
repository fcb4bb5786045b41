// Stand-in for Sodium's video settings screen (Sodium is not served): a plain screen that goes back to its parent.
package net.caffeinemc.mods.sodium.client.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class VideoSettingsScreen extends class_437 {
    private final class_437 parent;

    private VideoSettingsScreen(class_437 parent) {
        super(class_2561.method_30163("Sodium Video Settings"));
        this.parent = parent;
    }

    public static class_437 createScreen(class_437 parent) {
        return new VideoSettingsScreen(parent);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }
}
