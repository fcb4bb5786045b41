/*
 * Tests the client's outside-service features against local test servers, PresenceServer,
 * DiscordIpcServer and ProfileServer, started on the port or directory named by a system property,
 * and then stops each one to check what the client does without it. Player actions go through
 * TestGame.act, and say and chat read back the chat lines an action adds. until ticks the game
 * until an asynchronous result arrives, and poll runs one presence refresh on the manager's own
 * scheduler thread without waiting for it. Each test puts back the module states, server and
 * screen it changed in a finally block.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_338;
import org.junit.jupiter.api.Test;
import standins.DiscordIpcServer;
import standins.PresenceServer;
import standins.ProfileServer;

/** Outside services (JOBS.md G), each against its loopback stand-in on the configured port or dir, and once down. */
class ServicesTest {
    private static <T extends Module> T module(Class<T> type) {
        return Client.instance.getModuleManager().getModule(type);
    }

    /** Does one player action and returns the chat lines it added, without formatting codes. */
    private static String say(String line) throws Exception {
        // The chat is reset through method_1808 before the action, so the read that follows holds
        // only the lines this action adds.
        TestGame.mc().field_1705.method_1743().method_1808(false);
        TestGame.act(line);
        return chat();
    }

    @SuppressWarnings("unchecked")
    private static String chat() throws Exception {
        // The game's private line list field_2061 is read by reflection.
        Field lines = class_338.class.getDeclaredField("field_2061");
        lines.setAccessible(true);
        List<String> out = new ArrayList<>();
        // Adding each line at index 0 reverses the stored order; the regex strips each section
        // sign with the character after it, so "§aHi" becomes "Hi".
        for (class_303 l : (List<class_303>) lines.get(TestGame.mc().field_1705.method_1743())) out.add(0, l.comp_893().getString().replaceAll("§.", ""));
        return String.join("\n", out);
    }

    /** Ticks the game until the condition holds, for at most ten seconds. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every tick with a 50 ms pause between checks, and once
        // more after the ten seconds, so a result that arrives on the last tick still counts.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) return true;
            TestGame.act("@tick 1");
        }
        return condition.getAsBoolean();
    }

    /** One presence poll now, on the manager's own thread, instead of waiting out its 30 s period. */
    private static void poll() throws Exception {
        Method refresh = PresenceManager.class.getDeclaredMethod("refreshPresence");
        Field scheduler = PresenceManager.class.getDeclaredField("scheduler");
        refresh.setAccessible(true);
        scheduler.setAccessible(true);
        ((ScheduledExecutorService) scheduler.get(null)).submit(() -> refresh.invoke(null)).get(30, TimeUnit.SECONDS);
    }

    @Test
    void presenceShowsWhoElseUsesTheModWithTheirOutfitsAndNobodyWhenTheServiceIsDown() throws Exception {
        class_310 mc = TestGame.mc();
        String me = mc.field_1724.method_7334().name();
        Wardrobe wardrobe = Client.instance.getWardrobeManager();
        Cosmetic wings = CosmeticRegistry.getByCategory(CosmeticSlot.WINGS).get(0);
        Cosmetic aura = CosmeticRegistry.getByCategory(CosmeticSlot.AURA).get(0);
        WardrobeModule cosmetics = module(WardrobeModule.class);
        boolean wasOn = cosmetics.isEnabled();
        // The Wardrobe module is turned on silently; its old state is put back in the finally
        // block.
        cosmetics.setEnabledSilently(true);
        PresenceServer service = new PresenceServer(URI.create(System.getProperty("belrivik.presence.primary")).getPort(), 120_000L);
        try {
            TestGame.act(".wardrobe wear " + wings.id, "@server play.one.example");
            // Up to two polls are made until the service has stored an entry for some server.
            for (int i = 0; i < 2 && service.byServer.isEmpty(); i++) poll();
            // Entries are grouped by the hash the client sent in place of the server name; the
            // test takes that hash and finds its own entry by player name.
            String hash = service.byServer.keySet().iterator().next();
            PresenceServer.Entry mine = service.byServer.get(hash).get(me);
            assertTrue(mine.body().contains("\"a\":\"play.one.example\""), mine.body());
            assertTrue(OutfitCodec.parseOutfit(mine.outfit()).getEntries().stream().anyMatch(e -> e.getCosmetic() == wings));
            // A second client on the same server posts its own nick and outfit code.
            String other = "{\"s\":\"" + hash + "\",\"n\":\"Alex\",\"o\":\"b=" + aura.id + ":100:100\"}";
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(service.baseUrl() + "/presence"))
                    .POST(HttpRequest.BodyPublishers.ofString(other)).build(), java.net.http.HttpResponse.BodyHandlers.discarding());
            poll();
            assertEquals(Set.of(me, "Alex"), PresenceManager.getPlayers());
            assertTrue(PresenceManager.isModded("Alex") && !PresenceManager.isModded("Steve"));
            assertSame(aura, OutfitCache.getLook("Alex").getEntries().get(0).getCosmetic());
            assertSame(wings, OutfitCache.getLook(me).getEntries().get(0).getCosmetic());

