package app.hud;

import gne.ParticlesModule;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds one instance of each module in a fixed list order, plus a lookup keyed by each module's
 * exact runtime class.
 */
public final class ModuleManager {

    private final List<Module> effects;

    private final HashMap<Class<? extends Module>, Module> classToEffect;

    private boolean active;

    /**
     * Nothing in this class ever sets the flag back to false.
     */
    public final void activate() {
        this.active = true;
    }

    /**
     * Matches against the module's own name, as a case-insensitive
     * substring. An empty query matches every module. The result is a new list.
     */
    public final List<Module> search(String str) {
        String text = str.toLowerCase();

        return this.effects.stream().filter(
                effect -> effect.getInfo().getName().toLowerCase().contains(text)
        ).collect(Collectors.toList());
    }

    public final boolean isActive() {
        return this.active;
    }


    public ModuleManager() {
        this.effects = new ArrayList<>();
        this.classToEffect = new HashMap<>();
        // getModules returns the modules in this order.
        this.effects.addAll(Arrays.asList(
                new SprintModule(),
                new JumpCircle(),
                new ClickPearlModule(),
                new StreamerMode(),
                // CustomFog: Ambience's coloured fog (the Ambience entry).
                new ClickGuiModule(),
                new ZoomModule(),
                new WeatherModule(),
                // TimeChanger: BetterWorld's (WeatherModule) time of day.
                new NoRenderModule(),
                new ParticlesModule(),
                new TotemParticles(),
                new HitEffect(),
                new KillEffectModule(),
                // CustomSky: Ambience's custom sky (the Ambience entry).
                new TargetEspModule(),
                new SwingAnimation(),
                new ShaderHands(),
                new StableHands(),
                new HandsModule(),
                new BodyGlowModule(),
                new SaturationColorModule(),
                new MotionBlurModule(),
                new Ambience(),
                new ItemPhysicsModule(),
                new ChunkAnimatorModule(),
                new ProjectilePrediction(),
                new BlastRadiusModule(),
                new CrosshairModule(),
                // CustomCape: capes are Wardrobe cosmetics (the WardrobeModule entry).
                new HitColorModule(),
                new TrailModule(),
                new BlockOutline(),
                new FreeLookModule(),
                new FullBrightModule(),
                new ArrowTrailModule(),
                new HitboxEsp(),
                new WorldGuardRegions(),
                new ChinaHatFeature(),
                new WardrobeModule(),
                new gne.InterfaceModule(), // Interface: its elements are the armor HUD (HotbarOverlay), keystrokes, potions, watermark (coords, ping, FPS/TPS/BPS)
                new DamageNumbers(),
                new NameTagsModule(),
                new AppleSkinModule(),
                new NoFluidModule(),
                new TntTimerModule(),
                new AspectRatioModule(),
                new ModuleOverrides(),
                new DeathPointModule(),
                // Keystrokes: Interface's "Keystrokes" element (KeystrokesHud).
                // Coordinates: Interface's watermark field "Координаты".
                new AutoRegLogin(),
                new FastXpModule(),
                new ItemScrollerModule(),
                new ChestSorter(),
                new FakePlayerModule(),
                new ClientSoundModule(),
                new AutoRespawnModule(),
                new HitSoundModule(),
                new AutoTotemModule(),
                new AutoSneak(),
                new AutoClicker(),
                new CrystalOptimizer(),
                new NoItemExplosionModule(),
                new FastSwapModule(),
                new InventoryMoveModule(),
                new AutoEatModule(),
                new ItemAlertModule(),
                new ChatModule(),
                new ClearChatModule(),
                new SearchHelperModule(),
                new PassHider(),
                new AutoArmorModule(),
                new TrapHudModule(),
                new ShulkerPreviewModule(),
                // PotionTimer: Interface's "Potions" element (PotionsHud: effects with time left).
                new ProximityAlertModule(),
                new ItemCounterModule(),
                new gne.BetterHud(), // StatsHud: BetterHud's status bars (health, food, XP) and hotbar
                new LanguageModule(),
                new ClientRenameModule(),
                new DiscordRpcModule(),
                new ScreenshotModule(),
                new AltManagerButton(),
                new AutoCommandModule(),
                new AutoReconnect(),
                new ServerMenuGuard(),
                new TrapHelper(),
                new ExtraTabModule(),
                // PingDisplay: Interface's watermark field "Пинг" and target card "Пинг".
                new HotbarItemHighlighter(),
                new ItemSwapModule(),
                new LockSlotModule(),
                new KillSound(),
                new PvpAlert(),
                new AutoAccept(),
                new AutoDuel(),
                new client.AntiRelogLeave(),
                new Waypoints(), new CommandFixModule(), new NicknameAlert(), new ChatBinds(), new ThemeModule()
        ));

        // If two modules had the same class, the later one would win in the map while both stayed
        // in the list.
        this.effects.forEach(effect -> {
            this.classToEffect.put(effect.getClass(), effect);
        });
    }

    /**
     * Returns the live list. Modules added through it are not put into the class map, so getModule
     * cannot find them.
     */
    public final List<Module> getModules() {
        return this.effects;
    }

    /**
     * Lookup is by exact class, so passing a superclass or interface finds nothing. An
     * unregistered class gives null, because casting null yields null.
     */
    public final <T extends Module> T getModule(Class<T> effectClass) {
        return effectClass.cast(this.classToEffect.get(effectClass));
    }
}
