/*
 * Puts one of a configured pair of items into the offhand when a hotkey is pressed. onKeyEvent
 * uses the three binds and the current offhand item to choose the target, and findSlot to locate
 * it. A hotbar item is swapped at once through swapToOffhand. Otherwise the code either sends a
 * swap click directly or starts a staged sequence. That sequence is held in stage, targetName,
 * targetArg and openTicks, and onTick moves it from OPENING through SWAP to CLOSING, one step per
 * tick. restoreSlot carries the previously selected hotbar slot from swapToOffhand to the next
 * tick, when onTick selects it again.
 */
package app.hud;

import net.minecraft.class_11908;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2846;
import net.minecraft.class_2868;
import net.minecraft.class_304;
import net.minecraft.class_490;
import net.minecraft.class_746;

/** По клавише ставит во вторую руку один из двух настроенных предметов. Предмет из хотбара ставится пакетом
 * SWAP_ITEM_WITH_OFFHAND, из остального инвентаря — кликом swap со слотом второй руки, при необходимости
 * с открытием инвентаря на время обмена. */
public final class ItemSwapModule extends Module implements ClientAccess, Disableable, InputListener, KeyListener {
    private static final String itemLabelA = "Кристалл";
    private static final String itemLabelB = "Жемчуг";
    private static final String itemLabelC = "Тотем";
    private String targetName;
    private static final String itemLabelD = "Чарка";
    /**
     * -1 means nothing to restore; a value from 0 to 8 is the hotbar slot that onTick selects
     * again on the next tick, whatever the stage.
     */
    private int restoreSlot;
    private final IntSetting firstKeyBind;
    private final SelectorWidget secondItemMode;
    private final SelectorWidget firstItemMode;
    private static final String itemLabelE = "Любой донат";
    /**
     * OPENING gives up once openTicks exceeds this, so the sequence is dropped on the fifth tick
     * that passes without the screen open.
     */
    private static final int maxOpenTicks = 4;
    private static final String itemLabelM = "Сфера";
    /**
     * New key presses are accepted only while this is IDLE; every other value is advanced or
     * cleared by onTick.
     */
    private Stage stage;
    private int openTicks;
    private static final String itemLabelF = "Талисман";
    private final IntSetting secondKeyBind;
    /**
     * Default key code 71. On its own this key toggles: it targets item 2 when item 1 is already
     * in the offhand, and item 1 otherwise.
     */
    private final IntSetting mainKeyBind = new IntSetting()
            .withDisplayName("Клавиша").withIntValue(71);
    private final TextSetting secondNameSetting;
    private static final String itemLabelG = "Амулет";
    private final TextSetting firstNameSetting;
    private static final String itemLabelH = "Руна";
    private String targetArg;
    private static final String itemLabelI = "Шар";
    private static final String itemLabelJ = "По имени";
    private static final String itemLabelK = "Щит";
    private static final String itemLabelL = "Артефакт";

    /**
     * findSlot scans handler slots firstSlot to lastSlot inclusive, 36 slots in all; slots from
     * hotbarOffset up are the hotbar, so slot 38 is hotbar index 2.
     */
    private static final int firstSlot = 9;