            // With the service stopped and the server changed, the next poll must leave the player
            // set and the outfit cache empty.
            service.stop();
            TestGame.act("@server play.two.example");
            poll();
            assertTrue(PresenceManager.getPlayers().isEmpty() && OutfitCache.isEmpty());
        } finally {
            // The finally block stops the service, takes off the outfit, leaves the server and
            // runs one more poll, so the next test starts with no presence data.
            service.stop();
            wardrobe.clearEquipped();
            cosmetics.setEnabledSilently(wasOn);
            TestGame.act("@server");
            TestGame.mc().method_1507(null);
            poll();
        }
    }

    @Test
    void discordShowsTheGameStateClearsWhenDisabledAndDropsUpdatesWithoutDiscord() throws Exception {
        class_310 mc = TestGame.mc();
        DiscordRpcModule rpc = module(DiscordRpcModule.class);
        String me = mc.field_1724.method_5477().getString();
        Path dir = Path.of(System.getProperty("belrivik.discord.ipcDir"));
        DiscordIpcServer discord = new DiscordIpcServer(dir);
        try {
            // The check relies on DiscordRPC being on when the game starts.
            assertTrue(rpc.isEnabled(), "DiscordRPC is kept on at start");
            // The first activity must be a JSON object whose details read "Одиночная игра · " and
            // then the player's name.
            assertTrue(until(() -> discord.lastActivity() != null && discord.lastActivity().isJsonObject()
                    && discord.lastActivity().getAsJsonObject().get("details").getAsString().equals("Одиночная игра · " + me)));
            assertEquals("Исследует мир", discord.lastActivity().getAsJsonObject().get("state").getAsString());
            assertEquals(ExternalLinks.DISCORD_URL, discord.lastActivity().getAsJsonObject().getAsJsonArray("buttons")
                    .get(0).getAsJsonObject().get("url").getAsString());
            TestGame.act("@server play.one.example");
            assertTrue(until(() -> discord.lastActivity().getAsJsonObject().get("details").getAsString().equals("play.one.example · " + me)));
            TestGame.act("@key 344");
            assertTrue(until(() -> discord.lastActivity().getAsJsonObject().get("state").getAsString().equals("Настраивает визуалы")));
            mc.method_1507(null);
            rpc.setEnabled(false);
            // Turning the module off sends a JSON null activity, which clears the card.
            assertTrue(until(() -> discord.lastActivity().isJsonNull()), "disabling clears the card");
            // The count of activities received must stay the same over 20 ticks while the module
            // is off.
            int sent = discord.activities.size();
            TestGame.act("@tick 20");
            assertEquals(sent, discord.activities.size(), "a disabled module sends nothing");

            // With the IPC server stopped, the module is turned back on; after the wait and 30
            // ticks, no chat line may mention Discord.
            discord.stop();
            rpc.setEnabled(true);
            Thread.sleep(1200);
            assertFalse(say("@tick 30").contains("Discord"), "without Discord the update is dropped silently");
            // A new IPC server in the same directory must receive an activity from a later update,
            // so the client connects again.
            DiscordIpcServer back = new DiscordIpcServer(dir);
            try {
                assertTrue(until(() -> back.lastActivity() != null && back.lastActivity().isJsonObject()), "the next update connects again");
            } finally {
                back.stop();
            }
        } finally {
            TestGame.act("@server");
            mc.method_1507(null);
            // The module is put back on silently, as it was at start.
            rpc.setEnabledSilently(true);
            discord.stop();
        }
    }

    @Test
    void skinsComeFromTheProfileServiceOrTheDefaultAndAFailedNameIsNotAskedAgain() throws Exception {
        TestGame.mc();
        ProfileServer profiles = new ProfileServer(URI.create(System.getProperty("belrivik.mojang.api")).getPort());
        // A random suffix keeps the names new on each run, for example "Kn1a2b3c4d",
        // "UnKn1a2b3c4d" and "DnKn1a2b3c4d".
        String known = "Kn" + UUID.randomUUID().toString().substring(0, 8), unknown = "Un" + known, down = "Dn" + known;
        try {
            UUID id = profiles.register(known);
            // The first call returns a default texture at once; until then asks again until the
            // registered profile's skin is returned.
            class_2960 fallback = SkinResolver.getSkinTexture(known);
            assertTrue(fallback.toString().contains("default_"), fallback.toString());
            // The expected skin id is "skins/" followed by the UUID without dashes.
            class_2960 skin = class_2960.method_60655("minecraft", "skins/" + id.toString().replace("-", ""));
            assertTrue(until(() -> SkinResolver.getSkinTexture(known).equals(skin)));
            class_2960 unknownSkin = SkinResolver.getSkinTexture(unknown);
            assertTrue(unknownSkin.toString().contains("default_"), unknownSkin.toString());
            // The unknown name gets a default texture, the server sees one lookup, and 200 ms
            // later a second call still gets the same texture without a second lookup.
            assertTrue(until(() -> profiles.lookups.containsKey(unknown)));
            Thread.sleep(200);
            assertEquals(unknownSkin, SkinResolver.getSkinTexture(unknown));
            assertEquals(1, profiles.lookups.get(unknown));
        } finally {
            profiles.stop();
        }
        // This name is asked for while no profile server is running, so its lookup fails.
        class_2960 offline = SkinResolver.getSkinTexture(down);
        Thread.sleep(500);
        ProfileServer again = new ProfileServer(URI.create(System.getProperty("belrivik.mojang.api")).getPort());
        try {
            // Even after the name is registered on a new server, the texture stays the one from
            // the failed lookup and the new server records no lookup for it.
            again.register(down);
            assertEquals(offline, SkinResolver.getSkinTexture(down));
            TestGame.act("@tick 5");
            Thread.sleep(300);
            assertEquals(offline, SkinResolver.getSkinTexture(down));
            assertFalse(again.lookups.containsKey(down), "a name that failed is not asked again");
        } finally {
            again.stop();
        }
    }

    @Test
    void linksAndScreenshotsAreRecordedNotSent() throws Exception {
        class_310 mc = TestGame.mc();
        ScreenshotModule shots = module(ScreenshotModule.class);
        boolean was = shots.isEnabled();
        // Sent packets and opened links are counted first, so only what the following commands add
        // is compared.
        int packets = mc.method_1562().sent.size();
        int opened = class_156.OPENED.size();
        say(".discord");
        say(".tg");
        // .discord and .tg add exactly these two links to the opened list, in that order.
        assertEquals(List.of(ExternalLinks.DISCORD_URL, ExternalLinks.TELEGRAM_URL), class_156.OPENED.subList(opened, opened + 2));
        assertEquals(packets, mc.method_1562().sent.size(), "links open locally; nothing goes to the server");
        shots.setEnabledSilently(true);
        Path before = ScreenshotUtils.getLastScreenshot();
        try {
            // Key 291 takes a screenshot; until waits for the last screenshot path to change.
            say("@key 291");
            assertTrue(until(() -> ScreenshotUtils.getLastScreenshot() != before));
            Path shot = ScreenshotUtils.getLastScreenshot();
            assertTrue(Files.size(shot) > 0 && shot.toString().endsWith(".png"));
            ScreenshotUtils.allowAwt();
            boolean display = !GraphicsEnvironment.isHeadless();
            assertTrue(until(() -> {
                try {
                    // The chat line ends in a different text with a display and without one, so
                    // the expected text is picked by the headless check.
                    return chat().contains(shot.getFileName() + " · папка · " + (display ? "в буфере" : "буфер: "));
                } catch (Exception e) {
                    return false;
                }
            }));
            String copy = say(".shot copy");
            // With a display the clipboard image must be as wide as method_1522().field_1482;
            // headless, a message says the image did not reach the clipboard.
            if (display) {
                assertTrue(copy.contains("Снимок в буфере обмена"), copy);
                Image image = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
                assertEquals(mc.method_1522().field_1482, image.getWidth(null));
            } else {
                assertTrue(copy.contains("В буфер не попал: клиент запущен без графической среды"), copy);
            }
            // .shot opens the last screenshot's file URI; once that file is deleted, .shot answers
            // with a message instead.
            say(".shot");
            assertEquals(shot.toUri().toString(), class_156.OPENED.get(class_156.OPENED.size() - 1));
            Files.delete(shot);
            assertTrue(say(".shot").contains("Снимка ещё не было"));
            // No command in this test sends a packet to the server.
            assertEquals(packets, mc.method_1562().sent.size());
        } finally {
            shots.setEnabledSilently(was);
        }
    }

    @Test
    void windowsOnlyPartsAreJoinedAndReportThemselvesUnavailableHere() throws Exception {
        ModuleOverrides opt = module(ModuleOverrides.class);
        boolean was = opt.isEnabled();
        opt.setEnabledSilently(true);
        try {
            // Each Windows-only part is asserted to answer with its not-Windows message, state or
            // flag here.
            assertTrue(say(".opt").contains("Системные рычаги: только Windows"));
            assertEquals("недоступно: не Windows", WindowsTweaks.getTimerStatus());
            assertSame(NowPlayingMonitor.State.EMPTY, NowPlayingMonitor.getState());
            assertFalse(WindowCapture.isAvailable());
        } finally {
            opt.setEnabledSilently(was);
        }
    }
}
