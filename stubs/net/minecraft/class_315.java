// Stand-in for the game's class_315 (GameOptions); not served, so written here from the mod's calls. Values are plain state.
package net.minecraft;

import java.io.File;
import java.nio.file.Files;

/**
 * Holds game options as plain in-memory fields; unlike the game's GameOptions, nothing is read
 * from options.txt at start-up.
 */
public class class_315 {
    private final File optionsFile;
    /** Stand-in: the volume of each sound category (1.0 when unset). */
    public final java.util.Map<class_3419, Float> soundVolumes = new java.util.EnumMap<>(class_3419.class);

    /** getSoundVolume */
    public float method_71978(class_3419 category) {
        return this.soundVolumes.getOrDefault(category, 1.0F);
    }
    public boolean field_1842;
    public final class_304 field_1894 = new class_304("key.forward", 87);
    public final class_304 field_1881 = new class_304("key.back", 83);
    public final class_304 field_1913 = new class_304("key.left", 65);
    public final class_304 field_1849 = new class_304("key.right", 68);
    public final class_304 field_1903 = new class_304("key.jump", 32);
    public final class_304 field_1832 = new class_304("key.sneak", 340);
    public final class_304 field_1867 = new class_304("key.sprint", 341);
    public final class_304 field_1886 = new class_304("key.attack", 0);
    public final class_304 field_1904 = new class_304("key.use", 1);
    public final class_304 field_1869 = new class_304("key.drop", 81);
    public final class_304 field_1890 = new class_304("key.chat", 84);
    public final class_304 field_1907 = new class_304("key.playerlist", 258);
    /**
     * Lists only these twelve bindings, while the game's key list also holds the hotbar, inventory
     * and other bindings.
     */
    public class_304[] field_1839 = {field_1894, field_1881, field_1913, field_1849, field_1903, field_1832, field_1867, field_1886, field_1904, field_1869, field_1890, field_1907};
    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Double> fovEffectScale = new class_7172<>(1.0);
    private final class_7172<Boolean> sneakToggled = new class_7172<>(false);
    private final class_7172<Boolean> sprintToggled = new class_7172<>(false);

    /**
     * The client argument is ignored and no options are loaded here, unlike the game, whose
     * constructor reads options.txt.
     */
    public class_315(class_310 client, File runDir) {
        this.optionsFile = new File(runDir, "options.txt");
    }

    public class_5498 method_31044() {
        return this.perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    public class_7172<Double> method_42473() {
        return this.gamma;
    }

    public class_7172<Integer> method_41808() {
        return this.fov;
    }

    public class_7172<Double> method_42454() {
        return this.fovEffectScale;
    }

    public class_7172<Boolean> method_42449() {
        return this.sneakToggled;
    }

    public class_7172<Boolean> method_42450() {
        return this.sprintToggled;
    }

    /** write: saves the options to options.txt. */
    public void method_1640() {
        try {
            // Writes just gamma and fov, whereas the game saves every option; a failed write is
            // dropped silently here, where the game logs it.
            Files.writeString(this.optionsFile.toPath(), "gamma:" + this.gamma.method_41753() + "\nfov:" + this.fov.method_41753() + "\n");
        } catch (java.io.IOException ignored) {
        }
    }

    private final class_7172<Double> chatOpacity = new class_7172<>(1.0);
    private final class_7172<Double> textBackgroundOpacity = new class_7172<>(0.5);
    private final class_7172<class_4061> attackIndicator = new class_7172<>(class_4061.field_18152);

    public class_7172<Double> method_42546() {
        return this.chatOpacity;
    }

    public class_7172<Double> method_42542() {
        return this.textBackgroundOpacity;
    }

    public class_7172<class_4061> method_42565() {
        return this.attackIndicator;
    }

    /** Stand-in: the video options the mod reads and lowers (plain values). */
    private final class_7172<Integer> viewDistance = new class_7172<>(12), simulationDistance = new class_7172<>(12), cloudRange = new class_7172<>(128),
            weatherRadius = new class_7172<>(10), biomeBlend = new class_7172<>(2), anisotropy = new class_7172<>(1);
    private final class_7172<Double> entityDistance = new class_7172<>(1.0), sectionFade = new class_7172<>(0.75);
    private final class_7172<Boolean> entityShadows = new class_7172<>(true), ao = new class_7172<>(true), cutoutLeaves = new class_7172<>(true),
            improvedTransparency = new class_7172<>(false), vignette = new class_7172<>(true);
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private final class_7172<class_4063> clouds = new class_7172<>(class_4063.field_18164);
    private final class_7172<class_6597> chunkBuilder = new class_7172<>(class_6597.field_34788);
    private final class_7172<class_12393> textureFiltering = new class_7172<>(class_12393.field_64663);
    private final class_7172<class_5365> graphicsMode = new class_7172<>(class_5365.field_25428);

    public class_7172<Integer> method_42503() { return this.viewDistance; }
    public class_7172<Integer> method_42510() { return this.simulationDistance; }
    public class_7172<Double> method_42517() { return this.entityDistance; }
    public class_7172<Boolean> method_42435() { return this.entityShadows; }
    public class_7172<class_4066> method_42475() { return this.particles; }
    public class_7172<class_4063> method_42528() { return this.clouds; }
    public class_7172<Integer> method_71270() { return this.cloudRange; }
    public class_7172<Integer> method_75333() { return this.weatherRadius; }
    public class_7172<Integer> method_41805() { return this.biomeBlend; }
    public class_7172<Boolean> method_41792() { return this.ao; }
    public class_7172<Boolean> method_75334() { return this.cutoutLeaves; }
    public class_7172<Boolean> method_75337() { return this.improvedTransparency; }
    public class_7172<Double> method_76253() { return this.sectionFade; }
    public class_7172<Boolean> method_75335() { return this.vignette; }
    public class_7172<class_6597> method_41798() { return this.chunkBuilder; }
    public class_7172<Integer> method_76247() { return this.anisotropy; }
    public class_7172<class_12393> method_76747() { return this.textureFiltering; }
    public class_7172<class_5365> method_75329() { return this.graphicsMode; }

    /** skipMultiplayerWarning */
    public boolean field_21840;
    private final class_7172<Integer> guiScaleOption = new class_7172<>(0);

    /** getGuiScale */
    public class_7172<Integer> method_42474() {
        return this.guiScaleOption;
    }

    private final class_7172<Boolean> vsync = new class_7172<>(true), ambienceToggle = new class_7172<>(true);
    private final class_7172<Integer> maxFps = new class_7172<>(120), mipmapLevels = new class_7172<>(4);

    /** enableVsync */
    public class_7172<Boolean> method_42433() { return this.vsync; }
    /** maxFps */
    public class_7172<Integer> method_42524() { return this.maxFps; }
    /** mipmapLevels */
    public class_7172<Integer> method_42563() { return this.mipmapLevels; }
    /** the vanilla switch Ambience turns off while its own sky is drawn */
    public class_7172<Boolean> method_42448() { return this.ambienceToggle; }
}
