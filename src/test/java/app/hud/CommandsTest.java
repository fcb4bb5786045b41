package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2797;
import net.minecraft.class_303;
import net.minecraft.class_338;
import net.minecraft.class_7472;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chat commands (JOBS.md A4, B), typed into chat as a player types them. */
class CommandsTest {
    private static final Path DIR = FabricLoader.getInstance().getGameDir().resolve("BelriVik");

    @BeforeAll
    static void start() {
        TestGame.mc();
    }

    /** Types one line into chat and returns the chat lines it added, oldest first, without formatting codes. */
    @SuppressWarnings("unchecked")
    private static String say(String line) throws Exception {
        class_338 hud = TestGame.mc().field_1705.method_1743();
        hud.method_1808(false);
        TestGame.act(line);
        Field lines = class_338.class.getDeclaredField("field_2061");
        lines.setAccessible(true);
        List<String> out = new ArrayList<>();
        for (class_303 l : (List<class_303>) lines.get(hud)) out.add(0, l.comp_893().getString().replaceAll("§.", ""));
        return String.join("\n", out);
    }

    private static List<String> chatSent() {
        List<String> out = new ArrayList<>();
        TestGame.mc().method_1562().sent.forEach(p -> { if (p instanceof class_2797 c) out.add(c.comp_945()); });
        return out;
    }

    @Test
    void commandsAnswerInChatAndPlainLinesGoToTheServer() throws Exception {
        int before = chatSent().size();
        assertTrue(say(".help").contains(".bind <модуль> <клавиша> — клавиша модуля"));
        assertTrue(say(".HELP me").contains(".discord — сообщество в Discord"));
        assertTrue(say(".hlp x").contains("Нет такой команды: .hlp. Список команд - .help"));
        assertEquals(before, chatSent().size());
        say("hello from cmd2");
        assertEquals("hello from cmd2", chatSent().get(chatSent().size() - 1));
    }

    @Test
    void commandFixSendsRussianLayoutCommandsToTheServer() throws Exception {
        Module fix = Client.instance.getModuleManager().getModule(CommandFixModule.class);
        boolean was = fix.isEnabled();
        fix.setEnabledSilently(true);
        var sent = TestGame.mc().method_1562().sent;
        say(".ызфцт");
        assertEquals(new class_7472("spawn"), sent.get(sent.size() - 1));
        say(".РУФД");
        assertEquals(new class_7472("heal"), sent.get(sent.size() - 1));
        fix.setEnabledSilently(false);
        assertTrue(say(".ызфцт").contains("Нет такой команды: .ызфцт"));
        fix.setEnabledSilently(was);
    }

    @Test
    void incomingChatReachesTheHistory() throws Exception {
        Module chat = Client.instance.getModuleManager().getModule(ChatModule.class);
        boolean was = chat.isEnabled();
        chat.setEnabledSilently(true);
        String probe = "history probe " + System.nanoTime();
        TestGame.mc().field_1705.method_1743().method_1812(class_2561.method_43470(probe));
        chat.setEnabledSilently(was);
        Path log = DIR.resolve("chat").resolve("singleplayer.log");
        for (int i = 0; i < 50 && !(Files.exists(log) && Files.readString(log).contains(probe)); i++) Thread.sleep(50);
        assertTrue(Files.readString(log).contains("\t" + probe));
    }

    @Test
    void gpsSetsAndClearsTheTarget() throws Exception {
        assertTrue(say(".gps 10 64 -20").contains("GPS: X 10  Y 64  Z -20"));
        assertEquals(-20, GpsCommand.target.z);
        var drawn = TestGame.mc().method_22940().method_23000().drawnVertices;
        int arrow = drawn.getOrDefault(RenderTypes.getTrianglesType(true), 0);
        TestGame.act("@tick 2");
        assertTrue(drawn.get(RenderTypes.getTrianglesType(true)) > arrow);
        assertTrue(say(".gps 1 2").contains("Использование: .gps <x> <y> <z> | .gps off"));
        assertTrue(say(".gps off").contains("GPS выключен"));
        assertNull(GpsCommand.target);
        assertTrue(say(".gps a b c").contains("Использование"));
        assertFalse(GpsCommand.active);
    }

