package app.hud;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;

/**
 * Shows how many totems, golden apples, pearls and crystals the player carries (the kinds
 * ItemAlert marks): one icon with the total count per kind, in a column at the left edge. Kinds the
 * player has none of are left out.
 */
public final class ItemCounterModule extends Module implements EventListener, ClientAccess {
    private static final class_1792[] ITEMS = {class_1802.field_8288, class_1802.field_8367, class_1802.field_8463, class_1802.field_8634, class_1802.field_8301};

    public ItemCounterModule() {
        super(new ModuleInfo("ItemCounter", ModuleCategory.HUD, "Показывает, сколько у вас тотемов, яблок, жемчуга и кристаллов."));
    }

    @Override
    public final void handle(RenderEvent event) {
        if (client.field_1724 == null) {
            return;
        }
        class_332 context = event.getGuiContext();
        class_1661 inv = client.field_1724.method_31548();
        int y = context.method_51443() / 2 - ITEMS.length * 9;
        for (class_1792 item : ITEMS) {
            int count = 0;
            for (int i = 0; i < inv.method_5439(); i++) {
                class_1799 stack = inv.method_5438(i);
                if (stack.method_31574(item)) {
                    count += stack.method_7947();
                }
            }
            if (count > 0) {
                class_1799 shown = new class_1799(item, count);
                context.method_51427(shown, 4, y);
                context.method_51431(client.field_1772, shown, 4, y);
                y += 18;
            }
        }
    }
}
