package app.hud;

import java.awt.Color;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * Marks every stack of the item held in the selected hotbar slot: behind the hotbar items
 * (HudRenderMixin, BetterHud) and behind the slots of an open container (HandledScreenHook, which
 * calls it inside the container's slot pass, where positions are relative to the container).
 */
public final class HotbarItemHighlighter extends Module implements ClientAccess {
    private static HotbarItemHighlighter instance;
    private final ColorSetting color = new ColorSetting().withDisplayName("Цвет подсветки").withColor(new Color(0, 174, 255, 90));

    public HotbarItemHighlighter() {
        super(new ModuleInfo("HotbarItemHighlighter", ModuleCategory.HUD, "Подсвечивает в хотбаре и в контейнерах предметы того же вида, что в руке."));
        this.addSettings(this.color);
    }

    public static void highlight(class_332 context, class_1799 stack, int x, int y) {
        int argb = colorFor(stack);
        if (argb != 0) {
            context.method_25294(x, y, x + 16, y + 16, argb);
        }
    }

    public static void highlight(class_332 context, class_465<?> screen) {
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (slot.method_7682()) {
                highlight(context, slot.method_7677(), slot.field_7873, slot.field_7872);
            }
        }
    }

    // 0 (nothing drawn) unless the module is on and the stack is of the item in the main hand.
    private static int colorFor(class_1799 stack) {
        if (instance == null && Client.instance != null && Client.instance.getModuleManager() != null) {
            instance = Client.instance.getModuleManager().getModule(HotbarItemHighlighter.class);
        }
        if (instance == null || !instance.isEnabled() || client.field_1724 == null || stack.method_7960()) {
            return 0;
        }
        class_1799 held = client.field_1724.method_6047();
        return !held.method_7960() && stack.method_31574(held.method_7909()) ? instance.color.getColor().getRGB() : 0;
    }
}
