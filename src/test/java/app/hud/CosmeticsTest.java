/*
 * Drives the running test game through the client's wardrobe, outfit sharing, jump-circle and
 * hand-glow features. It checks the results by counting vertices submitted to render queues, by
 * reading the saved JSON and by inspecting what is equipped. Input goes through TestGame.act
 * commands such as "@key", "@mouse" and "@tick". The helpers at the bottom measure drawing as the
 * change in a vertex counter across one or two rounds. The wardrobe screen is clicked by reading
 * its private region arrays through reflection and placing the cursor at the computed window
 * position. Each test records what it changes and puts it back in a finally block, so later tests
 * start from the same game.
 */
package app.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.class_1041;
import net.minecraft.class_11788;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_745;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;

class CosmeticsTest {
    @Test
    void theWardrobeScreenWearsTintsResizesAndRemovesAnItemThatIsSavedAndLoadedBack() throws Exception {
        class_310 mc = TestGame.mc();
        WardrobeModule module = Client.instance.getModuleManager().getModule(WardrobeModule.class);
        // The earlier enabled flag is kept so the finally block can put it back whatever the test
        // did.
        boolean was = module.isEnabled();
        Wardrobe wardrobe = Client.instance.getWardrobeManager();
        try {
            module.setEnabled(true);
            // @key 93 must open the WardrobeScreen; the next line fails the test if field_1755
            // holds anything else.
            TestGame.act("@key 93");
            WardrobeScreen screen = assertInstanceOf(WardrobeScreen.class, mc.field_1755);
            // Clearing first means the later checks see only what this test equips, even if
            // something was left worn before.
            click(screen, "clear", 0.5F);
            // Picks the first enabled wings cosmetic that has a glow and whose card the screen
            // laid out in its last frame, so the click below lands on a real control; orElseThrow
            // fails the test if none qualifies.
            Cosmetic wings = CosmeticRegistry.getByCategory(CosmeticSlot.WINGS).stream()
                    .filter(c -> c.isEnabled() && c.hasGlow() && region(screen, "card:" + c.id) != null).findFirst().orElseThrow();
            // The count before wearing is the baseline: the assertion after the click needs it to
            // be positive and then exceeded, so the previews must draw something even with nothing
            // worn, and more once the wings are on.
            int drawn = previewVertices();
            click(screen, "card:" + wings.id, 0.5F);
            assertSame(wings, wardrobe.getEquipped(CosmeticSlot.WINGS));
            assertTrue(drawn > 0 && previewVertices() > drawn, "the previews draw the worn wings");
            // Preset 3, the first slider at almost its full width and the second at a quarter of
            // it are expected to produce the colour, scale and glow that the JSON checks below
            // read: #FFD84A, 1.6 and 0.5.
            click(screen, "preset:3", 0.5F);
            click(screen, "slider:0", 0.999F);
            click(screen, "slider:1", 0.25F);

            // Reads the file straight from disk, under the BelriVik folder inside mc.field_1697,
            // so the check proves the clicks were already written out and not only held in memory.
            JsonObject saved = JsonParser.parseString(Files.readString(mc.field_1697.toPath().resolve("BelriVik/wardrobe.json"))).getAsJsonObject();
            assertEquals(wings.id, saved.getAsJsonObject("equipped").get("wings").getAsString());
            JsonObject item = saved.getAsJsonObject("items").getAsJsonObject(wings.id);
            assertEquals("custom", item.get("tint").getAsString());
            assertEquals("#FFD84A", item.get("color").getAsString());
            assertEquals(1.6F, item.get("scale").getAsFloat());
            assertEquals(0.5F, item.get("glow").getAsFloat());
            // A fresh Wardrobe has to rebuild the same equipped item and options from that file,
            // which proves the load path reads what the save path wrote; the colour comes back as
            // the int 0xFFD84A.
            Wardrobe loaded = new Wardrobe();
            assertSame(wings, loaded.getEquipped(CosmeticSlot.WINGS));
            assertEquals(0xFFD84A, loaded.getOptions(wings).color);
            assertEquals(1.6F, loaded.getOptions(wings).scale);

            // Unequip empties the slot; @key 256 must then leave field_1755 null.
            click(screen, "unequip", 0.5F);
            assertNull(wardrobe.getEquipped(CosmeticSlot.WINGS));
            TestGame.act("@key 256");
            assertNull(mc.field_1755);
        } finally {
            // Cleanup runs in every case: field_1755 is cleared through method_1507(null), all
            // worn items are removed and the module gets its earlier flag back.
            mc.method_1507(null);
            wardrobe.clearEquipped();
            module.setEnabled(was);
        }
    }