    private static final int lastSlot = 44;
    private static final int hotbarOffset = 36;
    private static final int offhandSlot = 40;
    public ItemSwapModule() {
        super(new ModuleInfo("ItemSwap", ModuleCategory.PLAYER,
                "По клавише меняет предмет во второй руке на парный."));
        firstKeyBind = new IntSetting()
                .withDisplayName("Клавиша предмета 1").withIntValue(-1);
        secondKeyBind = new IntSetting()
                .withDisplayName("Клавиша предмета 2").withIntValue(-1);
        // Both selectors offer the same twelve labels. matchesItem maps each label to its test,
        // and the label itemLabelJ switches to matching by the text in the paired name setting.
        firstItemMode = new ItemMode()
                .withDisplayName("Предмет 1").setValueChained(itemLabelC)
                .setOptions(itemLabelC, itemLabelA, itemLabelB, itemLabelD, itemLabelK, itemLabelI,
                        itemLabelF, itemLabelG, itemLabelL, itemLabelH, itemLabelE, itemLabelJ);
        // isConditionMet is true only while the selector reads itemLabelJ, tying this text field
        // to by-name mode.
        firstNameSetting = new TextSetting() {
            @Override
            public boolean isConditionMet() {
                return itemLabelJ.equals(firstItemMode.getValue());
            }
        }
                .withDisplayName("Имя предмета 1").withDefault("");
        secondItemMode = new ItemMode()
                .withDisplayName("Предмет 2").setValueChained(itemLabelI)
                .setOptions(itemLabelC, itemLabelA, itemLabelB, itemLabelD, itemLabelK, itemLabelI,
                        itemLabelF, itemLabelG, itemLabelL, itemLabelH, itemLabelE, itemLabelJ);
        secondNameSetting = new TextSetting() {
            @Override
            public boolean isConditionMet() {
                return itemLabelJ.equals(secondItemMode.getValue());
            }
        }
                .withDisplayName("Имя предмета 2").withDefault("Шар");
        stage = Stage.IDLE;
        restoreSlot = -1;
        addSettings(mainKeyBind, firstItemMode, firstNameSetting, firstKeyBind,
                secondItemMode, secondNameSetting, secondKeyBind);
    }
    /**
     * Builds the wording for chat messages. A by-name target shows the typed text in guillemets,
     * and any other label is lower-cased, so Тотем becomes тотем.
     */
    private static String describeTarget(String name, String arg) {
        return itemLabelJ.equals(name) ? "предмет «" + arg + "»" : name.toLowerCase();
    }
    @Override
    public void onDisable() {
        resetState();
    }
    @Override
    public void onTick(TickEvent event) {
        class_746 player = client.field_1724;
        // The restore runs before the IDLE check and is cleared even when the player is null, so a
        // stale slot is never applied on a later tick.
        if (restoreSlot >= 0) {
            if (player != null) {
                selectHotbarSlot(player, restoreSlot);
            }
            restoreSlot = -1;
        }
        if (stage == Stage.IDLE) {
            return;
        }
        // If the player or client.field_1761 disappears mid-sequence, the sequence is abandoned.
        if (player == null || client.field_1761 == null) {
            resetState();
            return;
        }

        boolean inventoryOpen = client.field_1755 instanceof class_490;
        switch (stage) {
            case OPENING -> {
                // The stage only switches to SWAP here; the click itself happens on the following
                // tick.
                if (inventoryOpen) {
                    stage = Stage.SWAP;
                } else if (++openTicks > maxOpenTicks) {
                    resetState();
                }
            }
            case SWAP -> {
                // If the screen was closed before the swap tick, nothing is clicked.
                if (!inventoryOpen) {
                    resetState();
                    break;
                }
                // The slot is searched again here rather than stored, so the click acts on the
                // inventory as it is on this tick.
                int slot = findSlot(targetName, targetArg);
                if (slot < 0) {
                    Chat.sendMessage("ItemSwap: в инвентаре нет - " + describeTarget(targetName, targetArg));
                } else {
                    client.field_1761.method_2906(player.field_7498.field_7763, slot, 40,
                            class_1713.field_7791, player);
                }
                // CLOSING is entered whether or not the item was found, so the screen is closed on
                // the next tick in either case.
                stage = Stage.CLOSING;
            }
            case CLOSING -> {
                if (inventoryOpen && client.field_1755 != null) {
                    client.field_1755.method_25419();
                }
                resetState();
            }
            default -> resetState();
        }
    }

