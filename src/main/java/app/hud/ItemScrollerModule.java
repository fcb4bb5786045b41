/*
 * Moves items between slots with the mouse wheel or by holding Shift and the left button over
 * slots. Slot render events record the hovered slot and, with the Shift option on, trigger a move
 * while both inputs are held. The static onMouseWheel finds the enabled module and passes the
 * wheel offset to handleWheel. Both paths end in quickMoveSlot, which shares lastMoveTime, so one
 * delay limits moves from either source.
 */
package app.hud;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_465;
import net.minecraft.class_481;

import org.lwjgl.glfw.GLFW;

public final class ItemScrollerModule extends Module implements KeyListener, SlotRenderListener, app.hud.ScrollListener {
   private final BooleanGroupSetting settingGroup2;
   private long lastMoveTime;
   private final BooleanSetting shiftClickBind;
   private class_1735 hoveredSlot;
   private final FloatSetting delaySetting;
   private final BooleanSetting wheelBind = new BooleanSetting().withDisplayName("Колесом").withToggled(true);

   @Override
   public final void onDisable() {
      // Clears the remembered slot so a later wheel event cannot act on a slot recorded before
      // disabling.
      this.hoveredSlot = null;
   }

   /**
    * True only when a menu is open, it is not a class_1723, and at least one of its slots belongs
    * to an inventory other than a class_1661; handleWheel uses this to decide whether scroll
    * direction matters.
    */
   private boolean hasNonPlayerSlots() {
      class_1703 menu = client.field_1724.field_7512;
      if (menu != null && !(menu instanceof class_1723)) {
         for (class_1735 slot : menu.field_7761) {
            if (!(slot.field_7871 instanceof class_1661)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   @Override
   public final void handle(SlotRenderContext event) {
      // Recorded before the Shift option check, so the wheel path sees the hovered slot even when
      // Shift dragging is off.
      this.hoveredSlot = event.getSlot();
      if (this.shiftClickBind.isToggled()) {
         if (client.field_1724 == null
            || client.field_1755 == null
            || client.field_1761 == null
            || client.method_22683() == null
            || client.field_1755 instanceof class_481) {
            return;
         }

         if (this.hoveredSlot != null && this.hoveredSlot.method_7681()) {
            long window = client.method_22683().method_4490();
            // 340 and 344 are the left and right Shift keys
            boolean shiftPressed = GLFW.glfwGetKey(window, 340) == 1 || GLFW.glfwGetKey(window, 344) == 1;
            boolean leftMouseClick = GLFW.glfwGetMouseButton(window, 0) == 1;
            // Runs on each render event, so holding both inputs repeats the move as often as
            // quickMoveSlot's delay permits.
            if (shiftPressed && leftMouseClick) {
               this.quickMoveSlot(this.hoveredSlot);
            }
         }
      }
   }

   public ItemScrollerModule() {
      super(new ModuleInfo("ItemScroller", ModuleCategory.PLAYER, "Переносит предметы колесом мыши и протяжкой с Shift в любом инвентаре."));
      this.shiftClickBind = new BooleanSetting().withDisplayName("Shift и ЛКМ").withToggled(true);
      this.settingGroup2 = new BooleanGroupSetting()
         .withDisplayName("Как переносить")
         .setSettings(this.wheelBind, this.shiftClickBind);
      this.delaySetting = new FloatSetting()
         .withDisplayName("Задержка")
         .withValue(50.0F)
         .withMin(1.0F)
         .withMax(500.0F)
         .withStep(1.0F);
      this.addSettings(this.settingGroup2, this.delaySetting);
   }

   /**
    * Returns true only when a move was sent; an offset under 0.01 in magnitude, a screen that is
    * not a class_465, or a class_481 screen returns false, and a non-class_465 screen also clears
    * the hovered slot.
    */
   private boolean handleWheel(double amount) {
      if (this.wheelBind.isToggled() && !(Math.abs(amount) < 0.01)) {
         if (client.field_1724 != null && client.field_1761 != null) {
            if (!(client.field_1755 instanceof class_465)) {
               this.hoveredSlot = null;
               return false;
            } else if (client.field_1755 instanceof class_481) {
               return false;
            } else if (this.hoveredSlot != null && this.hoveredSlot.method_7681()) {
               boolean isHoveringPlayerInventorySlot = this.hoveredSlot.field_7871 instanceof class_1661;
               // With a container open, scrolling up moves player items out and scrolling down moves container items in
               if (this.hasNonPlayerSlots() && amount > 0.0 != isHoveringPlayerInventorySlot) {
                  return false;
               } else {
                  return this.quickMoveSlot(this.hoveredSlot);
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Static entry point for wheel input; returns false when the client, module manager or module
    * is missing, or the module is disabled.
    */
   public static boolean onMouseWheel(double mouseX, double mouseY, double yOffset) {
      if (Client.instance != null && Client.instance.getModuleManager() != null) {
         ItemScrollerModule module = Client.instance.getModuleManager().getModule(ItemScrollerModule.class);
         return module != null && module.isEnabled() && module.handleWheel(yOffset);
      } else {
         return false;
      }
   }

   private boolean quickMoveSlot(class_1735 slot) {
      long currentTime = System.currentTimeMillis();
      // With delay 50, last move at 1000 ms and now 1030 ms, 30 < 50 refuses the move;
      // lastMoveTime advances only when a click is actually sent.
      if (currentTime - this.lastMoveTime < (long)this.delaySetting.getValue()) {
         return false;
      } else {
         class_1703 containerMenu = client.field_1724.field_7512;
         // Sends a button-0 click of mode class_1713.field_7794 using the menu's field_7763 and
         // the slot's field_7874; slots with a negative field_7874 are skipped.
         if (containerMenu != null && slot.field_7874 >= 0) {
            client.field_1761.method_2906(containerMenu.field_7763, slot.field_7874, 0, class_1713.field_7794, client.field_1724);
            this.lastMoveTime = currentTime;
            return true;
         } else {
            return false;
         }
      }
   }
}
