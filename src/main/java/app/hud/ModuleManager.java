package app.hud;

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
     * Matches against the category name, not the module's own name, as a case-insensitive
     * substring. An empty query matches every module. The result is a new list.
     */
    public final List<Module> search(String str) {
        String text = str.toLowerCase();

        return this.effects.stream().filter(
                effect -> effect.getCategory().getName().toLowerCase().contains(text)
        ).collect(Collectors.toList());
    }

    public final boolean isActive() {
        return this.active;
    }


    public ModuleManager() {
        this.effects = new ArrayList<>();
        this.classToEffect = new HashMap<>();
        // getEffects returns the modules in this order.
        this.effects.addAll(Arrays.asList(
                new SprintModule(),
                new JumpCircleModule(),
                new ClickPearlModule(),
                new StreamerMode(),
                new CustomFogModule(),
                new ClickGuiModule(),
                new ZoomModule(),
                new WeatherModule(),
                new TimeChangerModule(),
                new NoRenderModule(),
                new ParticlesModule(),
                new KillEffectModule(),
                new CustomSkyModule(),
                new TargetEspModule(),
                new SwingAnimation(),
                new HeldItemState(),
                new ViewModelModule(),
                new HandsModule(),
                new BodyGlowModule(),
                new SaturationColorModule(),
                new MotionBlurModule(),
                new AmbienceModule(),
                new ItemPhysicsModule(),
                new ChunkAnimatorModule(),
                new ProjectilePrediction(),
                new BlastRadiusModule(),
                new CrosshairModule(),
                new CustomCapeModule(),
                new HitColorModule(),
                new TrailModule(),
                new ShaderModule(),
                new FreeLookModule(),
                new FullBrightModule(),
                new ArrowTrailModule(),
                new HitboxEsp(),
                new WorldGuardRegions(),
                new ChinaHatFeature(),
                new WardrobeModule(),
                new ArmorHudModule(),
                new DamageNumbers(),
                new NameTagsModule(),
                new AppleSkinModule(),
                new NoFluidModule(),
                new TntTimerModule(),
                new AspectRatioModule(),
                new ModuleOverrides(),
                new DeathPointModule(),
                new KeystrokesModule(),
                new CoordinatesModule(),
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
                new ChatHelperModule(),
                new ClearChatModule(),
                new SearchHelperModule(),
                new PassHider(),
                new AutoArmorModule(),
                new UseTracker(),
                new ShulkerPreviewModule(),
                new PotionTimerModule(),
                new ProximityAlertModule(),
                new ItemCounterModule(),
                new StatsHudModule(),
                new LanguageModule(),
                new ClientRenameModule(),
                new DiscordRpcModule(),
                new ScreenshotModule(),
                new AltManagerButton(),
                new AutoCommandModule(),
                new ReconnectModule(),
                new ServerMenuGuard(),
                new TrapHelper(),
                new TabListModule(),
                new PingDisplayModule(),
                new HotbarItemHighlighter()
        ));

        // If two modules had the same class, the later one would win in the map while both stayed
        // in the list.
        this.effects.forEach(effect -> {
            this.classToEffect.put(effect.getClass(), effect);
        });
    }

    /**
     * Returns the live list. Modules added through it are not put into the class map, so getEffect
     * cannot find them.
     */
    public final List<Module> getEffects() {
        return this.effects;
    }

    /**
     * Lookup is by exact class, so passing a superclass or interface finds nothing. An
     * unregistered class gives null, because casting null yields null.
     */
    public final <T extends Module> T getEffect(Class<T> effectClass) {
        return effectClass.cast(this.classToEffect.get(effectClass));
    }
}