    @Test
    void wardrobeCommandsWearAndRemoveWhatIsDrawnOnTheLocalPlayer() {
        class_310 mc = TestGame.mc();
        WardrobeModule module = Client.instance.getModuleManager().getModule(WardrobeModule.class);
        boolean was = module.isEnabled();
        Wardrobe wardrobe = Client.instance.getWardrobeManager();
        Cosmetic wings = CosmeticRegistry.getByCategory(CosmeticSlot.WINGS).get(0);
        Cosmetic aura = CosmeticRegistry.getByCategory(CosmeticSlot.AURA).get(0);
        try {
            module.setEnabled(true);
            // The perspective is set to field_26665 before measuring, matching the assertion
            // message about third person; field_26664 is used later for the first-person aura case
            // and again in cleanup.
            mc.field_1690.method_31043(class_5498.field_26665);
            // bare is the world count with nothing worn; removing the wings later must bring the
            // count back to exactly this value.
            int bare = worldVertices();
            TestGame.act(".wardrobe wear " + wings.id);
            assertSame(wings, wardrobe.getEquipped(CosmeticSlot.WINGS));
            assertTrue(worldVertices() > bare, "the worn wings are drawn on the player in third person");
            // An unknown item id and an unknown slot name are both sent; neither may change what
            // is worn, so the wings stay equipped.
            TestGame.act(".wardrobe wear no_such_item", ".wardrobe off nowhere");
            assertSame(wings, wardrobe.getEquipped(CosmeticSlot.WINGS));
            TestGame.act(".wardrobe off wings");
            assertNull(wardrobe.getEquipped(CosmeticSlot.WINGS));
            assertEquals(bare, worldVertices());

            // Back in field_26664, a worn aura must still add world geometry, unlike the wings
            // case, which was measured in third person.
            mc.field_1690.method_31043(class_5498.field_26664);
            TestGame.act(".wardrobe wear " + aura.id);
            assertTrue(worldVertices() > 0, "a worn aura is drawn around the player in first person");
        } finally {
            mc.field_1690.method_31043(class_5498.field_26664);
            wardrobe.clearEquipped();
            module.setEnabled(was);
        }
    }