    /**
     * Null or empty stacks never match, and an unknown label yields false. Most labels compare the
     * item type, but Чарка accepts either of two items. The remaining labels use FastSwapModule
     * sphere or name checks; Любой донат accepts a sphere or any of the four names.
     */
    private boolean matchesItem(class_1799 stack, String name, String arg) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return switch (name) {
            case itemLabelC -> stack.method_31574(class_1802.field_8288);
            case itemLabelA -> stack.method_31574(class_1802.field_8301);
            case itemLabelB -> stack.method_31574(class_1802.field_8634);
            case itemLabelD -> stack.method_31574(class_1802.field_8367)
                    || stack.method_31574(class_1802.field_8463);
            case itemLabelK -> stack.method_31574(class_1802.field_8255);
            case itemLabelI -> FastSwapModule.isSphere(stack);
            case itemLabelF -> FastSwapModule.matchesName(stack, "талисман");
            case itemLabelG -> FastSwapModule.matchesName(stack, "амулет");
            case itemLabelL -> FastSwapModule.matchesName(stack, "артефакт");
            case itemLabelH -> FastSwapModule.matchesName(stack, "руна");
            case itemLabelE -> FastSwapModule.isSphere(stack) || FastSwapModule.matchesAnyName(stack,
                    "талисман", "амулет", "артефакт", "руна");
            case itemLabelJ -> FastSwapModule.matchesName(stack, arg);
            default -> false;
        };
    }
    /**
     * Acts only when the player exists, no screen is open, the player's open handler is its own
     * (field_7512 equals field_7498) and no sequence is running.
     */
    @Override
    public void onKeyEvent(InputEvent event) {
        // Only events with getAction() of 1 and a non-negative getKey() are handled, so the
        // default bind value -1 never matches a key.
        if (event.getAction() != 1 || event.getKey() < 0) {
            return;
        }
        if (client.field_1724 == null
                || client.field_1761 == null
                || client.field_1755 != null) {
            return;
        }
        if (client.field_1724.field_7512 != client.field_1724.field_7498) {
            return;
        }
        if (stage != Stage.IDLE) {
            return;
        }
        int keyCode = event.getKey();
        // When one key code matches several binds, several flags are set. onlyFirst and onlySecond
        // then both stay false, and the press behaves like the main key.
        boolean firstHit = keyCode == firstKeyBind.getIntValue();
        boolean secondHit = keyCode == secondKeyBind.getIntValue();
        boolean mainHit = keyCode == mainKeyBind.getIntValue();
        if (!firstHit && !secondHit && !mainHit) {
            return; // не наш хоткей
        }
        boolean onlyFirst = firstHit && !secondHit && !mainHit;
        boolean onlySecond = secondHit && !firstHit && !mainHit;
        // Presses of game binds that are queued on this same key are drained, so the press is not
        // handled a second time by those binds.
        consumeKeyClicks(keyCode);
        // Второй предмет — по его клавише или когда первый уже в левой руке (кроме клавиши первого), иначе первый.
        class_1799 offhand = client.field_1724.method_6079();
        // Example: the main key is pressed with Тотем as item 1 and a totem in the offhand, so
        // useSecond is true and item 2 (Шар by default) is targeted. Without the totem, item 1 is
        // targeted.
        boolean useSecond = onlySecond
                || (!onlyFirst && matchesItem(offhand, firstItemMode.getValue(), firstNameSetting.getText()));
        String name = useSecond ? secondItemMode.getValue() : firstItemMode.getValue();
        String arg = useSecond ? secondNameSetting.getText() : firstNameSetting.getText();
        // If the target is already in the offhand, there is nothing to do.
        if (matchesItem(offhand, name, arg)) {
            return;
        }
        int slot = findSlot(name, arg);
        if (slot < 0) {
            // нужного нет — берём другой предмет пары, если его ещё нет в руке
            String altName = useSecond ? firstItemMode.getValue() : secondItemMode.getValue();
            String altArg = useSecond ? firstNameSetting.getText() : secondNameSetting.getText();
            // The fallback is skipped when the other item is already in the offhand. In that case
            // slot stays -1 and the message names the original target.
            if (!matchesItem(offhand, altName, altArg)) {
                slot = findSlot(altName, altArg);
                name = altName;
                arg = altArg;
            }
            if (slot < 0) {
                Chat.sendMessage("ItemSwap: в инвентаре нет - " + describeTarget(name, arg));
                return;
            }
        }
        // Предмет в хотбаре: меняем руки пакетом без открытия инвентаря.
        if (slot >= hotbarOffset) {
            // Example: handler slot 38 becomes hotbar index 2.
            swapToOffhand(client.field_1724, slot - hotbarOffset);
            return;
        }
        // When method_56992 returns true, the swap click with button 40 is sent at once, without
        // opening the screen.
        if (client.field_1724.method_56992()) {
            client.field_1761.method_2906(client.field_1724.field_7498.field_7763, slot,
                    40, class_1713.field_7791, client.field_1724);
            return;
        }
        // Otherwise the target is stored and the class_490 screen is opened; onTick performs the
        // click once that screen is showing.
        targetName = name;
        targetArg = arg;
        openTicks = 0;
        stage = Stage.OPENING;
        client.method_1507(new class_490(client.field_1724));
    }

    /**
     * Returns the lowest matching slot, so slots 9 to 35 are checked before the hotbar slots 36 to
     * 44. Returns -1 when nothing matches.
     */
    private int findSlot(String name, String arg) {
        for (int slot = firstSlot; slot <= lastSlot; ++slot) {
            if (matchesItem(client.field_1724.field_7498.method_7611(slot).method_7677(),
                    name, arg)) {
                return slot;
            }
        }
        return -1;
    }
    /**
     * restoreSlot is left alone, so a queued hotbar restore still runs on the next tick that
     * onTick is called.
     */
    private void resetState() {
        stage = Stage.IDLE;
        targetName = null;
        targetArg = null;
        openTicks = 0;
    }

    // Выбирает слот хотбара и шлёт SWAP_ITEM_WITH_OFFHAND; прежний слот возвращается на следующем тике.
    private void swapToOffhand(class_746 player, int hotbarSlot) {
        // Does nothing when field_3944 is null or method_7325 returns true.
        if (player.field_3944 == null || player.method_7325()) {
            return;
        }
        int previous = player.method_31548().method_67532();
        selectHotbarSlot(player, hotbarSlot);
        // Sends class_2846 with action field_12969, position field_10980 and direction
        // field_11033, while the target hotbar slot is selected.
        player.field_3944.method_52787(new class_2846(
                class_2846.class_2847.field_12969, class_2338.field_10980, class_2350.field_11033));
        // No restore is queued if the slot was already selected. Example: with index 0 selected
        // and target 2, restoreSlot becomes 0.
        restoreSlot = previous == hotbarSlot ? -1 : previous;
    }

    // Сбрасывает накопленные нажатия игровых биндов на этой клавише.
    private static void consumeKeyClicks(int keyCode) {
        // Key codes outside 0 to 1329, or a null field_1690, are skipped.
        if (client.field_1690 == null || keyCode < 0 || keyCode >= 1330) {
            return;
        }
        // Every binding whose method_1417 accepts this input has method_1436 called until it
        // returns false.
        class_11908 input = new class_11908(keyCode, 0, 0);
        for (class_304 binding : client.field_1690.field_1839) {
            if (binding != null && binding.method_1417(input)) {
                while (binding.method_1436()) {
                }
            }
        }
    }

    private void selectHotbarSlot(class_746 player, int hotbarSlot) {
        // Accepts only indices 0 to 8. Both the local update and the class_2868 packet are skipped
        // when that slot is already selected.
        if (hotbarSlot < 0 || hotbarSlot > 8 || player.field_3944 == null) {
            return;
        }
        if (player.method_31548().method_67532() == hotbarSlot) {
            return;
        }
        player.method_31548().method_61496(hotbarSlot);
        player.field_3944.method_52787(new class_2868(hotbarSlot));
    }
    private enum Stage {
        IDLE, OPENING, SWAP, CLOSING
    }

    /**
     * A value of «Сфера», which is not among the options, is stored as itemLabelI («Шар») instead.
     */
    private static final class ItemMode extends SelectorWidget {
        @Override
        public void setValue(String value) {
            super.setValue("Сфера".equals(value) ? itemLabelI : value);
        }
    }
}
