/*
 * Guards chosen hotbar slots with nine toggles, numbered 1 to 9. When onChange receives an event,
 * the module calls activate on it if the slot currently selected on client.field_1724 has its
 * toggle on. Nothing happens while client.field_1724 is null.
 */
package app.hud;

public final class LockSlotModule extends Module implements ItemDropListener, KeyListener {

    private final BooleanGroupSetting slotGroup = new BooleanGroupSetting()
            .withDisplayName("Защита слотов")
            .setSettings(
                    new BooleanSetting().withDisplayName("Слот 1").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 2").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 3").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 4").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 5").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 6").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 7").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 8").withToggled(false),
                    new BooleanSetting().withDisplayName("Слот 9").withToggled(false)
            );

    public LockSlotModule() {
        super(new ModuleInfo("LockSlot", ModuleCategory.UTIL, "Не позволяет выбросить предмет из защищённого слота хотбара."));
        this.addSettings(this.slotGroup);
    }

    @Override
    public final void onChange(EmptyHudElement event) {
        if (client.field_1724 == null) return;
        // The selection index is matched to toggles numbered from 1, so index 0 looks up "Слот 1".
        // The lookup goes by display name, so renaming a toggle breaks the link.
        int selected = client.field_1724.method_31548().method_67532();
        if (this.slotGroup.isSettingEnabled("Слот " + (selected + 1))) {
            event.activate();
        }
    }
}
