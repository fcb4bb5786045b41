/*
 * Registers a module with two settings and, once per tick, repeats a method_2919 call with a
 * chosen class_1268 value while field_1904 reports held. A tick countdown in cooldown sets the
 * spacing between calls: it drops by one each tick, and the input is read only once it reaches
 * zero.
 */
package app.hud;

import net.minecraft.class_1268;
import net.minecraft.class_1802;

public final class FastXpModule extends Module implements Disableable, KeyListener {
   private final FloatSetting delay = new FloatSetting()
      .withDisplayName("Пауза, тиков")
      .withValue(0.0F)
      .withMin(0.0F)
      .withMax(4.0F)
      .withStep(1.0F);
   private final BooleanSetting offhand = new BooleanSetting().withDisplayName("Из второй руки").withToggled(false);
   private int cooldown;

   public FastXpModule() {
      super(
         new ModuleInfo(
            "FastXp", ModuleCategory.PLAYER, "Бросает бутылки опыта без ванильной паузы, пока зажата правая кнопка."
         )
      );
      this.addSettings(this.delay, this.offhand);
   }

   @Override
   public final void onTick(TickEvent e) {
      // Nothing runs unless both of the first fields are non-null and field_1755 is null, and that
      // includes the countdown, which pauses until then.
      if (client.field_1724 != null && client.field_1761 != null && client.field_1755 == null) {
         if (this.cooldown > 0) {
            this.cooldown--;
         } else if (client.field_1690.field_1904.method_1434()) {
            class_1268 hand = null;
            // The main-hand check comes first, so when both hands match it wins; the second hand
            // is tried only when the toggle is on.
            if (client.field_1724.method_6047().method_31574(class_1802.field_8287)) {
               hand = class_1268.field_5808;
            } else if (this.offhand.isToggled() && client.field_1724.method_6079().method_31574(class_1802.field_8287)) {
               hand = class_1268.field_5810;
            }

            if (hand != null) {
               client.field_1761.method_2919(client.field_1724, hand);
               // The delay setting is rounded, so a delay of 0 allows a call every tick and a
               // delay of 2 skips two ticks between calls.
               this.cooldown = Math.round(this.delay.getValue());
            }
         }
      }
   }
}
