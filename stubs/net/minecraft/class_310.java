// Stand-in for the game's class_310 (MinecraftClient); not served, so written here from the mod's calls and the mixins' targets.
package net.minecraft;

import java.io.File;

public class class_310 {
    private static class_310 instance;
    /** Stand-in: false once the game has been closed. */
    public boolean running = true;
    public final File field_1697;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690;
    public final class_329 field_1705;
    public final class_309 field_1774;
    public final class_312 field_1729;
    public final class_757 field_1773;
    public class_636 field_1761;
    public final class_761 field_1769;
    public final class_702 field_1713 = new class_702();
    private final class_898 field_1731 = new class_898();
    private final class_1144 field_1727 = new class_1144();
    private class_4071 field_18175;
    public final class_327 field_1772 = new class_327();
    public class_239 field_1765;
    public class_1297 field_1692;
    private final class_1041 window = new class_1041();
    private final class_634 networkHandler = new class_634();
    private final class_9779 tickCounter = new class_9779();
    /** Stand-in: the player name comes from -Dstandin.username (the game takes it from --username). */
    private final class_320 field_1726 = new class_320(System.getProperty("standin.username", "Player"));
    private int field_1752;

    public class_310(File runDir) {
        instance = this;
        this.field_1697 = runDir;
        this.field_1690 = new class_315(this, runDir);
        this.field_1705 = new class_329(this);
        this.field_1774 = new class_309(this);
        this.field_1729 = new class_312(this);
        this.field_1773 = new class_757(this);
        this.field_1769 = new class_761(this, this.field_1731);
        this.field_1761 = new class_636(this, this.networkHandler);
        launcher.Launcher.startClient(this);
        this.field_1731.reload();
    }

    public static class_310 method_1551() {
        return instance;
    }

    private final class_4599 field_20909 = new class_4599();

    /** getBufferBuilders */
    public class_4599 method_22940() {
        return this.field_20909;
    }

    /** Stand-in: tasks handed to the game thread, run at the start of its next round. */
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    /** Executor.execute: the task is queued for the game thread's next round, as the game does. */
    public void execute(Runnable task) {
        this.tasks.add(task);
    }

    public class_1041 method_22683() {
        return this.window;
    }

    public class_634 method_1562() {
        return this.field_1687 == null ? null : this.networkHandler;
    }

    public class_320 method_1548() {
        return this.field_1726;
    }

    public class_898 method_1561() {
        return this.field_1731;
    }

    public class_1144 method_1483() {
        return this.field_1727;
    }

    /** getOverlay (a loading overlay over everything), or null */
    public class_4071 method_18506() {
        return this.field_18175;
    }

    public class_9779 method_61966() {
        return this.tickCounter;
    }

    public boolean method_1493() {
        return false;
    }

    /** Stand-in: frames drawn since the FPS was last counted (once a second of real time), and when that was. */
    private int frames, fps;
    private long fpsSince = System.nanoTime();

    /** getCurrentFps: the frames drawn over the last second counted. */
    public int method_47599() {
        return this.fps;
    }