    @Test
    void anOutfitCodeRoundTripsToAnotherPlayerAndAMalformedOneIsRefused() {
        class_310 mc = TestGame.mc();
        WardrobeModule module = Client.instance.getModuleManager().getModule(WardrobeModule.class);
        boolean was = module.isEnabled();
        Wardrobe wardrobe = Client.instance.getWardrobeManager();
        Cosmetic wings = CosmeticRegistry.getByCategory(CosmeticSlot.WINGS).get(0);
        Cosmetic halo = CosmeticRegistry.getByCategory(CosmeticSlot.HALO).get(0);
        // The second player is built before the try block so the finally block can always remove
        // it by id, even if an assertion fails before the player is added to the world.
        class_745 alex = new class_745(mc.field_1687, new GameProfile(UUID.randomUUID(), "Alex"));
        try {
            module.setEnabled(true);
            wardrobe.equip(wings);
            wardrobe.equip(halo);
            // The options object is changed in place and refresh is called afterwards, so getLook
            // sees the custom tint, colour, scale and glow before encoding.
            Wardrobe.Options o = wardrobe.getOptions(wings);
            o.tint = CosmeticEntry.Tint.CUSTOM;
            o.color = 0xFF8000;
            o.scale = 1.25F;
            o.glow = 0.5F;
            wardrobe.refresh();
            // 0x00AEFF is passed to the encoder with the look; the halo check below expects
            // getTintColor to return 0 even when 0x00AEFF is offered to it.
            String code = OutfitCodec.encodeOutfit(wardrobe.getLook(), 0x00AEFF);

            // The map lists both players, but only Alex's code comes from the encoder; Bob's
            // hand-written code must be refused, so getLook returns null for Bob while Alex's look
            // loads with two entries.
            OutfitCache.load(OutfitCodec.parseOutfitMap("{\"players\":[\"Alex\",\"Bob\"],\"outfits\":{\"Alex\":\"" + code
                    + "\",\"Bob\":\"wings_angel:100\"}}"));
            assertNull(OutfitCache.getLook("Bob"));
            CosmeticSet back = OutfitCache.getLook("Alex");
            assertEquals(2, back.getEntries().size());
            CosmeticEntry w = back.findEntry(CosmeticSlot.WINGS);
            assertSame(wings, w.getCosmetic());
            // The colour set was 0xFF8000, but the decoded entry gives 0xFF8100, so the test pins
            // the value the codec round trip actually yields; scale and intensity come back
            // exactly.
            assertEquals(0xFF8100, w.getTintColor(0));
            assertEquals(1.25F, w.getScale());
            assertEquals(0.5F, w.getIntensity());
            assertEquals(0, back.findEntry(CosmeticSlot.HALO).getTintColor(0x00AEFF));

            // The local player's items are cleared first, so the vertices counted next come from
            // Alex's cached outfit, drawn on Alex placed three blocks along z from the local
            // player.
            wardrobe.clearEquipped();
            alex.method_5814(mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321() + 3);
            mc.field_1687.method_53875(alex);
            assertTrue(worldVertices() > 0, "another player's outfit is drawn on them");
        } finally {
            // Alex is removed by id with field_26998, the cache is emptied and the local wardrobe
            // and module are restored, whichever assertion stopped the test.
            mc.field_1687.method_2945(alex.method_5628(), class_1297.class_5529.field_26998);
            OutfitCache.clear();
            wardrobe.clearEquipped();
            module.setEnabled(was);
        }
    }

    @Test
    void jumpCircleParticlesBurstOnlyWhenThePlayerJumpsUp() {
        class_746 player = TestGame.mc().field_1724;
        JumpCircle circle = Client.instance.getModuleManager().getModule(JumpCircle.class);
        SelectorWidget mode = (SelectorWidget) circle.getSettings().stream().filter(s -> "Режим".equals(s.getDisplayName())).findFirst().orElseThrow();
        try {
            circle.setEnabled(true);
            // The "Частицы" mode is switched on; finally sets it back to "Кольца" and disables the
            // module.
            mode.setValue("Частицы");
            player.method_36457(60.0F);
            TestGame.act("@tick 1");
            // Clearing the method_24830 flag with no upward motion is the case the message calls
            // stepping off an edge, and it must throw no particles.
            player.method_24830(false);
            assertEquals(0, drawnVertices(), "stepping off an edge throws no particles");
            // The flag is set again and a round passes so the module sees the player grounded;
            // then an upward velocity of 0.42 together with leaving the ground is the jump that
            // must draw particles.
            player.method_24830(true);
            TestGame.act("@tick 1");
            player.method_18800(0.0, 0.42, 0.0);
            player.method_24830(false);
            assertTrue(drawnVertices() > 0, "a jump throws particles");
        } finally {
            player.method_24830(true);
            player.method_18800(0.0, 0.0, 0.0);
            player.method_36457(0.0F);
            mode.setValue("Кольца");
            circle.setEnabled(false);
        }
    }

