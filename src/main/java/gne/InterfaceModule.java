/*
 * Collects the client's HUD settings in one module and drives the overlays from them. Each render
 * event draws the elements whose toggles are on in the elements group, scaling the sized ones
 * around their own top-left corner. The constructor gives every sized draggable a getter and
 * setter for its size setting, so a resize on the element writes back into the setting. Tick
 * events keep a smoothed horizontal speed and world time packets feed a smoothed tick-rate
 * estimate; both are only read back through getters. The watermark field order is kept as
 * "a,b;c,d" text that getWatermarkLayout parses and caches and moveWatermarkField rewrites, while
 * dragElement ties the scoreboard's draggable box to where the scoreboard is drawn.
 */
package gne;

import app.hud.*;
import app.hud.Module;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_243;
import net.minecraft.class_2761;
import net.minecraft.class_332;

public final class InterfaceModule extends Module implements EventListener, Disableable, RenderListener, KeyListener {
    /**
     * Position from the previous tick; null before the first tick with a player and after the
     * player disappears, which makes the next tick skip the speed sample.
     */
    private class_243 lastPlayerPos;
    public static final String TOP_LEFT = "Сверху слева";
    private final Draggable draggableWatermark;
    private final ColorSetting textColor;
    private final SelectorWidget armorHudPosition;
    private final NotifyHud notifyElement;
    /**
     * Exponentially smoothed horizontal speed in distance per second (per-tick distance times 20),
     * updated in onTick.
     */
    private float lastSpeed;
    private final BooleanSetting keystrokesRainbow;
    public static final String TOP_RIGHT = "Сверху справа";
    private final FloatSetting mediaPlayerWidth;
    /**
     * Offset of the scoreboard draggable from the base point passed to dragElement; only reported
     * once dragInitialized is set.
     */
    private int dragOffsetY;
    private final BindsOverlay bindsElement;
    /**
     * The one list instance getWatermarkLayout returns; it is cleared and refilled in place when
     * the layout text changes, so callers holding it see the new rows.
     */
    private final List<List<String>> watermarkLayoutCache;
    private final ColorSetting keyColor;
    public static final String SHIFT_KEY = "Shift";
    private final BooleanGroupSetting targetHudGroup;
    /**
     * Master toggles for the overlays, looked up by display name in handle, in the getters and in
     * every isVisible override below, so renaming an entry here silently breaks those lookups.
     * Only Scoreboard starts on.
     */
    private final BooleanGroupSetting elementsGroup = new BooleanGroupSetting()
            .withDisplayName("Elements")
            .setSettings(
                    new BooleanSetting().withDisplayName("Watermark").withToggled(false),
                    new BooleanSetting().withDisplayName("Binds").withToggled(false),
                    new BooleanSetting().withDisplayName("Potions").withToggled(false),
                    new BooleanSetting().withDisplayName("Cooldowns").withToggled(false),
                    new BooleanSetting().withDisplayName("Inventory").withToggled(false),
                    new BooleanSetting().withDisplayName("TargetHUD").withToggled(false),
                    new BooleanSetting().withDisplayName("Scoreboard").withToggled(true),
                    new BooleanSetting().withDisplayName("ArmorHud").withToggled(false),
                    new BooleanSetting().withDisplayName("Notify").withToggled(false),
                    new BooleanSetting().withDisplayName("Медиаплеер").withToggled(false),
                    new BooleanSetting().withDisplayName("Keystrokes").withToggled(false)
            );
    public static final String MOUSE_KEY = "Мышь";
    /**
     * Wall-clock time of the last world time packet; 0 means none has arrived yet.
     */
    private long lastTimeUpdateMillis;
    private final FloatSetting targetHudSize;
    private final FloatSetting mediaPlayerSize;
    private final Draggable mediaPlayerElement;
    private final BooleanSetting healthGraphSetting;
    /**
     * Set on the first dragElement call; until then both drag offset getters return 0.
     */
    private boolean dragInitialized;
    public static final String TOP_CENTER = "Сверху по центру";
    public static final String FREE_POSITION = "Свободно";
    public static final String[] WATERMARK_FIELDS = {"Ник", "FPS", "Пинг", "Координаты", "TPS", "BPS", "Сервер"};
    private int dragOffsetX;
    /**
     * Rows are separated by ';' and fields within a row by ','.
     */
    private static final String DEFAULT_LAYOUT = "Ник,FPS,Пинг;Координаты,TPS,BPS,Сервер";
    private final HotbarOverlay armorHudElement;
    private int dragBaseY;
    private final Draggable draggableTargetHud;
    private final PotionsHud potionsElement;
    private final FloatSetting inventorySize;
    public static final String SPACE_KEY = "Пробел";
    private final BooleanGroupSetting keystrokesGroup;
    /**
     * Layout text that produced the current cache; null at start so the first getWatermarkLayout
     * call always parses.
     */
    private String lastWatermarkLayout;
    public static final String LEFT = "Слева";
    private final FloatSetting watermarkSize;
    private final CooldownHud cooldownsElement;
    private final FloatSetting hudOpacity;
    private final FloatSetting keyOpacitySetting;
    private final FloatSetting potionsSize;
    private int dragBaseX;
    private final BooleanSetting targetDeathDamageSetting;
    private final BooleanSetting keySmoothSetting;
    private final FloatSetting cooldownsSize;
    private final BooleanSetting targetArmorSetting;
    private final KeystrokesHud keystrokesElement;
    public static final String RIGHT = "Справа";
    private final FloatSetting keySizeSetting;
    private final SelectorWidget watermarkPosition;
    /**
     * Estimated server tick rate, starting at 20 and refined by onPacket.
     */
    private float tpsValue;
    private final BooleanSetting cpsCounterSetting;
    private final InventoryPanel inventoryElement;
    private final Draggable scoreboardDraggable;
    private final BooleanSetting pingSetting;
    private final BooleanGroupSetting watermarkGroup;
    private final FloatSetting bindsSize;
    private final ColorSetting keyPressedColor;
    private final BooleanSetting tabOwnSetting;
    private final FloatSetting keyRoundingSetting;
    private final ColorSetting keyTextColor;
    private final FloatSetting keyGapSetting;
    private final BooleanSetting targetDistanceSetting = new BooleanSetting()
            .withDisplayName("Дистанция")
            .withToggled(true);
    /**
     * Remembers that the media player toggle was on during the last render, so
     * NowPlayingMonitor.reset runs once when it is switched off instead of every frame.
     */
    private boolean mediaplayerOpen;
    /**
     * Holds the watermark field order as text; moveWatermarkField edits it and getWatermarkLayout
     * reads it.
     */
    private final TextSetting watermarkLayoutSetting;

