// Stand-in for the game's class_418 (DeathScreen); not served, so written here from DeathScreenHook's target.
package net.minecraft;

public class class_418 extends class_437 {
    public class_418(class_2561 message, boolean isHardcore) {
        super(class_2561.method_43470("You Died!"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