    @Test
    void cfgMistakes() throws Exception {
        assertTrue(say(".cfg").contains("Использование: .cfg save/load/delete/list/dir"));
        assertTrue(say(".cfg save").contains("Укажите имя конфига!"));
        assertTrue(say(".cfg load no_such_cfg").contains("Конфиг no_such_cfg не найден"));
        assertTrue(say(".cfg frob x").contains("Неизвестная команда"));
    }

    @Test
    void bindSetsAndClearsAModuleKey() throws Exception {
        Module sprint = Client.instance.getModuleManager().getModule(SprintModule.class);
        int key = sprint.getKey();
        String name = sprint.getInfo().getName();
        assertTrue(say(".bind " + name + " j").contains(name + " теперь на J"));
        assertEquals(74, sprint.getKey());
        assertTrue(say(".bind " + name.toLowerCase() + " к").contains("теперь на R"));
        assertEquals(82, sprint.getKey());
        assertTrue(say(".bind " + name + " delete").contains("теперь на DEL"));
        assertTrue(say(".bind " + name + " none").contains("Бинд " + name + " снят"));
        assertTrue(say(".bind NoSuchModule j").contains("Модуль NoSuchModule не найден"));
        assertTrue(say(".bind " + name).contains("Использование: .bind <модуль> <клавиша>"));
        sprint.setKey(key);
    }

    @Test
    void friendsAreAddedSavedListedAndRemoved() throws Exception {
        assertTrue(say(".friend add Cmd2Pal").contains("Cmd2Pal добавлен в друзья!"));
        assertTrue(Files.readString(DIR.resolve("configs").resolve("friends.json")).contains("Cmd2Pal"));
        assertTrue(say(".fr add Cmd2Pal").contains("Cmd2Pal уже в списке друзей!"));
        assertTrue(say(".friends list").contains("- Cmd2Pal"));
        assertTrue(say(".fr remove Cmd2Pal").contains("Cmd2Pal удален из друзей!"));
        assertFalse(Files.readString(DIR.resolve("configs").resolve("friends.json")).contains("Cmd2Pal"));
        assertTrue(say(".friends remove Cmd2Pal").contains("Cmd2Pal не в списке друзей!"));
        assertTrue(say(".friend add").contains("Использование: .friend add <никнейм>"));
        assertTrue(say(".fr").contains("Использование: .friends list/add/remove"));
    }

    @Test
    void waypointsAreAddedListedAndRemoved() throws Exception {
        Waypoints module = Client.instance.getModuleManager().getModule(Waypoints.class);
        boolean was = module.isEnabled();
        assertTrue(say(".wp add cmd2 home 1 2 3").contains("Метка \"cmd2 home\" сохранена: 1 2 3"));
        assertTrue(module.isEnabled());
        assertTrue(say(".wp add cmd2 base ~ 70 ~5").contains("Метка \"cmd2 base\" сохранена:"));
        String list = say(".wp list");
        assertTrue(list.contains("cmd2 home — 1 2 3") && list.contains("cmd2 base"), list);
        assertTrue(say(".wp del cmd2 home").contains("Метка \"cmd2 home\" удалена"));
        assertTrue(say(".wp del cmd2 home").contains("Метка не найдена"));
        assertTrue(say(".wp add").contains("Укажите имя: .wp add <имя> [x y z]"));
        assertTrue(say(".wp clear").contains("Удалено меток: "));
        assertTrue(say(".wp list").contains("Меток нет"));
        module.setEnabledSilently(was);
    }

    @Test
    void autoregKeepsThePasswordPerServer() throws Exception {
        assertTrue(say(".autoreg secret pw").contains("Пароль для singleplayer сохранён"));
        assertTrue(Files.readString(DIR.resolve("autoreg.json")).contains("\"singleplayer\": \"secret pw\""));
        assertTrue(say(".autoreg status").contains("Пароль для singleplayer задан, длина 9"));
        assertTrue(say(".autoreg clear").contains("Пароль для singleplayer удалён"));
        assertTrue(say(".autoreg del").contains("Пароля для singleplayer и не было"));
        assertTrue(say(".autoreg").contains("Пароль для singleplayer не задан"));
    }

