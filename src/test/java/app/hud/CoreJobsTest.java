package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import BelriVik.Mixins.Hooks.RawValueAccessor;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import gne.InterfaceModule;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_303;
import net.minecraft.class_338;
import net.minecraft.class_7172;
import org.junit.jupiter.api.Test;

class CoreJobsTest {
    private static Client hub() {
        TestGame.mc();
        return Client.instance;
    }

    private static <T extends Module> T module(Class<T> type) {
        return hub().getModuleManager().getModule(type);
    }

    /** The newest chat lines, newest last, without colour codes. */
    @SuppressWarnings("unchecked")
    static String chat(int count) throws Exception {
        Field lines = class_338.class.getDeclaredField("field_2061");
        lines.setAccessible(true);
        List<class_303> all = (List<class_303>) lines.get(TestGame.mc().field_1705.method_1743());
        StringBuilder out = new StringBuilder();
        for (int i = Math.min(count, all.size()) - 1; i >= 0; i--) {
            out.append(all.get(i).comp_893().getString().replaceAll("§.", "")).append('\n');
        }
        return out.toString();
    }

    @Test
    void aBoundKeyTogglesItsModuleWithToastAndEventsOnlyWithNoScreenOpen() {
        FullBrightModule fullBright = module(FullBrightModule.class);
        InterfaceModule hud = module(InterfaceModule.class);
        BooleanSetting notify = hud.getElements().getSetting("Notify");
        boolean hudOn = hud.isEnabled(), notifyOn = notify.isToggled();
        class_7172<Double> gamma = TestGame.mc().field_1690.method_42473();
        double userGamma = gamma.method_41753();
        hud.setEnabledSilently(true);
        notify.setToggled(true);
        try {
            TestGame.act(".bind FullBright r");
            assertEquals(82, fullBright.getKey());
            TestGame.act("@key 82", "@tick 1");
            assertTrue(fullBright.isEnabled());
            assertEquals(16.0, gamma.method_41753()); // its onTick ran: it is registered
            assertTrue(hub().getNotifyManager().getToasts().stream()
                    .anyMatch(t -> t.getMessage().startsWith(Lang.translate("FullBright"))));
            TestGame.act("@key 82");
            assertFalse(fullBright.isEnabled());
            ((RawValueAccessor) gamma).belrivik$setRawValue(0.5);
            TestGame.act("@tick 2");
            assertEquals(0.5, gamma.method_41753()); // unregistered: no more onTick
            TestGame.act("@screen chat", "@key 82");
            assertFalse(fullBright.isEnabled());
        } finally {
            TestGame.mc().method_1507(null);
            fullBright.setKey(-1);
            fullBright.setEnabledSilently(false);
            ((RawValueAccessor) gamma).belrivik$setRawValue(userGamma);
            hud.setEnabledSilently(hudOn);
            notify.setToggled(notifyOn);
        }
    }

    @Test
    void aKeyTogglesEveryModuleBoundToItButAMouseButtonOnlyTheFirst() {
        List<Module> modules = hub().getModuleManager().getModules();
        Module a = module(SprintModule.class), b = module(FullBrightModule.class);
        Module first = modules.indexOf(a) < modules.indexOf(b) ? a : b, second = first == a ? b : a;
        try {
            a.setKey(1333);
            b.setKey(1333);
            TestGame.act("@mouse 3");
            assertTrue(first.isEnabled());
            assertFalse(second.isEnabled());
            a.setKey(75);
            b.setKey(75);
            TestGame.act("@key 75");
            assertFalse(first.isEnabled());
            assertTrue(second.isEnabled());
        } finally {
            for (Module m : List.of(a, b)) {
                m.setKey(-1);
                m.setEnabledSilently(false);
            }
        }
    }

