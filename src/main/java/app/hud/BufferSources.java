package app.hud;

/** The name part of the code uses for {@link VertexBuffers}. */
public final class BufferSources extends VertexBuffers {
    private BufferSources() {
    }
}
