package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_745;
import org.junit.jupiter.api.Test;

/** Closing keeps the last change, the sounds the code plays exist, and binds. */
class CloseSoundsBindsTest {
    private static <T extends Module> T module(Class<T> type) {
        TestGame.mc();
        return Client.instance.getModuleManager().getModule(type);
    }

    private static List<class_1113> played() {
        return TestGame.mc().method_1483().played;
    }

    @Test
    void whatIsChangedJustBeforeTheEndOfInputIsWrittenAtClose() throws Exception {
        // The shared game must stay open, so a second one starts as the README starts it, in a directory of its own.
        Path dir = Files.createTempDirectory("belrivik-close");
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path")));
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("belrivik."))
                .forEach(k -> command.add("-D" + k + "=" + System.getProperty(k)));
        command.add("launcher.Launcher");
        Process game = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("out.txt").toFile()).start();
        try {
            try (var in = game.getOutputStream()) {
                in.write(".bind FullBright r\n@key 82\n.wardrobe wear hat_tophat\n".getBytes(StandardCharsets.UTF_8));
            }
            assertTrue(game.waitFor(120, TimeUnit.SECONDS));
            JsonObject saved = JsonParser.parseString(Files.readString(dir.resolve("BelriVik/configs/default.json"))).getAsJsonObject();
            assertTrue(saved.getAsJsonObject("FullBright").get("enabled").getAsBoolean());
            assertEquals("hat_tophat", saved.getAsJsonObject("$wardrobe").getAsJsonObject("equipped").get("head").getAsString());
        } finally {
            game.destroy();
            try (var files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
    }

    private static void wav(Path file, float seconds) throws Exception {
        int frames = (int) (8000 * seconds);
        AudioInputStream silence = new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]),
                new AudioFormat(8000, 16, 1, true, false), frames);
        AudioSystem.write(silence, AudioFileFormat.Type.WAVE, file.toFile());
    }

    @Test
    void aWavLongerThanThreeSecondsIsRefusedAndTheOthersStillLoad() throws Exception {
        TestGame.mc();
        Path longer = UserSounds.getSoundsDir().resolve("long4s.wav"), shorter = UserSounds.getSoundsDir().resolve("short1s.wav");
        try {
            Files.createDirectories(longer.getParent());
            wav(longer, 4);
            wav(shorter, 1);
            TestGame.act(".sounds reload", "@tick 1");
            assertEquals(List.of("long4s.wav — длиннее 3 секунд"), UserSounds.getLoadErrors());
            assertEquals(List.of("short1s"), UserSounds.getLoadedNames());
        } finally {
            Files.deleteIfExists(longer);
            Files.deleteIfExists(shorter);
            TestGame.act(".sounds reload", "@tick 1");
        }
    }

    @Test
    void anUnknownKeyNameKeepsTheBindWhileNoneClearsIt() throws Exception {
        SprintModule sprint = module(SprintModule.class);
        int key = sprint.getKey();
        try {
            TestGame.act(".bind Sprint v", ".bind Sprint qqq");
            assertEquals(86, sprint.getKey());
            assertTrue(CoreJobsTest.chat(1).contains("Клавиша qqq неизвестна"));
            TestGame.act(".bind Sprint none");
            assertEquals(0, sprint.getKey());
        } finally {
            sprint.setKey(key);
        }
    }

    @Test
    void aReceivedLineNamingThePlayerPlaysNicknameAlertsSoundAtItsVolume() {
        NicknameAlert alert = module(NicknameAlert.class);
        boolean was = alert.isEnabled();
        float volume = alert.volumeSetting.getValue();
        class_338 chat = TestGame.mc().field_1705.method_1743();
        try {
            alert.setEnabledSilently(true);
            alert.volumeSetting.setValue(40);
            int before = played().size();
            chat.method_1812(class_2561.method_43470("<Steve> hi all"));
            assertEquals(before, played().size());
            chat.method_1812(class_2561.method_43470("<Steve> hi " + TestGame.mc().field_1724.method_5820()));
            assertEquals(before + 1, played().size());
            class_1109 sound = (class_1109) played().get(before);
            assertEquals("belrivik:magicvisual.proximity_alert", sound.method_4775().toString());
            assertEquals(0.4F, sound.volume, 1e-6);
            alert.highlightToggle.setToggled(false);
            chat.method_1812(class_2561.method_43470("<Steve> hi " + TestGame.mc().field_1724.method_5820()));
            assertEquals(before + 2, played().size(), "the sound stays without the highlight");
        } finally {
            alert.highlightToggle.setToggled(true);
            alert.volumeSetting.setValue(volume);
            alert.setEnabledSilently(was);
        }
    }

    @Test
    void everyHitAndKillSoundResolvesThroughSoundsJson() {
        HitSoundModule hit = module(HitSoundModule.class);
        KillSound kill = module(KillSound.class);
        boolean hitWas = hit.isEnabled(), killWas = kill.isEnabled();
        SelectorWidget hitSound = (SelectorWidget) hit.getSettings().get(1), style = (SelectorWidget) kill.getSettings().get(2);
        String hitChoice = hitSound.getValue(), styleChoice = style.getValue();
        var player = TestGame.mc().field_1724;
        List<class_1309> targets = List.of(new class_745(TestGame.mc().field_1687, new GameProfile(UUID.randomUUID(), "Bot")),
                new class_1531(TestGame.mc().field_1687));
        try {
            hit.setEnabledSilently(true);
            kill.setEnabledSilently(true);
            for (class_1309 target : targets) {
                target.method_5814(player.method_23317(), player.method_23318(), player.method_23321() + 2);
                TestGame.mc().field_1687.method_53875(target);
                TestGame.act("@tick 1");
                for (SelectorOption option : hitSound.getOptions()) {
                    if (option.getName().startsWith(UserSounds.userPrefix)) continue;
                    hitSound.setValue(option.getName());
                    TestGame.act("@mouse 0");
                    assertEquals("belrivik:magicvisual." + MagicVisualSounds.getLastKey(), played().get(played().size() - 1).method_4775().toString());
                }
                for (SelectorOption option : style.getOptions()) {
                    style.setValue(option.getName());
                    TestGame.act("@mouse 0");
                    target.method_5711((byte) 3);
                    assertTrue(MagicVisualSounds.getLastKey().startsWith("kill_"));
                    assertEquals("belrivik:magicvisual." + MagicVisualSounds.getLastKey(), played().get(played().size() - 1).method_4775().toString());
                    target.method_6033(20);
                }
                TestGame.mc().field_1687.method_2945(target.method_5628(), class_1297.class_5529.field_26999);
            }
        } finally {
            hitSound.setValue(hitChoice);
            style.setValue(styleChoice);
            hit.setEnabledSilently(hitWas);
            kill.setEnabledSilently(killWas);
            TestGame.act("@tick 1");
        }
    }

    @Test
    void optimizationRunsTheGameSchedulerWhereItAppliesTheOtherTweaks() throws Exception {
        ModuleOverrides opt = module(ModuleOverrides.class);
        boolean was = opt.isEnabled();
        Map<Field, Object> saved = new HashMap<>();
        for (Field f : WindowsTweaks.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                saved.put(f, f.get(null));
            }
        }
        try {
            opt.setEnabled(false);
            // As on Windows with its libraries loaded but the optional avrt.dll missing.
            for (Field f : saved.keySet()) {
                if (f.getName().startsWith("init")) f.set(null, f.getName().equals("initialized") ? true : null);
            }
            opt.setEnabled(true);
            assertEquals("недоступно: нет avrt.dll", WindowsTweaks.getMmcssStatus());
        } finally {
            opt.setEnabledSilently(was);
            for (Map.Entry<Field, Object> entry : saved.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        }
    }
}
