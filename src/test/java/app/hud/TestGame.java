package app.hud;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** The one running game of the test run, started through the launcher as a player starts it. */
final class TestGame {
    private static class_310 mc;

    private TestGame() {
    }

    static synchronized class_310 mc() {
        if (mc == null) {
            mc = Main.start(new File("."));
        }
        return mc;
    }

    /** Player actions, one a line, as the launcher takes them from standard input. */
    static void act(String... lines) {
        for (String line : lines) {
            Main.act(mc(), line);
        }
    }

    /** Parameter n (0 the edge smoothness, 1 the blur radius) of each quad of the mod's of size w x h in the recorded passes' vertex buffers. */
    static Set<Float> quadParams(float w, float h, int n) {
        Set<Float> found = new HashSet<>();
        for (RenderPass pass : CommandEncoder.PASSES) {
            if (pass.vertexBuffer == null) continue;
            ByteBuffer data = pass.vertexBuffer.data.duplicate().order(ByteOrder.nativeOrder());
            for (int at = 0; at + VertexFormats.vertexSize <= data.capacity(); at += VertexFormats.vertexSize) {
                if (data.getFloat(at + 24) == w && data.getFloat(at + 28) == h) found.add(data.getFloat(at + 48 + 4 * n));
            }
        }
        return found;
    }
}