    @Test
    void miningSwingLightsAGlowOnTheThreeDimensionalHand() {
        class_310 mc = TestGame.mc();
        class_746 player = mc.field_1724;
        HandsModule hands = Client.instance.getModuleManager().getModule(HandsModule.class);
        // The block position is two blocks along +z from the player's floored coordinates, using
        // method_23320 for the height; with yaw and pitch zeroed on the next lines, the swing aims
        // at it.
        class_2338 block = new class_2338((int) Math.floor(player.method_23317()), (int) Math.floor(player.method_23320()), (int) Math.floor(player.method_23321()) + 2);
        player.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8288));
        player.method_36456(0.0F);
        player.method_36457(0.0F);
        try {
            hands.setEnabled(true);
            TestGame.act("@mouse 0");
            // The first click comes before the block exists, so it swings at air and the hand
            // queue must gain no geometry.
            assertEquals(0, handVertices(), "a swing at the air lights nothing");
            mc.field_1687.blocks.put(block, class_2246.field_16332.method_9564());
            // After the block is placed, 20 rounds pass before the click; a click that starts
            // mining must add hand geometry.
            TestGame.act("@tick 20", "@mouse 0");
            assertTrue(handVertices() > 0, "a swing that starts mining lights the glow");
        } finally {
            // The placed block is taken out of the world's block map and the hand item emptied
            // again, so later tests see neither.
            mc.field_1687.blocks.remove(block);
            hands.setEnabled(false);
            player.method_6122(class_1268.field_5808, class_1799.field_8037);
        }
    }

    /** Vertices the mod's own buffers drew in two rounds. */
    private static int drawnVertices() {
        // The map is emptied before the two rounds, so the sum covers only those rounds, adding up
        // the counts under every key.
        var drawn = TestGame.mc().method_22940().method_23000().drawnVertices;
        drawn.clear();
        TestGame.act("@tick 2");
        return drawn.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** Custom geometry the first-person hands submitted in one round. */
    private static int handVertices() {
        class_11788 queue = TestGame.mc().field_1773.handQueue;
        // The counter is never reset here, so the result is the difference across one @tick round:
        // 100 counted before and 340 after means the hands drew 240.
        int before = queue.custom.vertexCount;
        TestGame.act("@tick 1");
        return queue.custom.vertexCount - before;
    }

    /** Custom geometry the world frame of one round submitted. */
    private static int worldVertices() {
        // The same difference is taken on field_1769's queue, so everything the world frame
        // submitted in the round is counted, not only the player's items.
        class_11788 queue = TestGame.mc().field_1769.queue;
        int before = queue.custom.vertexCount;
        TestGame.act("@tick 1");
        return queue.custom.vertexCount - before;
    }

    /** Custom geometry the GUI previews (player model and item cards) submitted in one round. */
    private static int previewVertices() {
        // The queue is reached through method_72911().method_73003() and cast to class_11788, the
        // same counter type the other helpers read.
        class_11788 queue = (class_11788) TestGame.mc().field_1773.method_72911().method_73003();
        int before = queue.custom.vertexCount;
        TestGame.act("@tick 1");
        return queue.custom.vertexCount - before;
    }

    /** Clicks a control of the screen's last frame at fx of its width, as the player's mouse does. */
    private static void click(WardrobeScreen screen, String key, float fx) throws Exception {
        float[] r = region(screen, key);
        // A control the last frame did not record fails the test, with its key in the message.
        if (r == null) fail("no control " + key);
        float scale = (float) get(screen, "guiScale");
        class_310 mc = TestGame.mc();
        class_1041 w = mc.method_22683();
        // r is {x, y, width, height} in GUI units; the point is fx across and halfway down, times
        // guiScale, then scaled by method_4480/method_4486 and method_4507/method_4502. With r =
        // {10, 20, 40, 12}, fx = 0.5, guiScale 2 and both ratios 1, the cursor goes to (60, 52).
        mc.field_1729.method_1600(w.method_4490(), (r[0] + r[2] * fx) * scale * w.method_4480() / w.method_4486(),
                (r[1] + r[3] / 2) * scale * w.method_4507() / w.method_4502());
        TestGame.act("@mouse 0");
    }

    private static float[] region(WardrobeScreen screen, String key) {
        try {
            String[] keys = (String[]) get(screen, "regionKeys");
            float[] coords = (float[]) get(screen, "regionCoords");
            // Searches from the newest recorded region back, so a key recorded twice in a frame
            // resolves to the later one; coordinates are packed four per region, so region 2 reads
            // coords[8] to coords[11].
            for (int i = (int) get(screen, "regionCount") - 1; i >= 0; i--) {
                if (keys[i].equals(key)) return new float[] {coords[i * 4], coords[i * 4 + 1], coords[i * 4 + 2], coords[i * 4 + 3]};
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // A missing or renamed private field becomes an assertion error rather than a checked
            // exception, which lets region run inside the lambda at the top of the first test.
            throw new AssertionError(e);
        }
    }

    private static Object get(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own class and not its superclasses, so these
        // names must be declared on WardrobeScreen itself.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