    /** setScreen: the old screen is removed, the new one initialised at the window's scaled size. */
    public void method_1507(class_437 screen) {
        if (this.field_1755 != null) this.field_1755.method_25432();
        this.field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, this.window.method_4486(), this.window.method_4502());
            System.out.println("[screen] " + screen.getClass().getSimpleName());
        } else {
            class_304.method_1424();
        }
    }

    /** Stand-in: the title the window shows now. */
    public String windowTitle = "Minecraft";

    /** updateWindowTitle */
    public void method_24288() {
        this.windowTitle = this.method_24287();
    }

    /** Window title. */
    public String method_24287() {
        return "Minecraft";
    }

    /** One client tick: screen, player input, world and player; then Fabric's END_CLIENT_TICK. */
    public void method_1574() {
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (this.field_1752 > 0) this.field_1752--;
        if (this.field_1755 != null) this.field_1755.method_25393();
        this.field_1705.method_1746();
        this.field_1773.method_3190(1.0F);
        if (this.field_1724 != null) this.field_1773.method_22974().updateHeldItems(this.field_1724);
        this.method_1508();
        if (this.field_1687 != null) this.field_1687.tick();
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the game renderer draws the world, the HUD and the screen. */
    public void method_1523(boolean tick) {
        this.tickCounter.advance();
        this.field_1773.method_3192(this.tickCounter, tick);
        this.frames++;
        long now = System.nanoTime();
        if (now - this.fpsSince >= 1_000_000_000L) {
            this.fps = (int) Math.round(this.frames * 1.0E9 / (now - this.fpsSince));
            this.frames = 0;
            this.fpsSince = now;
        }
    }

    /** Stand-in: one round of the game loop (a tick and a frame). */
    public void round() {
        for (Runnable task; (task = this.tasks.poll()) != null; ) task.run();
        this.method_1574();
        this.method_1523(true);
    }

    /** doAttack: attacks the targeted entity and swings the main hand. */
    protected boolean method_1536() {
        if (this.field_1724 == null) return false;
        boolean attacked = false;
        if (this.field_1765 instanceof class_3966 hit) {
            this.field_1761.method_2918(this.field_1724, hit.method_17782());
            attacked = true;
        } else if (this.field_1765 instanceof class_3965 block) {
            this.field_1761.method_2910(block.method_17777(), block.method_17780());
        }
        this.field_1724.method_6104(class_1268.field_5808);
        return attacked;
    }

    /** doItemUse: uses the item in the first hand that accepts and swings it. */
    protected void method_1583() {
        if (this.field_1724 == null) return;
        this.field_1752 = 4;
        for (class_1268 hand : class_1268.values()) {
            if (this.field_1761.method_2919(this.field_1724, hand).method_23665()) {
                this.field_1724.method_6104(hand);
                return;
            }
        }
    }

    /** handleInputEvents: the key bindings pressed since the last tick (chat, drop). */
    private void method_1508() {
        while (this.field_1690.field_1890.method_1436()) if (this.field_1755 == null) this.method_1507(new class_408(""));
        while (this.field_1690.field_1869.method_1436()) if (this.field_1724 != null) this.field_1724.method_7290(false);
        if (!this.field_1690.field_1886.method_1434()) this.field_1761.method_2925();
    }

    /** Stand-in: the entry of the multiplayer server the client is on; null in singleplayer and in the menus. */
    public class_642 currentServerEntry;
    private class_276 framebuffer;

    public class_642 method_1558() {
        return this.currentServerEntry;
    }

    /** isInSingleplayer: a world with no server entry. */
    public boolean method_1542() {
        return this.field_1687 != null && this.currentServerEntry == null;
    }

    private final class_1060 textureManager = new class_1060();

    public class_1060 method_1531() {
        return this.textureManager;
    }

    private final class_3300 resourceManager = new class_3300();

    /** getResourceManager. */
    public class_3300 method_1478() {
        return this.resourceManager;
    }

    private final class_1071 skinProvider = new class_1071();

    public class_1071 method_1582() {
        return this.skinProvider;
    }

    /** The main framebuffer, at the window's size. */
    public class_276 method_1522() {
        if (this.framebuffer == null) this.framebuffer = new class_276(this.window.method_4480(), this.window.method_4507());
        return this.framebuffer;
    }

    /** stop: the game closes (Fabric's CLIENT_STOPPING runs first). */
    public void method_1592() {
        if (!this.running) return;
        this.running = false;
        if (this.field_1687 != null) net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this.networkHandler, this);
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        if (this.field_1755 != null) this.field_1755.method_25432();
        this.field_1690.method_1640();
    }

    /** forcesUnicodeFont */
    public boolean method_1573() {
        return false;
    }

    /** Stand-in: the mipmap level applied, and how many resource reloads were asked for. */
    public int mipmapLevels = 4;
    public int resourceReloads;

    /** setMipmapLevels */
    public void method_24041(int levels) {
        this.mipmapLevels = levels;
    }

    /** reloadResources */
    public java.util.concurrent.CompletableFuture<Void> method_1513() {
        this.resourceReloads++;
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }

    private final class_824 blockEntityRenderDispatcher = new class_824();
    private final class_776 blockRenderManager = new class_776();
    private final class_324 blockColors = new class_324();
    private final class_1092 bakedModelManager = new class_1092();
    private final class_10442 itemModelManager = new class_10442();

    /** getBlockEntityRenderDispatcher */
    public class_824 method_31975() {
        return this.blockEntityRenderDispatcher;
    }

    /** getBlockRenderManager */
    public class_776 method_1541() {
        return this.blockRenderManager;
    }

    /** getBlockColors */
    public class_324 method_1505() {
        return this.blockColors;
    }

    /** getBakedModelManager */
    public class_1092 method_1554() {
        return this.bakedModelManager;
    }

    /** getItemModelManager */
    public class_10442 method_65386() {
        return this.itemModelManager;
    }
}