    @Test
    void linksFoldersAndScreenshotsAreOpened() throws Exception {
        int opened = class_156.OPENED.size();
        assertTrue(say(".discord").contains("Discord: dsc.gg/example"));
        assertTrue(say(".tg").contains("Telegram: t.me/example_channel"));
        assertTrue(say(".sounds folder").contains("Папка звуков открыта"));
        say(".shot folder");
        List<String> now = class_156.OPENED.subList(opened, class_156.OPENED.size());
        assertEquals(4, now.size(), now.toString());
        assertTrue(now.get(2).contains("BelriVik/sounds") && now.get(3).endsWith("screenshots/"), now.toString());
        assertTrue(say(".sounds reload").contains("Папка звуков перечитывается"));
        String sounds = say(".sounds");
        assertTrue(sounds.contains("Своих звуков нет") || sounds.contains("Прочитано"), sounds);
        if (ScreenshotUtils.getLastScreenshot() == null) {
            assertTrue(say(".shot").contains("Снимка ещё не было"));
            assertTrue(say(".shot copy").contains("В буфер не попал: снимка ещё не было"));
        }
    }

    @Test
    void prefixChangePersistsAndWorks() throws Exception {
        Path file = DIR.resolve("configs").resolve("prefix.txt");
        try {
            assertTrue(say(".prefix").contains("Префикс команд: ."));
            assertTrue(say(".prefix !").contains("Префикс команд теперь !"));
            assertEquals("!", Files.readString(file));
            assertTrue(say("!prefix ab").contains("Префикс - один знак"));
            assertTrue(say("!help").contains(".gps <x> <y> <z> | off"));
            int before = chatSent().size();
            say(".help");
            assertEquals(".help", chatSent().get(before));
            assertTrue(say("!prefix 5").contains("Префикс - один знак"));
        } finally {
            Client.instance.getCommandManager().setPrefix('.');
        }
        assertEquals(".", Files.readString(file));
    }

    @Test
    void wardrobeListsItsSlots() throws Exception {
        String all = say(".wardrobe list");
        String wings = say(".wardrobe LIST wings");
        assertTrue(all.split("\n").length >= 5 && all.contains(wings), all + "|" + wings);
        assertEquals(1, wings.split("\n").length);
        assertTrue(say(".wardrobe frob").contains("Использование: .wardrobe"));
    }

    @Test
    void optReportsOptimizationAndJvm() throws Exception {
        Module opt = Client.instance.getModuleManager().getModule(ModuleOverrides.class);
        boolean was = opt.isEnabled();
        opt.setEnabledSilently(false);
        assertTrue(say(".opt").contains("Optimization выключен"));
        opt.setEnabledSilently(true);
        String report = say(".opt");
        assertTrue(report.contains("Optimization:") && report.contains("Соседи:") && report.contains("JVM "), report);
        String jvm = say(".opt jvm");
        assertTrue(jvm.startsWith("BelriVik >> JVM ") && !jvm.contains("Optimization"), jvm);
        opt.setEnabledSilently(was);
    }

    @Test
    void allOffDisablesAndOnRestores() throws Exception {
        Module sprint = Client.instance.getModuleManager().getModule(SprintModule.class);
        boolean was = sprint.isEnabled();
        sprint.setEnabledSilently(true);
        assertTrue(say(".all off").contains("Выключено функций: "));
        assertFalse(sprint.isEnabled());
        assertTrue(say(".all on").contains("Возвращено функций: "));
        assertTrue(sprint.isEnabled());
        assertTrue(say(".all on").contains("Возвращать нечего"));
        assertTrue(say(".all maybe").contains("Использование: .all off"));
        sprint.setEnabledSilently(was);
    }

    @Test
    void uidForSelfAndOthers() throws Exception {
        String name = TestGame.mc().field_1724.method_5477().getString();
        String self = say(".uid");
        assertTrue(self.contains("UID " + name + ": "), self);
        assertTrue(say(".uid NobodyCmd2").contains("Ник NobodyCmd2 ещё не зарегистрирован локально."));
        assertEquals(self, say(".uid " + name));
        assertNotNull(Client.instance.getUidManager().findUid(name));
    }
}