    @Test
    void theConfigAutosavesAndNamedConfigsSaveLoadListAndDelete() throws Exception {
        Path configs = TestGame.mc().field_1697.toPath().resolve("BelriVik/configs");
        FullBrightModule fullBright = module(FullBrightModule.class);
        ClickGuiModule gui = module(ClickGuiModule.class);
        SelectorWidget mode = (SelectorWidget) fullBright.getSettings().get(0);
        try {
            fullBright.setEnabled(true);
            JsonObject saved = new JsonObject();
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                TestGame.act("@tick 1");
                saved = JsonParser.parseString(Files.readString(configs.resolve("default.json"))).getAsJsonObject();
                if (saved.getAsJsonObject("FullBright").get("enabled").getAsBoolean()) {
                    break;
                }
            }
            JsonObject entry = saved.getAsJsonObject("FullBright");
            assertTrue(entry.get("enabled").getAsBoolean());
            assertEquals("Яркость", entry.getAsJsonObject("settings").get("Режим").getAsString());
            assertEquals(100.0, entry.getAsJsonObject("settings").get("Яркость (%)").getAsDouble());

            TestGame.act("@screen chat");
            gui.setEnabledSilently(true); // with a screen open it opens nothing
            TestGame.act(".cfg save x");
            JsonObject x = JsonParser.parseString(Files.readString(configs.resolve("x.json"))).getAsJsonObject();
            assertFalse(x.getAsJsonObject("Gui").get("enabled").getAsBoolean());
            mode.setValue("Гамма");
            TestGame.act(".cfg load x");
            assertEquals("Яркость", mode.getValue());
            assertTrue(gui.isEnabled()); // a load never toggles the GUI
            assertTrue(chat(1).contains("x загружен"));
            TestGame.act(".cfg list");
            assertTrue(chat(10).contains("- x\n"));
            TestGame.act(".cfg save defaults", ".cfg load nothing_here");
            assertFalse(Files.exists(configs.resolve("defaults.json")));
            assertTrue(chat(2).contains("defaults") && chat(1).contains("nothing_here"));
            TestGame.act(".cfg delete x");
            assertFalse(Files.exists(configs.resolve("x.json")));
        } finally {
            gui.setEnabledSilently(false);
            TestGame.mc().method_1507(null);
            mode.setValue("Яркость");
            fullBright.setEnabledSilently(false);
            Files.deleteIfExists(configs.resolve("x.json"));
        }
    }

    /** Writes a handler under each listener method name the modules use and counts what each gets. */
    public static final class Recorder {
        final List<String> got = new ArrayList<>();

        public void onTick(TickEvent e) { got.add("onTick"); }
        public void onRender(RenderContextEvent e) {
            got.add("onRender");
            DebugShapeRenderer.getInstance().addLineDefault(class_243.field_1353, class_243.field_1353, -1, 1f, true);
        }
        public void onRenderContext(RenderContextEvent e) { got.add("onRenderContext"); }
        public void onRenderEvent(RenderContextEvent e) { got.add("onRenderEvent"); }
        public void handleEvent(RenderContext e) { got.add("handleEvent"); }
        public void onScreenChanged(RenderContext e) { got.add("onScreenChanged"); }
        public void onEvent(RenderEvent e) { got.add("onEvent:hud"); }
        public void handle(RenderEvent e) { got.add("handle:hud"); }
        public void onKeyEvent(KeyEvent e) { got.add("onKeyEvent"); }
        public void onKeyInput(KeyEvent e) { got.add("onKeyInput"); }
        public void onKey(KeyEvent e) { got.add("onKey"); }
        public void onAttack(HitEvent e) { got.add("onAttack"); }
        public void onHit(HitEvent e) { got.add("onHit"); }
        public void onPacket(PacketEvent e) { got.add("onPacket"); e.cancel(); }
        public void onPacketReceive(PacketEvent e) { got.add("onPacketReceive"); }
        public void onUpdate(PacketWrapper e) { got.add("onUpdate"); }
        public void onChange(TickEvent e) { got.add("onChange"); }
    }

    @Test
    void eachHandlerNameGetsItsEventsTheHudEventStaysOutOfWorldHandlersAndACancelledPacketIsDropped() {
        EventBus bus = hub().getEventManager();
        Recorder recorder = new Recorder();
        class_2535 connection = TestGame.mc().method_1562().method_48296();
        class_2596<?> packet = new class_2596<Object>() {
        };
        bus.register(recorder);
        try {
            TestGame.act("@key 301");
            bus.hookEvent(new HitEvent(TestGame.mc().field_1724));
            connection.receive(packet);
            connection.method_10743(packet);
            assertEquals(List.of("handle:hud", "handleEvent", "onAttack", "onChange", "onEvent:hud", "onHit", "onKey", "onKey",
                    "onKeyEvent", "onKeyEvent", "onKeyInput", "onKeyInput", "onPacket", "onPacketReceive", "onRender",
                    "onRenderContext", "onRenderEvent", "onScreenChanged", "onTick", "onUpdate"), recorder.got.stream().sorted().toList());
            assertFalse(connection.received.contains(packet));
            assertTrue(DebugShapeRenderer.getInstance().depthLines.isEmpty()); // the frame drew the line queued in it
            assertEquals(TestGame.mc().field_1724.method_23320(), DebugShapeRenderer.getInstance().cameraPos.field_1351);
        } finally {
            bus.unregister(recorder);
        }
        connection.receive(packet);
        assertTrue(connection.received.contains(packet));
    }
}