    public final float getMediaPlayerSize() {
        return this.mediaPlayerSize.getValue();
    }

    /**
     * Draws in a fixed order, so later elements paint over earlier ones. Potions, Cooldowns,
     * Inventory and Binds go through renderScaledElement; ArmorHud, Keystrokes and Notify are
     * drawn unscaled here; Watermark, TargetHUD and Scoreboard are not drawn by this method.
     */
    @Override
    public final void handle(RenderEvent event) {
        if (this.elementsGroup.isSettingEnabled("Potions")) {
            renderScaledElement(this.potionsElement, event.getGuiContext(), this.potionsSize);
        }
        if (this.elementsGroup.isSettingEnabled("Cooldowns")) {
            renderScaledElement(this.cooldownsElement, event.getGuiContext(), this.cooldownsSize);
        }
        if (this.elementsGroup.isSettingEnabled("Inventory")) {
            renderScaledElement(this.inventoryElement, event.getGuiContext(), this.inventorySize);
        }
        if (this.elementsGroup.isSettingEnabled("Binds")) {
            renderScaledElement(this.bindsElement, event.getGuiContext(), this.bindsSize);
        }
        if (this.elementsGroup.isSettingEnabled("ArmorHud")) {
            this.armorHudElement.render(event.getGuiContext());
        }
        if (this.elementsGroup.isSettingEnabled("Keystrokes")) {
            // Keystrokes takes its size from the key size binding rather than a percent scale, so
            // here it is only marked active and kept on screen before drawing.
            this.keystrokesElement.getOwner().markActivity();
            InterfaceModule.updateElementScreenSize(this.keystrokesElement.getOwner());
            this.keystrokesElement.render(event.getGuiContext());
        }
        if (this.elementsGroup.isSettingEnabled("Notify")) {
            this.notifyElement.render(event.getGuiContext());
        }
        // Only the off-transition matters: the first frame after the toggle goes off clears the
        // player state, later frames do nothing.
        if (this.elementsGroup.isSettingEnabled("Медиаплеер")) {
            this.mediaplayerOpen = true;
        } else if (this.mediaplayerOpen) {
            this.mediaplayerOpen = false;
            NowPlayingMonitor.reset();
        }
    }

    public final boolean isKeystrokesRainbow() {
        return this.keystrokesRainbow.isToggled();
    }

    /**
     * Separate entry point for drawing the armor overlay from outside the render event; it
     * respects both the module's enabled state and the ArmorHud toggle.
     */
    public final void renderArmorHud(class_332 context) {
        if (!this.isEnabled()) {
            return;
        }
        if (this.elementsGroup.isSettingEnabled("ArmorHud")) {
            this.armorHudElement.render(context);
        }
    }

    public final boolean isScoreboardEnabled() {
        return this.elementsGroup.isSettingEnabled("Scoreboard");
    }

    /**
     * Builds every setting, registers the draggable elements with the client's draggable manager
     * and binds sizes. The size settings must exist before the bind calls at the end, which
     * capture them.
     */
    public InterfaceModule() {
        super(new ModuleInfo("Interface", ModuleCategory.RENDER, "Показывает HUD клиента"));
        this.pingSetting = new BooleanSetting().withDisplayName("Пинг").withToggled(true);
        this.targetArmorSetting = new BooleanSetting().withDisplayName("Снаряжение цели").withToggled(true);
        this.healthGraphSetting = new BooleanSetting().withDisplayName("График здоровья").withToggled(true);
        this.targetDeathDamageSetting = new BooleanSetting().withDisplayName("Ударов до смерти").withToggled(true);
        this.targetHudGroup = new BooleanGroupSetting().withDisplayName("Карточка цели")
                .setSettings(this.targetDistanceSetting, this.pingSetting, this.targetArmorSetting, this.healthGraphSetting, this.targetDeathDamageSetting);
        // Every percent size setting follows this pattern: default 100, range 50 to 200 in steps
        // of 5, and visible only while its element's toggle is on.
        this.targetHudSize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("TargetHUD");
            }
        }.withDisplayName("Размер карточки цели").withValue(100.0f).withMin(50.0f).withMax(200.0f).withStep(5.0f);
        this.potionsSize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Potions");
            }
        }.withDisplayName("Размер зелий").withValue(100.0f).withMin(50.0f).withMax(200.0f).withStep(5.0f);
        this.cooldownsSize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Cooldowns");
            }
        }.withDisplayName("Размер кулдаунов").withValue(100.0f).withMin(50.0f).withMax(200.0f).withStep(5.0f);
        this.inventorySize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Inventory");
            }
        }.withDisplayName("Размер инвентаря").withValue(100.0f).withMin(50.0f).withMax(200.0f).withStep(5.0f);
        // Default "Справа" is the same text isArmorHudRight compares against.
        this.armorHudPosition = new SelectorWidget() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("ArmorHud");
            }
        }.withDisplayName("Позиция брони")
                .setValueChained("Справа").setOptions("Слева", "Справа");
        this.bindsSize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Binds");
            }
        }.withDisplayName("Размер биндов").withValue(100.0f).withMin(50.0f).withMax(200.0f).withStep(5.0f);
        this.watermarkSize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Watermark");
            }
        }.withDisplayName("Размер вотермарки").withValue(100.0f).withMin(50.0f).withMax(200.0f).withStep(5.0f);
        this.mediaPlayerSize = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Медиаплеер");
            }
        }.withDisplayName("Размер медиаплеера").withValue(100.0f).withMin(50.0f).withMax(200.0f).withStep(5.0f);
        // Width has a wider range, 40 to 220, than the size settings, and is reached through
        // setMediaPlayerWidth, which clamps to it.
        this.mediaPlayerWidth = new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Медиаплеер");
            }
        }.withDisplayName("Ширина медиаплеера").withValue(100.0f).withMin(40.0f).withMax(220.0f).withStep(5.0f);
        // "Свободно" leaves the watermark where it was dragged; the other three options match the
        // TOP_* constants.
        this.watermarkPosition = new SelectorWidget() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Watermark");
            }
        }.withDisplayName("Расположение вотермарки")
                .setValueChained("Свободно")
                .setOptions("Свободно", "Сверху слева", "Сверху по центру", "Сверху справа");
        // Field toggles are created in WATERMARK_FIELDS order; Ник, FPS and Пинг start on, the
        // rest off.
        this.watermarkGroup = new BooleanGroupSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Watermark");
            }
        }.withDisplayName("Поля вотермарки")
                .setSettings(new BooleanSetting().withDisplayName(WATERMARK_FIELDS[0]).withToggled(true), new BooleanSetting().withDisplayName(WATERMARK_FIELDS[1]).withToggled(true), new BooleanSetting().withDisplayName(WATERMARK_FIELDS[2]).withToggled(true), new BooleanSetting().withDisplayName(WATERMARK_FIELDS[3]).withToggled(false), new BooleanSetting().withDisplayName(WATERMARK_FIELDS[4]).withToggled(false), new BooleanSetting().withDisplayName(WATERMARK_FIELDS[5]).withToggled(false), new BooleanSetting().withDisplayName(WATERMARK_FIELDS[6]).withToggled(false));
        // Starts from DEFAULT_LAYOUT, which already lists all seven fields once.
        this.watermarkLayoutSetting = new TextSetting().withDisplayName("watermark_layout").setText(DEFAULT_LAYOUT).withEnabled(false);
        this.watermarkLayoutCache = new ArrayList<List<String>>();
        this.keystrokesGroup = new BooleanGroupSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Keystrokes");
            }
        }.withDisplayName("Ряды нажатий")
                .setSettings(new BooleanSetting().withDisplayName("Мышь").withToggled(true), new BooleanSetting().withDisplayName("Пробел").withToggled(true), new BooleanSetting().withDisplayName(SHIFT_KEY).withToggled(false));
        // Keystrokes settings share createKeySetting so they all hide together with the Keystrokes
        // toggle.
        this.keySizeSetting = this.createKeySetting("Размер клавиш", 20.0f, 12.0f, 30.0f, 1.0f);
        this.keyGapSetting = this.createKeySetting("Расстояние клавиш", 2.0f, 0.0f, 10.0f, 0.5f);
        this.keyRoundingSetting = this.createKeySetting("Скругление клавиш", 4.0f, 0.0f, 8.0f, 0.5f);
        this.keyOpacitySetting = this.createKeySetting("Прозрачность клавиш", 75.0f, 0.0f, 100.0f, 5.0f);
        this.keystrokesRainbow = this.createBooleanSetting("Клавиши цветом темы", true);
        this.keyColor = this.createColorSetting("Цвет клавиш", new Color(8, 12, 22), null);
        // The pressed color only matters when theme coloring is off, so it is hidden while
        // keystrokesRainbow is on.
        this.keyPressedColor = this.createColorSetting("Цвет нажатия", new Color(0, 174, 255), () -> !this.keystrokesRainbow.isToggled());
        this.keyTextColor = this.createColorSetting("Цвет текста клавиш", Color.WHITE, null);
        this.textColor = this.createColorSetting("Цвет текста нажатия", Color.WHITE, null);
        this.cpsCounterSetting = this.createBooleanSetting("Счётчик CPS", true);
        this.keySmoothSetting = this.createBooleanSetting("Плавность клавиш", true);
        this.hudOpacity = new FloatSetting().withDisplayName("Прозрачность HUD").withValue(75.0f).withMin(20.0f).withMax(100.0f).withStep(5.0f);
        // The watermark and target card are registered here because handle never draws them.
        DraggableWatermark draggable = new DraggableWatermark();
        Client.instance.getDraggableManager().register(draggable);
        this.draggableWatermark = draggable;
        this.potionsElement = new PotionsHud();
        this.cooldownsElement = new CooldownHud();
        this.inventoryElement = new InventoryPanel();
        TargetHudDraggable targetHud = new TargetHudDraggable();
        Client.instance.getDraggableManager().register(targetHud);
        this.draggableTargetHud = targetHud;
        this.bindsElement = new BindsOverlay();
        this.notifyElement = new NotifyHud();
        this.armorHudElement = new HotbarOverlay();
        this.keystrokesElement = new KeystrokesHud(this);
        this.mediaPlayerElement = new MediaPlayer();
        // Starts as an 80 by 60 box at the origin; dragElement later resizes and repositions it to
        // the real scoreboard.
        this.scoreboardDraggable = new Draggable("Scoreboard", 0, 0, 80, 60);
        this.tpsValue = 20.0f;
        this.tabOwnSetting = new BooleanSetting().withDisplayName("Подсветка своих в TAB").withToggled(true);
        this.addSettings(this.tabOwnSetting);
        this.addSettings(this.elementsGroup, this.targetHudGroup, this.hudOpacity, this.targetHudSize, this.potionsSize, this.cooldownsSize, this.inventorySize, this.armorHudPosition, this.bindsSize, this.watermarkSize, this.watermarkPosition, this.watermarkGroup, this.watermarkLayoutSetting, this.mediaPlayerSize, this.mediaPlayerWidth, this.keystrokesGroup, this.keySizeSetting, this.keyGapSetting, this.keyRoundingSetting, this.keyOpacitySetting, this.keystrokesRainbow, this.keyColor, this.keyPressedColor, this.keyTextColor, this.textColor, this.cpsCounterSetting, this.keySmoothSetting);
        Client.instance.getDraggableManager().register(this.scoreboardDraggable);
        Client.instance.getDraggableManager().register(this.mediaPlayerElement);
        // Each bind gives the draggable a getter and a float-casting setter for its size; the min
        // and max passed here match the setting's own range.
        bindElementScale(this.draggableTargetHud, this.targetHudSize, 50.0, 200.0, "%");
        bindElementScale(this.potionsElement.getOwner(), this.potionsSize, 50.0, 200.0, "%");
        bindElementScale(this.cooldownsElement.getOwner(), this.cooldownsSize, 50.0, 200.0, "%");
        bindElementScale(this.inventoryElement.getOwner(), this.inventorySize, 50.0, 200.0, "%");
        bindElementPercent(this.bindsElement.getOwner(), this.bindsSize, 50.0, 200.0);
        bindElementPercent(this.draggableWatermark, this.watermarkSize, 50.0, 200.0);
        // Keystrokes is bound to key size in pixels, 12 to 30, the same range keySizeSetting uses.
        bindElementScale(this.keystrokesElement.getOwner(), this.keySizeSetting, 12.0, 30.0, "px");
        bindElementPercent(this.mediaPlayerElement, this.mediaPlayerSize, 50.0, 200.0);
    }

    public final Color getTextColor() {
        return this.textColor.getColor();
    }

    public final float getMediaPlayerWidth() {
        return this.mediaPlayerWidth.getValue();
    }

    public final Draggable getScoreboardDraggable() {
        return this.scoreboardDraggable;
    }

    public final BooleanGroupSetting getElements() {
        return this.elementsGroup;
    }

    /**
     * Converts the percent setting to a factor, e.g. 150 gives 1.5. The owner gets the scale, a 6
     * px corner radius and a screen clamp before drawing; when the owner is null, none of that
     * happens and the element is drawn as is.
     */
    private void renderScaledElement(DraggableElement owner, class_332 context, FloatSetting sizeSetting) {
        float scale = sizeSetting.getValue() / 100.0f;
        if (owner.getOwner() != null) {
            owner.getOwner().markActivity();
        }
        if (owner.getOwner() != null) {
            owner.getOwner().setScale(scale);
        }
        if (owner.getOwner() != null) {
            owner.getOwner().setCornerRadius(6.0f);
        }
        if (owner.getOwner() != null) {
            InterfaceModule.updateElementScreenSize(owner.getOwner());
        }
        // Scales within 0.001 of 1 skip the matrix work entirely.
        if (Math.abs(scale - 1.0f) < 0.001f || owner.getOwner() == null) {
            owner.render(context);
            return;
        }
        float x = owner.getOwner().posX;
        float y = owner.getOwner().posY;
        // Translate, scale, translate back scales around (posX, posY), so the top-left corner
        // stays put: with posX 100 and scale 1.5, a point drawn at x 110 lands at 115. Push and
        // pop keep the transform from leaking into later elements.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(scale, scale);
        context.method_51448().translate(-x, -y);
        owner.render(context);
        context.method_51448().popMatrix();
    }

    public final String getWatermarkPosition() {
        return this.watermarkPosition.getValue();
    }

    public final Color getKeyTextColor() {
        return this.keyTextColor.getColor();
    }

    public final Color getKeyPressedColor() {
        return this.keyPressedColor.getColor();
    }

    /**
     * Builds a float setting shown only while Keystrokes is on.
     */
    private FloatSetting createKeySetting(String name, float value, float min, float max, float step) {
        return new FloatSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Keystrokes");
            }
        }.withDisplayName(name).withValue(value).withMin(min).withMax(max).withStep(step);
    }

    @Override
    public final void onTick(TickEvent event) {
        // No player: drop the previous position and zero the speed so the next sample starts
        // fresh.
        if (client.field_1724 == null) {
            this.lastPlayerPos = null;
            this.lastSpeed = 0.0f;
            return;
        }
        class_243 current = client.field_1724.method_73189();
        if (this.lastPlayerPos != null) {
            double dx = current.field_1352 - this.lastPlayerPos.field_1352;
            double dz = current.field_1350 - this.lastPlayerPos.field_1350;
            // Horizontal distance moved in one tick times 20; e.g. dx 0.3 and dz 0.4 give 0.5 per
            // tick, which gives 10 per second.
            float instant = (float) (Math.sqrt(dx * dx + dz * dz) * 20.0);
            // Samples of 100 or more are ignored so jumps in position do not spike the average;
            // the position is still updated below.
            if (instant < 100.0f) {
                // Moves 30% toward the new sample: from 0 with samples of 10 the value goes 3,
                // then 5.1, then 6.57.
                this.lastSpeed += (instant - this.lastSpeed) * 0.3f;
            }
        }
        this.lastPlayerPos = current;
    }

    public final void setMediaPlayerWidth(float value) {
        clampSetting(this.mediaPlayerWidth, value);
    }

    public final boolean isWatermarkFieldEnabled(String field) {
        return this.watermarkGroup.isSettingEnabled(field);
    }

    public final float getHudOpacity() {
        // Returns a 0..1 factor, e.g. 75 gives 0.75.
        return this.hudOpacity.getValue() / 100.0f;
    }

    /**
     * Returns two rows that together hold all seven watermark fields exactly once, rebuilt only
     * when the layout text changed.
     */
    public final List<List<String>> getWatermarkLayout() {
        String layout = this.watermarkLayoutSetting.getText();
        // A null text falls back to the default layout.
        if (layout == null) {
            layout = DEFAULT_LAYOUT;
        }
        if (layout.equals(this.lastWatermarkLayout)) {
            return this.watermarkLayoutCache;
        }
        this.lastWatermarkLayout = layout;
        this.watermarkLayoutCache.clear();
        ArrayList<String> row0 = new ArrayList<String>();
        ArrayList<String> row1 = new ArrayList<String>();
        HashSet<String> seen = new HashSet<String>();
        // The -1 limit keeps empty trailing rows; only the first two rows are read and anything
        // after a second ';' is ignored.
        String[] rows = layout.split(";", -1);
        for (int i = 0; i < Math.min(2, rows.length); ++i) {
            String[] fields;
            for (String raw : fields = rows[i].split(",")) {
                String f = raw.trim();
                // Fields are trimmed; unknown names and repeats are dropped, so a field listed in
                // both rows stays in the first one it appears in.
                if (!Arrays.asList(WATERMARK_FIELDS).contains(f) || !seen.add(f)) continue;
                if (i == 0) {
                    row0.add(f);
                    continue;
                }
                row1.add(f);
            }
        }
        // Fields missing from the saved layout are appended: the first three to row 0, the rest to row 1
        for (int i = 0; i < WATERMARK_FIELDS.length; ++i) {
            // Example: "FPS, Ник;Ник,TPS" parses to [FPS, Ник] and [TPS]; the appends then give
            // [FPS, Ник, Пинг] and [TPS, Координаты, BPS, Сервер]. An empty text gives the default
            // layout.
            if (!seen.add(WATERMARK_FIELDS[i])) continue;
            if (i < 3) {
                row0.add(WATERMARK_FIELDS[i]);
                continue;
            }
            row1.add(WATERMARK_FIELDS[i]);
        }
        this.watermarkLayoutCache.add(row0);
        this.watermarkLayoutCache.add(row1);
        return this.watermarkLayoutCache;
    }

    /**
     * A null owner is skipped so the bind calls in the constructor need no checks.
     */
    private static void bindElementScale(Draggable owner, FloatSetting sizeSetting, double min, double max, String suffix) {
        if (owner == null) {
            return;
        }
        owner.bind(sizeSetting::getValue, value -> sizeSetting.setValue((float) value), min, max, suffix);
    }

    public final boolean isCpsCounterEnabled() {
        return this.cpsCounterSetting.isToggled();
    }

    public final int getDragOffsetY() {
        // Before the first dragElement call the offset is reported as 0 whatever the field holds.
        return this.dragInitialized ? this.dragOffsetY : 0;
    }

    public final float getKeyRounding() {
        return this.keyRoundingSetting.getValue();
    }

    public final float getTpsValue() {
        return this.tpsValue;
    }

    public final float getTargetHudSize() {
        return this.targetHudSize.getValue();
    }

    public final boolean isKeySmooth() {
        return this.keySmoothSetting.isToggled();
    }

    /**
     * Keeps the element inside the window's bounds; without a client or window nothing is clamped.
     */
    private static void updateElementScreenSize(Draggable owner) {
        if (client == null) {
            return;
        }
        if (client.method_22683() == null) {
            return;
        }
        owner.clampToBounds(client.method_22683().method_4486(), client.method_22683().method_4502());
    }

    public final int getDragOffsetX() {
        return this.dragInitialized ? this.dragOffsetX : 0;
    }

    /**
     * Called with the box where the scoreboard is drawn. Width and height are at least 1 even for
     * an inverted box.
     */
    public final void dragElement(int baseX, int baseY, int endX, int endY) {
        int width = Math.max(1, endX - baseX);
        int height = Math.max(1, endY - baseY);
        this.scoreboardDraggable.setWidth(width);
        this.scoreboardDraggable.setHeight(height);
        this.scoreboardDraggable.markActivity();
        this.dragBaseX = baseX;
        this.dragBaseY = baseY;
        // On the first call a restored draggable sets the offset from its saved position: saved
        // (480, 40) with base (500, 10) gives offset (-20, 30). Without a restored position the
        // offset stays 0, so the draggable snaps onto the scoreboard.
        if (!this.dragInitialized) {
            this.dragInitialized = true;
            if (this.scoreboardDraggable.isRestored()) {
                this.dragOffsetX = this.scoreboardDraggable.posX - baseX;
                this.dragOffsetY = this.scoreboardDraggable.posY - baseY;
            }
        }
        // While the user drags, the draggable's position defines the offset; otherwise the
        // draggable follows the base plus offset, so a base moving to (505, 10) places it at (485,
        // 40).
        if (this.scoreboardDraggable.isDragging()) {
            this.dragOffsetX = this.scoreboardDraggable.posX - baseX;
            this.dragOffsetY = this.scoreboardDraggable.posY - baseY;
        } else {
            this.scoreboardDraggable.posX = baseX + this.dragOffsetX;
            this.scoreboardDraggable.posY = baseY + this.dragOffsetY;
        }
        // Clamping runs after both branches so a drag cannot leave the box off screen.
        this.clampDragPosition(baseX, baseY, width, height);
    }

    public final void setMediaPlayerSize(float value) {
        InterfaceModule.clampSetting(this.mediaPlayerSize, value);
    }

    public final Color getKeyColor() {
        return this.keyColor.getColor();
    }

    private ColorSetting createColorSetting(String name, Color color, BooleanSupplier extraVisibility) {
        return new ColorSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Keystrokes") && (extraVisibility == null || extraVisibility.getAsBoolean());
            }
        }.withDisplayName(name).withColor(color);
    }

    public final boolean isTabOwnHighlighted() {
        return this.tabOwnSetting.isToggled();
    }

    // Estimates the server tick rate from the interval between world time update packets
    @Override
    public final void onPacket(PacketEvent packet) {
        // Only this one packet type is timed; all others return at once.
        if (!(packet.getPacket() instanceof class_2761)) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = this.lastTimeUpdateMillis;
        this.lastTimeUpdateMillis = now;
        // The first packet only records a time, since there is no interval yet.
        if (last == 0L) {
            return;
        }
        long dt = now - last;
        // Intervals under 100 ms or over 10 s are dropped as too noisy or too stale to use.
        if (dt < 100L || dt > 10000L) {
            return;
        }
        // Treats each interval as 20 ticks: 1000 ms gives 20, 1250 ms gives 16, and 800 ms would
        // give 25 but is capped at 20.
        float instantTps = Math.min(20.0f, 20000.0f / dt);
        // Moves 35% toward the sample, e.g. 20 with a sample of 16 becomes 18.6; a non-positive
        // value is replaced outright.
        this.tpsValue = this.tpsValue <= 0.0f ? instantTps : this.tpsValue + (instantTps - this.tpsValue) * 0.35f;
    }

    /**
     * Clamps x into [0, screen width minus box width] and y likewise, then writes the offset back
     * so later frames keep the clamped place. E.g. screen width 800, width 100, base 750 and
     * offset 0 give x 700 and offset -50. A box wider than the screen ends at 0.
     */
    private void clampDragPosition(int baseX, int baseY, int width, int height) {
        if (client == null) {
            return;
        }
        if (client.method_22683() == null) {
            return;
        }
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();
        int x = Math.max(0, Math.min(baseX + this.dragOffsetX, sw - width));
        int y = Math.max(0, Math.min(baseY + this.dragOffsetY, sh - height));
        this.dragOffsetX = x - baseX;
        this.dragOffsetY = y - baseY;
        this.scoreboardDraggable.posX = x;
        this.scoreboardDraggable.posY = y;
    }

    public final float getLastSpeed() {
        return this.lastSpeed;
    }

    private static void clampSetting(FloatSetting setting, float value) {
        // Forces the value into the setting's own range, e.g. a media player width of 250 is
        // stored as 220.
        setting.setValue(Math.max(setting.getMin(), Math.min(setting.getMax(), value)));
    }

    public final boolean isKeystrokeFieldEnabled(String field) {
        return this.keystrokesGroup.isSettingEnabled(field);
    }

    public final float getKeySize() {
        return this.keySizeSetting.getValue();
    }

    private static void bindElementPercent(Draggable owner, FloatSetting sizeSetting, double min, double max) {
        // Same as bindElementScale with a "%" suffix.
        InterfaceModule.bindElementScale(owner, sizeSetting, min, max, "%");
    }

    /**
     * Builds a toggle shown only while Keystrokes is on.
     */
    private BooleanSetting createBooleanSetting(String name, boolean enabled) {
        return new BooleanSetting() {
            @Override
            public final boolean isVisible() {
                return InterfaceModule.this.elementsGroup.isSettingEnabled("Keystrokes");
            }
        }.withDisplayName(name).withToggled(enabled);
    }

    public final boolean isTargetHudFieldEnabled(String field) {
        return this.targetHudGroup.isSettingEnabled(field);
    }

    public final float getWatermarkSize() {
        return this.watermarkSize.getValue();
    }

    public final boolean isArmorHudRight() {
        // True only for the exact text "Справа"; any other value counts as left.
        return "Справа".equals(this.armorHudPosition.getValue());
    }

    public final float getKeyOpacity() {
        return this.keyOpacitySetting.getValue();
    }

    public final float getKeyGap() {
        return this.keyGapSetting.getValue();
    }

    /**
     * Copies both rows so the cached lists are not mutated, removes the field from both, and
     * inserts it into row 0 when row is 0 or less, otherwise into row 1. The index is clamped, so
     * 10 on a three-field row appends at the end.
     */
    public final void moveWatermarkField(String field, int row, int index) {
        List<List<String>> rows = this.getWatermarkLayout();
        ArrayList<String> row0 = new ArrayList<String>(rows.get(0));
        ArrayList<String> row1 = new ArrayList<String>(rows.get(1));
        row0.remove(field);
        row1.remove(field);
        ArrayList<String> target = row <= 0 ? row0 : row1;
        target.add(Math.max(0, Math.min(index, target.size())), field);
        // Writing new text makes the next getWatermarkLayout call see a different string and
        // reparse; a name outside WATERMARK_FIELDS is written here but dropped by that parse.
        this.watermarkLayoutSetting.setText(String.join(",", row0) + ";" + String.join(",", row1));
    }
}
