/*
 * Draws text from an MsdfFont atlas. Each visible glyph becomes a 64-byte record in an off-heap
 * staging buffer, and each batch of up to 256 records is uploaded, behind a 64-byte header, into
 * one of 32 rotating GPU uniform buffers and queued as a FontChunk. The draw methods normalize and
 * preprocess the text, walk it code point by code point, apply inline color codes and call
 * addGlyphQuad. flushChunk turns the staged records into a chunk, and renderBatch later draws six
 * vertices per glyph for every queued chunk. While BatchManager is batching, the renderer enqueues
 * itself and leaves submission to BatchManager; otherwise each draw call submits its own chunks
 * before returning.
 */
package hud;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.hud.BatchManager;
import net.minecraft.class_1044;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_12137;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.lwjgl.system.MemoryUtil;

/**
 * Holds mutable staging state (pendingGlyphs, currentFont, the effect settings, the staging buffer
 * and the chunk list), so one instance should be driven by one caller sequence at a time.
 * ensureBuffers must run before any glyph is staged, and close returns the renderer to its
 * uninitialized state.
 */
public final class MsdfFontRenderer implements BatchManager.Batched {
    private static final class_2960 PIPELINE_LOCATION = class_2960.method_60655("client", "pipeline/msdf");
    private static final class_2960 SHADER_LOCATION = class_2960.method_60655("client", "core/msdf");
    /**
     * One pipeline shared by all instances: translucent blending with no depth test, no depth
     * writes and no culling. The FontData uniform buffer and the Sampler0 atlas texture are the
     * only per-draw inputs bound in renderBatch.
     */
    private static final RenderPipeline PIPELINE = class_10799.method_67887(
            RenderPipeline.builder(class_10799.field_60125)
                    .withLocation(PIPELINE_LOCATION)
                    .withVertexShader(SHADER_LOCATION)
                    .withFragmentShader(SHADER_LOCATION)
                    .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
                    .withUniform("FontData", class_10789.field_60031)
                    .withSampler("Sampler0")
                    .withBlend(BlendFunction.TRANSLUCENT)
                    .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                    .withDepthWrite(false)
                    .withCull(false)
                    .build()
    );
    /**
     * Four-byte placeholder bound as vertex buffer 0 in renderBatch. Glyph data is not read from
     * here; it travels in the FontData uniform buffer.
     */
    private GpuBuffer dummyVertexBuffer;
    /**
     * Glyph records written to uniformStaging since the last chunk was cut; the 256 checks in the
     * draw methods keep it from passing 256.
     */
    private int pendingGlyphs;
    private boolean initialized = false;
    /**
     * 64-byte header plus 256 glyphs of 64 bytes each: 64 + 256 * 64 = 16448, so the staging
     * buffer is full exactly at the 256-glyph limit.
     */
    private static final int UNIFORM_BUFFER_SIZE = 16448;
    /**
     * Byte size of the header in front of the first glyph record; addGlyphQuad and flushChunk use
     * the same 64 as a literal.
     */
    private static final int INSTANCE_OFFSET = 64;
    /**
     * flushChunk writes the same 2.0 into the header as a literal.
     */
    private static final float DISTANCE_RANGE = 2.0f;
    /**
     * Ring of lazily created uniform buffers, one taken per chunk by nextUniformBuffer; null until
     * ensureBuffers and again after close.
     */
    private GpuBuffer[] uniformBuffers;
    private static final int UNIFORM_BUFFER_COUNT = 32;
    private int bufferIndex = 0;
    /**
     * Native memory from MemoryUtil.memAlloc; it is not garbage collected, so close must free it
     * with memFree.
     */
    private ByteBuffer uniformStaging;
    private static final int GLYPH_BATCH_LIMIT = 256;
    /**
     * Chunks waiting for renderBatch; cleared there, by clearBatch and by close.
     */
    private final ArrayList<FontChunk> chunks;
    /**
     * Font of the staged glyphs. flushChunk resets it to null, so null means no chunk is in
     * progress; draw calls compare against it to decide whether an earlier batch must be flushed
     * first.
     */
    private MsdfFont currentFont;
    /**
     * Effect settings shared by every glyph in the staged chunk, because the header holds only one
     * set. A call with different values forces a flush.
     */
    private float effectWidth;
    private int effectColor;
    private static final int CHUNK_CAPACITY = 256;
    private static final int[] PALETTE = new int[32];
    private static final String FORMAT_CODES = "0123456789abcdefkl" + "mnor";
    /**
     * Access-ordered LinkedHashMap used as an LRU cache of normalizeText results, shared by all
     * instances. Once a put makes it hold 257 entries, removeEldestEntry drops the least recently
     * read one.
     */
    private static final Map<String, String> strippedCache = new LinkedHashMap<String, String>(257, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> entry) {
            return this.size() > 256;
        }
    };
    /**
     * Filled in the static block; maps single code points to replacement code points during
     * normalizeText.
     */
    private static final Map<Integer, Integer> CODEPOINT_REMAP = new HashMap<>();
    private static final int LIGHTNING_CODEPOINT = "⚡".codePointAt(0);
    /**
     * One view per atlas texture, so each flush reuses a view instead of creating one;
     * getTextureView replaces closed entries.
     */
    private final Map<GpuTexture, GpuTextureView> textureViews = new HashMap<>();

    public MsdfFontRenderer() {
        this.pendingGlyphs = 0;
        this.currentFont = null;
        this.effectWidth = 0.0f;
        this.effectColor = 0;
        this.chunks = new ArrayList<>();
    }

    /**
     * Low 32 bits of a packFormat value, the ARGB color.
     */
    private static int unpackColor(long packed) {
        return (int)packed;
    }

    /**
     * packFormat sets the sign bit only for a recognized format code, so a negative long is the
     * found flag.
     */
    private static boolean isFormatFlag(long packed) {
        return packed < 0L;
    }

    /**
     * Shifts down bits 32-63 and masks off the sign bit, leaving the 31-bit skip length.
     */
    private static int unpackSkipLength(long packed) {
        return (int)(packed >>> 32) & 2147483647;
    }

    // Sign bit: a format code was found; bits 32-62: characters to skip; low 32 bits: color.
    private static long packFormat(int skipLength, int color, boolean isFormat) {
        // Example: skipLength 2, color 0xFF112233, isFormat true gives 0x80000002FF112233; the
        // mask stops a negative color from sign-extending into the skip bits.
        return ((long)color & 0xFFFFFFFFL) | (long)skipLength << 32 | (isFormat ? Long.MIN_VALUE : 0L);
    }

    @Override
    public int getRenderOrder() {
        // Fixed value reported through BatchManager.Batched.
        return 3;
    }

    // Drops lightning symbols and maps small-caps letters to plain ASCII.
    private String normalizeText(String text) {
        // A cache hit also refreshes the entry's LRU position, since the map is access ordered.
        String result = strippedCache.get(text);
        if (result != null) {
            return result;
        } else {
            // The builder is created only at the first code point that changes; until then nothing
            // is copied, and text with no changes is returned and cached as the same String
            // instance.
            StringBuilder builder = null;
            int index = 0;

            while(true) {
                while(true) {
                    int codePoint;
                    if (index >= text.length()) {
                        // Text with no replacements or removals caches itself as its own value.
                        result = builder != null ? builder.toString() : text;
                        strippedCache.put(text, result);
                        return result;
                    }

                    // Walks by code point, not by char, so surrogate pairs are read and advanced
                    // as one unit.
                    codePoint = text.codePointAt(index);
                    int charCount = Character.charCount(codePoint);
                    // Dropping a code point just means not appending it: the builder is started
                    // with the prefix before it and the character is skipped.
                    if (codePoint == LIGHTNING_CODEPOINT) {
                        if (builder == null) {
                            builder = new StringBuilder(text.substring(0, index));
                        }
                    } else {
                        Integer replacement = CODEPOINT_REMAP.get(codePoint);
                        if (replacement != null) {
                            if (builder == null) {
                                builder = new StringBuilder(text.substring(0, index));
                            }

                            builder.appendCodePoint(replacement);
                        } else if (builder != null) {
                            builder.appendCodePoint(codePoint);
                        }
                    }

                    index += charCount;
                }
            }
        }
    }

    private int getHalfScaledWidth() {
        class_310 client = class_310.method_1551();
        // Half of the reported size, rounded up (1921 gives 961); 960 is used when the client or
        // the object from method_22683 is null.
        return client != null && client.method_22683() != null ? (int)Math.ceil((double)client.method_22683().method_4489() / 2.0) : 960;
    }

    private int getHalfScaledHeight() {
        class_310 client = class_310.method_1551();
        // Same rule as the width, with 540 as the fallback.
        return client != null && client.method_22683() != null ? (int)Math.ceil((double)client.method_22683().method_4506() / 2.0) : 540;
    }

    public void drawText(MsdfFont font, String text, float x, float y, float size, int color) {
        // Convenience form with no effect and no rotation.
        this.drawTextRotated(font, text, x, y, size, color, 0.0f, 0, 0.0f);
    }

    public void drawTextRotated(MsdfFont font, String text, float x, float y, float size, int color, float effectWidth, int effectColor, float rotation) {
        // Nothing is drawn while method_1522 returns null; flushChunk applies the same check and
        // drops staged glyphs in that case.
        if (class_310.method_1551().method_1522() != null) {
            if (text != null && !text.isEmpty()) {
                text = TextFormat.preprocess(this.normalizeText(text));
                // The font must be loaded before getSize, getGlyph and the atlas values are read;
                // a font that still has no glyphs makes the call draw nothing.
                font.ensureLoaded();
                if (font.getGlyphCount() == 0) {
                    return;
                }

                this.ensureBuffers();
                // While batching, the renderer registers with BatchManager so that prepare and
                // renderBatch are called on it later.
                if (BatchManager.isBatching()) {
                    BatchManager.enqueue(this);
                }

                // A chunk header stores a single font and effect, so staged glyphs with other
                // settings must be cut into their own chunk before this call stages anything.
                if (this.currentFont != null && (this.currentFont != font || this.effectWidth != effectWidth || this.effectColor != effectColor)) {
                    this.flush();
                }

                this.currentFont = font;
                this.effectWidth = effectWidth;
                this.effectColor = effectColor;
                // Glyph metrics are in font units; for example, size 16 with a font size of 32
                // gives scale 0.5.
                float scale = size / font.getSize();
                float cursorX = x;
                float cursorY = y;
                float angle = (float)Math.toRadians((double)rotation);
                float pivotX = 0.0f;
                float pivotY = 0.0f;
                // Rotation pivots around the center of the text block.
                if (rotation != 0.0f) {
                    // Measured on the preprocessed text, in the same scaled units as x and y.
                    pivotX = x + this.measureWidth(font, text, size) / 2.0f;
                    pivotY = y + this.measureHeight(font, text, size) / 2.0f;
                }

                int currentColor = color;
                int index = 0;

                while(index < text.length()) {
                    // Color codes found in the text replace currentColor, and 'r' goes back to the
                    // color passed in; the returned skip length moves index past the whole code.
                    long format = this.readFormatCode(text, index, color, currentColor);
                    if (isFormatFlag(format)) {
                        currentColor = (int)format;
                        index += (int)(format >>> 32) & 2147483647;
                    } else {
                        int codePoint = text.codePointAt(index);
                        int charCount = Character.charCount(codePoint);
                        // Line feed: return to the starting x and move down one scaled line
                        // height.
                        if (codePoint == 10) {
                            cursorX = x;
                            cursorY += font.getLineHeight() * scale;
                            index += charCount;
                        } else {
                            Glyph glyph = font.getGlyph(codePoint);
                            // A code point with no glyph draws nothing but still takes the advance
                            // of '?' (code 63), or half the size when '?' is missing too, so
                            // layout matches measureMultilineWidth.
                            if (glyph == null) {
                                glyph = font.getGlyph(63);
                                if (glyph != null) {
                                    cursorX += glyph.advance * scale;
                                } else {
                                    cursorX += size * 0.5f;
                                }

                                index += charCount;
                            } else {
                                float glyphX = cursorX + glyph.offsetX * scale;
                                float glyphY = cursorY + glyph.offsetY * scale;
                                float glyphWidth = glyph.width * scale;
                                float glyphHeight = glyph.height * scale;
                                // Zero-size glyphs such as spaces only advance the cursor and use
                                // no staging slot.
                                if (glyph.width > 0.0f && glyph.height > 0.0f) {
                                    this.addGlyphQuad(glyphX, glyphY, glyphWidth, glyphHeight, glyph.u0, glyph.v0, glyph.u1, glyph.v1, currentColor, angle, pivotX, pivotY, scale);
                                    // The staging buffer holds exactly 256 records, so the chunk
                                    // is cut before a 257th could overflow it. flushChunk clears
                                    // currentFont, which is restored so later glyphs and later
                                    // calls still see this font as the active one.
                                    if (this.pendingGlyphs >= 256) {
                                        this.flush();
                                        this.currentFont = font;
                                    }
                                }

                                cursorX += glyph.advance * scale;
                                index += charCount;
                            }
                        }
                    }
                }

                // Outside a batch, flush also submits the chunks, so the text is drawn before this
                // method returns.
                if (!BatchManager.isBatching()) {
                    this.flush();
                }

            }
        }
    }

    /**
     * Same walk as drawTextRotated, except that the caller supplies the rotation pivot instead of
     * it being the center of the text block.
     */
    public void drawTextRotatedAround(MsdfFont font, String text, float x, float y, float size, int color, float effectWidth, int effectColor, float rotation, float pivotX, float pivotY) {
        if (class_310.method_1551().method_1522() != null) {
            if (text != null && !text.isEmpty()) {
                text = TextFormat.preprocess(this.normalizeText(text));
                font.ensureLoaded();
                if (font.getGlyphCount() == 0) {
                    return;
                }

                this.ensureBuffers();
                if (BatchManager.isBatching()) {
                    BatchManager.enqueue(this);
                }

                if (this.currentFont != null && (this.currentFont != font || this.effectWidth != effectWidth || this.effectColor != effectColor)) {
                    this.flush();
                }

                this.currentFont = font;
                this.effectWidth = effectWidth;
                this.effectColor = effectColor;
                float scale = size / font.getSize();
                float cursorX = x;
                float cursorY = y;
                float angle = (float)Math.toRadians((double)rotation);
                int currentColor = color;
                int index = 0;

                while(index < text.length()) {
                    long format = this.readFormatCode(text, index, color, currentColor);
                    if (isFormatFlag(format)) {
                        currentColor = unpackColor(format);
                        index += unpackSkipLength(format);
                    } else {
                        int codePoint = text.codePointAt(index);
                        int charCount = Character.charCount(codePoint);
                        if (codePoint == 10) {
                            cursorX = x;
                            cursorY += font.getLineHeight() * scale;
                            index += charCount;
                        } else {
                            Glyph glyph = font.getGlyph(codePoint);
                            if (glyph == null) {
                                glyph = font.getGlyph(63);
                                if (glyph != null) {
                                    cursorX += glyph.advance * scale;
                                } else {
                                    cursorX += size * 0.5f;
                                }

                                index += charCount;
                            } else {
                                float glyphX = cursorX + glyph.offsetX * scale;
                                float glyphY = cursorY + glyph.offsetY * scale;
                                float glyphWidth = glyph.width * scale;
                                float glyphHeight = glyph.height * scale;
                                if (glyph.width > 0.0f && glyph.height > 0.0f) {
                                    this.addGlyphQuad(glyphX, glyphY, glyphWidth, glyphHeight, glyph.u0, glyph.v0, glyph.u1, glyph.v1, currentColor, angle, pivotX, pivotY, scale);
                                }

                                cursorX += glyph.advance * scale;
                                // This check runs after every glyph, even one that staged no
                                // record, so it also catches a count that reached 256 on the
                                // previous glyph.
                                if (this.pendingGlyphs >= 256) {
                                    this.flush();
                                    this.currentFont = font;
                                }

                                index += charCount;
                            }
                        }
                    }
                }

                if (!BatchManager.isBatching()) {
                    this.flush();
                }

            }
        }
    }

    public void drawTextScrolled(MsdfFont font, String text, float x, float y, float size, float maxWidth, int color) {
        if (class_310.method_1551().method_1522() != null) {
            if (text != null && !text.isEmpty()) {
                // Text that fits is drawn normally. Otherwise only a window maxWidth wide at the
                // end of the text is shown, with a fade on its left edge.
                if (this.measureWidth(font, text, size) <= maxWidth) {
                    this.drawTextRotated(font, text, x, y, size, color, 0.0f, 0, 0.0f);
                } else {
                    // The text color's alpha is handled here and folded back in per glyph; a fully
                    // transparent color draws nothing.
                    int alpha = color >> 24 & 255;
                    if (alpha == 0) {
                        return;
                    }

                    int rgb = color & 16777215;
                    float fadeWidth = 40.0f;
                    text = TextFormat.preprocess(this.normalizeText(text));
                    font.ensureLoaded();
                    if (font.getGlyphCount() == 0) {
                        return;
                    }

                    this.ensureBuffers();
                    if (BatchManager.isBatching()) {
                        BatchManager.enqueue(this);
                    }

                    // This path always uses no effect, so staged glyphs that have an effect must
                    // be flushed first.
                    if (this.currentFont != null && (this.currentFont != font || this.effectWidth != 0.0f || this.effectColor != 0)) {
                        this.flush();
                    }

                    this.currentFont = font;
                    this.effectWidth = 0.0f;
                    this.effectColor = 0;
                    float scale = size / font.getSize();
                    // Example: text 150 wide with maxWidth 100 gives overflow 50, so leading
                    // glyphs are skipped until their advances add up to at least 50.
                    float overflow = this.measureWidth(font, text, size) - maxWidth;
                    float skippedWidth = 0.0f;
                    float drawnWidth = 0.0f;
                    int index = 0;

                    // Skips the leading overflow and fades in the first glyphs that are drawn.
                    while(index < text.length()) {
                        // Only the skip length is used here; format codes do not change the color
                        // in this method, and every glyph uses the rgb of color.
                        long format = this.readFormatCode(text, index, 0, 0);
                        if (isFormatFlag(format)) {
                            index += (int)(format >>> 32) & 2147483647;
                        } else {
                            int codePoint = text.codePointAt(index);
                            int charCount = Character.charCount(codePoint);
                            Glyph glyph = font.getGlyph(codePoint);
                            float advance;
                            if (glyph != null) {
                                advance = glyph.advance * scale;
                            } else {
                                Glyph fallback = font.getGlyph(63);
                                advance = fallback != null ? fallback.advance * scale : size * 0.5f;
                            }

                            if (skippedWidth < overflow) {
                                skippedWidth += advance;
                            } else {
                                // Stops before a glyph that would end past maxWidth, so the window
                                // never extends beyond it.
                                if (drawnWidth + advance > maxWidth) {
                                    break;
                                }

                                int glyphAlpha = alpha;
                                if (drawnWidth < fadeWidth) {
                                    // Linear fade over the first 40 units: with alpha 255, a glyph
                                    // at drawnWidth 20 gets 127; the first glyph, at 0, gets alpha
                                    // 0 and only advances.
                                    glyphAlpha = (int)((float)alpha * (drawnWidth / fadeWidth));
                                }

                                if (glyphAlpha > 0 && glyph != null && glyph.width > 0.0f && glyph.height > 0.0f) {
                                    this.addGlyphQuad(x + drawnWidth + glyph.offsetX * scale, y + glyph.offsetY * scale, glyph.width * scale, glyph.height * scale, glyph.u0, glyph.v0, glyph.u1, glyph.v1, glyphAlpha << 24 | rgb, 0.0f, 0.0f, 0.0f, scale);
                                    if (this.pendingGlyphs >= 256) {
                                        this.flush();
                                        this.currentFont = font;
                                    }
                                }

                                drawnWidth += advance;
                            }

                            index += charCount;
                        }
                    }

                    if (!BatchManager.isBatching()) {
                        this.flush();
                    }

                }
            }
        }
    }

    public void drawTextRightFade(MsdfFont font, String text, float rightX, float y, float size, float minX, int color) {
        if (class_310.method_1551().method_1522() != null) {
            if (text != null && !text.isEmpty()) {
                // The text ends at rightX. When its left end would fall left of minX, glyphs are
                // hidden up to minX and fade in just to its right.
                float textWidth = this.measureWidth(font, text, size);
                float startX = rightX - textWidth;
                if (startX >= minX) {
                    this.drawTextRotated(font, text, startX, y, size, color, 0.0f, 0, 0.0f);
                } else {
                    int alpha = color >> 24 & 255;
                    if (alpha == 0) {
                        return;
                    }

                    int rgb = color & 16777215;
                    // Fade width is 45% of the text width, capped at 32 and never below 1: a width
                    // of 50 gives 22.5, and a width of 1 gives 1 instead of 0.45.
                    float fadeWidth = Math.min(32.0f, textWidth * 0.45f);
                    if (fadeWidth < 1.0f) {
                        fadeWidth = 1.0f;
                    }

                    text = TextFormat.preprocess(this.normalizeText(text));
                    font.ensureLoaded();
                    if (font.getGlyphCount() == 0) {
                        return;
                    }

                    this.ensureBuffers();
                    if (BatchManager.isBatching()) {
                        BatchManager.enqueue(this);
                    }

                    if (this.currentFont != null && (this.currentFont != font || this.effectWidth != 0.0f || this.effectColor != 0)) {
                        this.flush();
                    }

                    this.currentFont = font;
                    this.effectWidth = 0.0f;
                    this.effectColor = 0;
                    float scale = size / font.getSize();
                    float advanceSum = 0.0f;
                    int index = 0;

                    // Glyphs left of minX are hidden; those just past it fade in.
                    while(index < text.length()) {
                        // Same as readFormatCode with zero colors; only the skip length is used,
                        // and every glyph uses the rgb of color.
                        long format = this.readFormatAt(text, index);
                        if (isFormatFlag(format)) {
                            index += unpackSkipLength(format);
                        } else {
                            int codePoint = text.codePointAt(index);
                            int charCount = Character.charCount(codePoint);
                            Glyph glyph = font.getGlyph(codePoint);
                            float advance;
                            if (glyph != null) {
                                advance = glyph.advance * scale;
                            } else {
                                Glyph fallback = font.getGlyph(63);
                                advance = fallback != null ? fallback.advance * scale : size * 0.5f;
                            }

                            float glyphX = startX + advanceSum;
                            float glyphEnd = glyphX + advance;
                            int glyphAlpha = alpha;
                            // A glyph ending at or left of minX is fully hidden.
                            if (glyphEnd <= minX) {
                                glyphAlpha = 0;
                            } else if (glyphX < minX + fadeWidth) {
                                // Fraction of the fade band the glyph's right edge has reached:
                                // with minX 10, fadeWidth 20 and a glyph ending at 20, fade is
                                // 0.5; the clamps keep it in 0 to 1.
                                float fade = (glyphEnd - minX) / fadeWidth;
                                if (fade < 0.0f) {
                                    fade = 0.0f;
                                }

                                if (fade > 1.0f) {
                                    fade = 1.0f;
                                }

                                glyphAlpha = (int)((float)alpha * fade);
                            }

                            if (glyphAlpha > 0 && glyph != null && glyph.width > 0.0f && glyph.height > 0.0f) {
                                this.addGlyphQuad(glyphX + glyph.offsetX * scale, y + glyph.offsetY * scale, glyph.width * scale, glyph.height * scale, glyph.u0, glyph.v0, glyph.u1, glyph.v1, glyphAlpha << 24 | rgb, 0.0f, 0.0f, 0.0f, scale);
                                if (this.pendingGlyphs >= 256) {
                                    this.flush();
                                    this.currentFont = font;
                                }
                            }

                            advanceSum += advance;
                            index += charCount;
                        }
                    }

                    if (!BatchManager.isBatching()) {
                        this.flush();
                    }

                }
            }
        }
    }

    public void drawTextEndFade(MsdfFont font, String text, float x, float y, float size, float maxWidth, int color) {
        if (class_310.method_1551().method_1522() != null) {
            if (text != null && !text.isEmpty()) {
                // Text that fits is drawn normally. Otherwise it is cut at maxWidth, and glyphs
                // fade out toward the cut.
                if (this.measureWidth(font, text, size) <= maxWidth) {
                    this.drawTextRotated(font, text, x, y, size, color, 0.0f, 0, 0.0f);
                } else {
                    int alpha = color >> 24 & 255;
                    if (alpha == 0) {
                        return;
                    }

                    int rgb = color & 16777215;
                    // The fade covers the last 40 units of the visible width.
                    float fadeStart = maxWidth - 40.0f;
                    text = TextFormat.preprocess(this.normalizeText(text));
                    font.ensureLoaded();
                    if (font.getGlyphCount() == 0) {
                        return;
                    }

                    this.ensureBuffers();
                    if (BatchManager.isBatching()) {
                        BatchManager.enqueue(this);
                    }

                    if (this.currentFont != null && (this.currentFont != font || this.effectWidth != 0.0f || this.effectColor != 0)) {
                        this.flush();
                    }

                    this.currentFont = font;
                    this.effectWidth = 0.0f;
                    this.effectColor = 0;
                    float scale = size / font.getSize();
                    float drawnWidth = 0.0f;
                    int index = 0;

                    // Glyphs fade out over the last 40 units before maxWidth.
                    while(index < text.length()) {
                        long format = this.readFormatCode(text, index, 0, 0);
                        if (isFormatFlag(format)) {
                            index += (int)(format >>> 32) & 2147483647;
                        } else {
                            int codePoint = text.codePointAt(index);
                            int charCount = Character.charCount(codePoint);
                            Glyph glyph = font.getGlyph(codePoint);
                            float advance;
                            if (glyph != null) {
                                advance = glyph.advance * scale;
                            } else {
                                Glyph fallback = font.getGlyph(63);
                                advance = fallback != null ? fallback.advance * scale : size * 0.5f;
                            }

                            // The first glyph that would reach past maxWidth ends the loop, and
                            // nothing after it is drawn.
                            if (drawnWidth + advance > maxWidth) {
                                break;
                            }

                            int glyphAlpha = alpha;
                            if (drawnWidth > fadeStart) {
                                // Example: maxWidth 100 gives fadeStart 60; a glyph at drawnWidth
                                // 80 keeps 1 - 20/40 = 0.5 of its alpha, which is 127 out of 255.
                                glyphAlpha = (int)((float)alpha * (1.0f - (drawnWidth - fadeStart) / (maxWidth - fadeStart)));
                            }

                            if (glyphAlpha > 0 && glyph != null && glyph.width > 0.0f && glyph.height > 0.0f) {
                                this.addGlyphQuad(x + drawnWidth + glyph.offsetX * scale, y + glyph.offsetY * scale, glyph.width * scale, glyph.height * scale, glyph.u0, glyph.v0, glyph.u1, glyph.v1, glyphAlpha << 24 | rgb, 0.0f, 0.0f, 0.0f, scale);
                                if (this.pendingGlyphs >= 256) {
                                    this.flush();
                                    this.currentFont = font;
                                }
                            }

                            drawnWidth += advance;
                            index += charCount;
                        }
                    }

                    if (!BatchManager.isBatching()) {
                        this.flush();
                    }

                }
            }
        }
    }

    /**
     * Returns the width of the widest line in scaled units. The cache stores unscaled font units,
     * so one entry serves every size: a cached 40 with size 16 and font size 32 returns 20.
     */
    public float measureWidth(MsdfFont font, String text, float size) {
        font.ensureLoaded();
        float scale = size / font.getSize();
        String normalized = this.normalizeText(text);
        Float cached = font.widthCache.get(normalized);
        if (cached != null) {
            return cached * scale;
        } else {
            String stripped = TextFormat.stripFormatting(normalized);
            // Strings that differ only in formatting share the width cached under their stripped
            // form; when nothing was stripped, the lookup above already missed.
            Float width = stripped.equals(normalized) ? null : font.widthCache.get(stripped);
            if (width == null) {
                width = this.measureMultilineWidth(font, stripped);
                font.widthCache.put(stripped, width);
            }

            // Cached under both keys, so the next call with the same text hits on its first
            // lookup.
            font.widthCache.put(normalized, width);
            return width * scale;
        }
    }

    // Widest line in font units.
    private float measureMultilineWidth(MsdfFont font, String text) {
        float lineWidth = 0.0f;
        float maxWidth = 0.0f;
        int index = 0;

        while(true) {
            while(true) {
                if (index >= text.length()) {
                    // The last line has no trailing line feed, so it is compared with the widest
                    // line at the end. Example: "ab\nabc" with every advance 10 gives max(20, 30)
                    // = 30.
                    return Math.max(maxWidth, lineWidth);
                }

                long format;
                // Format codes add no width; any that stripFormatting left in are skipped here as
                // well.
                if (isFormatFlag(format = this.readFormatAt(text, index))) {
                    index += unpackSkipLength(format);
                } else {
                    int codePoint = text.codePointAt(index);
                    int charCount = Character.charCount(codePoint);
                    if (codePoint == 10) {
                        maxWidth = Math.max(maxWidth, lineWidth);
                        lineWidth = 0.0f;
                        index += charCount;
                    } else {
                        Glyph glyph = font.getGlyph(codePoint);
                        if (glyph != null) {
                            lineWidth += glyph.advance;
                        } else {
                            Glyph fallback = font.getGlyph(63);
                            if (fallback != null) {
                                lineWidth += fallback.advance;
                            } else {
                                // Same fallback as the draw methods, but in font units: getSize()
                                // * 0.5 is half the size after scaling.
                                lineWidth += font.getSize() * 0.5f;
                            }
                        }

                        index += charCount;
                    }
                }
            }
        }
    }

    private long readFormatAt(String text, int index) {
        return this.readFormatCode(text, index, 0, 0);
    }

    // Reads a color tag, a '§'/'&' hex color ("#rrggbb") or a legacy format code at the given index.
    private long readFormatCode(String text, int index, int baseColor, int currentColor) {
        TextFormat.ColorTag tag;
        if ((tag = TextFormat.parseColorTag(text, index, baseColor)) != null) {
            // TextFormat.parseColorTag is tried first and decides the length and color of its own
            // tags.
            return packFormat(tag.length(), tag.color(), true);
        } else {
            int codePoint = text.codePointAt(index);
            int charCount = Character.charCount(codePoint);
            // Codes 167 and 38 are '§' and '&', the two characters that can start a color or
            // format code.
            if (codePoint == 167 || codePoint == 38) {
                if (index + charCount < text.length()) {
                    int code = text.codePointAt(index + charCount);
                    // Code 35 is '#'. The test requires six more characters after it; the skip of
                    // charCount + 7 covers the marker, '#' and six hex digits, and the parsed
                    // value is forced fully opaque.
                    if (code == 35 && index + charCount + 6 < text.length()) {
                        try {
                            // A failed parse is ignored, and the code falls through to the lookup
                            // below, where '#' is not in FORMAT_CODES, so the marker is then
                            // treated as text.
                            return packFormat(charCount + 7, 0xFF000000 | Integer.parseInt(text.substring(index + charCount + 1, index + charCount + 7), 16), true);
                        } catch (Exception e) {
                        }
                    }

                    // Letters match in either case; the code point is narrowed to a char for the
                    // lookup.
                    int codeIndex = FORMAT_CODES.indexOf(Character.toLowerCase((char)code));
                    if (codeIndex >= 0) {
                        // Colors come from the palette, 'r' resets to the base color, styles keep the current one.
                        int color = codeIndex < 16 ? PALETTE[codeIndex] : (codeIndex == 21 ? baseColor : currentColor);
                        return packFormat(charCount + Character.charCount(code), color, true);
                    }
                }
            }

            return packFormat(0, currentColor, false);
        }
    }

    /**
     * Counts line feeds; text without any, including empty text, is one line tall.
     */
    public float measureHeight(MsdfFont font, String text, float size) {
        font.ensureLoaded();
        float scale = size / font.getSize();
        int lines = 1;

        for(int index = 0; index < text.length(); ++index) {
            if (text.charAt(index) == '\n') {
                ++lines;
            }
        }

        return (float)lines * font.getLineHeight() * scale;
    }

    /**
     * Writes one 16-float (64-byte) record: position, size, atlas UV corners, color as RGBA floats
     * in 0 to 1, rotation angle in radians, pivot and scale. Callers must stop at 256 records per
     * chunk, because a 257th would overflow the 16448-byte staging buffer.
     */
    private void addGlyphQuad(float x, float y, float width, float height, float u0, float v0, float u1, float v1, int color, float angle, float pivotX, float pivotY, float scale) {
        // The first glyph of a chunk rewinds the staging buffer and leaves bytes 0-63 for the
        // header that flushChunk fills in.
        if (this.pendingGlyphs == 0) {
            this.uniformStaging.clear();
            this.uniformStaging.position(64);
        }

        this.uniformStaging.putFloat(x);
        this.uniformStaging.putFloat(y);
        this.uniformStaging.putFloat(width);
        this.uniformStaging.putFloat(height);
        this.uniformStaging.putFloat(u0);
        this.uniformStaging.putFloat(v0);
        this.uniformStaging.putFloat(u1);
        this.uniformStaging.putFloat(v1);
        // Example: 0x80FF0000 becomes red 1.0, green 0, blue 0, alpha about 0.5.
        float alpha = (float)(color >> 24 & 255) / 255.0f;
        float red = (float)(color >> 16 & 255) / 255.0f;
        float green = (float)(color >> 8 & 255) / 255.0f;
        float blue = (float)(color & 255) / 255.0f;
        this.uniformStaging.putFloat(red);
        this.uniformStaging.putFloat(green);
        this.uniformStaging.putFloat(blue);
        this.uniformStaging.putFloat(alpha);
        this.uniformStaging.putFloat(angle);
        this.uniformStaging.putFloat(pivotX);
        this.uniformStaging.putFloat(pivotY);
        this.uniformStaging.putFloat(scale);
        ++this.pendingGlyphs;
    }

    /**
     * Cuts any staged glyphs into a chunk. Outside batching it also submits the queued chunks at
     * once; while batching, BatchManager decides when to draw.
     */
    public void flush() {
        this.flushChunk();
        if (!BatchManager.isBatching() && !this.chunks.isEmpty()) {
            BatchManager.submit(this, false);
        }

    }

    /**
     * Each failure path drops the staged glyphs and clears currentFont, so a failed chunk is
     * discarded rather than carried into the next draw.
     */
    private void flushChunk() {
        if (this.pendingGlyphs != 0 && this.currentFont != null) {
            class_310 client = class_310.method_1551();
            if (client.method_1522() == null) {
                this.pendingGlyphs = 0;
                this.currentFont = null;
            } else {
                // Looks up the atlas for the font's getAtlasTexture() through the object from
                // method_1531; no atlas means the glyphs cannot be drawn.
                class_1044 atlas = client.method_1531().method_4619(this.currentFont.getAtlasTexture());
                if (atlas == null) {
                    this.pendingGlyphs = 0;
                    this.currentFont = null;
                } else {
                    GpuTexture gpuTexture;
                    try {
                        gpuTexture = atlas.method_68004();
                    } catch (Exception e) {
                        this.pendingGlyphs = 0;
                        this.currentFont = null;
                        return;
                    }

                    // Leave room in the uniform buffer ring before the chunk list outgrows it.
                    if (this.chunks.size() >= 31) {
                        BatchManager.submit(this, false);
                    }

                    int glyphCount = this.pendingGlyphs;
                    // The end position marks how many bytes to upload: 64 header bytes plus 64 per
                    // glyph.
                    int end = this.uniformStaging.position();
                    // 64-byte header in front of the glyph instances.
                    this.uniformStaging.position(0);
                    // Header: half-size values, the 2.0 range, effect width and effect color as
                    // RGBA floats, then atlas width, atlas height, pixel range, font size, glyph
                    // count and three zero ints for padding, 64 bytes in all.
                    this.uniformStaging.putFloat((float)this.getHalfScaledWidth());
                    this.uniformStaging.putFloat((float)this.getHalfScaledHeight());
                    this.uniformStaging.putFloat(2.0f);
                    this.uniformStaging.putFloat(this.effectWidth);
                    this.uniformStaging.putFloat((float)(this.effectColor >> 16 & 255) / 255.0f);
                    this.uniformStaging.putFloat((float)(this.effectColor >> 8 & 255) / 255.0f);
                    this.uniformStaging.putFloat((float)(this.effectColor & 255) / 255.0f);
                    this.uniformStaging.putFloat((float)(this.effectColor >> 24 & 255) / 255.0f);
                    this.uniformStaging.putFloat(this.currentFont.getAtlasWidth());
                    this.uniformStaging.putFloat(this.currentFont.getAtlasHeight());
                    this.uniformStaging.putFloat(this.currentFont.getPixelRange());
                    this.uniformStaging.putFloat(this.currentFont.getSize());
                    this.uniformStaging.putInt(glyphCount);
                    this.uniformStaging.putInt(0);
                    this.uniformStaging.putInt(0);
                    this.uniformStaging.putInt(0);
                    // Position 0 and limit end make remaining() equal the used bytes, so only
                    // those bytes are written into a slice of that length.
                    this.uniformStaging.position(0);
                    this.uniformStaging.limit(end);
                    GpuBuffer buffer = this.nextUniformBuffer();
                    RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(0L, (long)this.uniformStaging.remaining()), this.uniformStaging);
                    // Restores the full limit once the upload has consumed the buffer's contents.
                    this.uniformStaging.limit(this.uniformStaging.capacity());
                    this.chunks.add(new FontChunk(buffer, this.getTextureView(gpuTexture), glyphCount));
                    this.pendingGlyphs = 0;
                    this.currentFont = null;
                }
            }
        } else {
            this.pendingGlyphs = 0;
            this.currentFont = null;
        }
    }

    @Override
    public void renderBatch(RenderPass pass) {
        // Sets the pipeline and dummy vertex buffer once, then binds each chunk's atlas view and
        // uniform buffer and draws six vertices per glyph.
        if (!this.chunks.isEmpty()) {
            class_12137 sampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
            pass.setPipeline(PIPELINE);
            pass.setVertexBuffer(0, this.dummyVertexBuffer);
            Iterator<FontChunk> iterator = this.chunks.iterator();

            while(true) {
                FontChunk chunk;
                do {
                    if (!iterator.hasNext()) {
                        this.chunks.clear();
                        return;
                    }

                    chunk = iterator.next();
                } while(chunk.view().isClosed());

                pass.bindTexture("Sampler0", chunk.view(), sampler);
                pass.setUniform("FontData", chunk.buffer());
                pass.draw(0, chunk.count() * 6);
            }
        }
    }

    @Override
    public void clearBatch() {
        // Drops queued chunks without drawing them; staged glyphs that are not yet in a chunk
        // stay.
        this.chunks.clear();
    }

    @Override
    public void prepare(CommandEncoder encoder) {
        // Turns any glyphs still staged into a chunk before renderBatch runs; it does not submit.
        this.flushChunk();
    }

    /**
     * Creates each ring slot on first use and advances the index modulo 32, so after slot 31 the
     * next call returns slot 0 again.
     */
    private GpuBuffer nextUniformBuffer() {
        GpuBuffer buffer = this.uniformBuffers[this.bufferIndex];
        if (buffer == null) {
            int index = this.bufferIndex;
            buffer = RenderSystem.getDevice().createBuffer(() -> {
                return "client:font_uniform_" + index;
            }, 136, (long)UNIFORM_BUFFER_SIZE);
            this.uniformBuffers[this.bufferIndex] = buffer;
        }

        this.bufferIndex = (this.bufferIndex + 1) % UNIFORM_BUFFER_COUNT;
        return buffer;
    }

    /**
     * Runs once until close resets initialized. It allocates the 16448-byte staging buffer and the
     * four-byte dummy vertex buffer; the temporary upload source is freed right after the buffer
     * is created.
     */
    private void ensureBuffers() {
        if (!this.initialized) {
            this.uniformStaging = MemoryUtil.memAlloc(UNIFORM_BUFFER_SIZE);
            ByteBuffer data = MemoryUtil.memAlloc(4);
            data.putInt(0);
            data.flip();
            this.dummyVertexBuffer = RenderSystem.getDevice().createBuffer(() -> {
                return "client:font_dummy_vertex";
            }, 32, data);
            MemoryUtil.memFree(data);
            this.uniformBuffers = new GpuBuffer[UNIFORM_BUFFER_COUNT];
            this.initialized = true;
        }
    }

    /**
     * On a miss or a closed view, every entry whose texture or view is closed is removed first,
     * and a view still open is closed before its entry goes, so dead entries do not pile up in the
     * map.
     */
    private GpuTextureView getTextureView(GpuTexture texture) {
        GpuTextureView view = this.textureViews.get(texture);
        if (view == null || view.isClosed()) {
            this.textureViews.entrySet().removeIf((entry) -> {
                if (!entry.getKey().isClosed() && !entry.getValue().isClosed()) {
                    return false;
                } else {
                    if (!entry.getValue().isClosed()) {
                        entry.getValue().close();
                    }

                    return true;
                }
            });
            view = RenderSystem.getDevice().createTextureView(texture);
            this.textureViews.put(texture, view);
        }

        return view;
    }

    /**
     * Releases the views, uniform buffers, dummy vertex buffer and native staging memory, and
     * resets state, so the next draw reallocates through ensureBuffers. Queued chunks are
     * discarded without being drawn.
     */
    public void close() {
        this.pendingGlyphs = 0;
        this.currentFont = null;
        this.clearBatch();
        Iterator<GpuTextureView> iterator = this.textureViews.values().iterator();

        while(iterator.hasNext()) {
            GpuTextureView view = iterator.next();
            if (!view.isClosed()) {
                view.close();
            }
        }

        this.textureViews.clear();
        if (this.uniformBuffers != null) {
            GpuBuffer[] buffers = this.uniformBuffers;
            int count = buffers.length;

            for(int index = 0; index < count; ++index) {
                GpuBuffer buffer;
                if ((buffer = buffers[index]) != null) {
                    buffer.close();
                }
            }

            this.uniformBuffers = null;
        }

        this.bufferIndex = 0;
        if (this.dummyVertexBuffer != null) {
            this.dummyVertexBuffer.close();
            this.dummyVertexBuffer = null;
        }

        if (this.uniformStaging != null) {
            MemoryUtil.memFree(this.uniformStaging);
            this.uniformStaging = null;
        }

        this.initialized = false;
    }

    static {
        // Legacy 16-color palette; the upper half holds the same colors with a shadow alpha.
        int colorIndex;
        // Bits 0-2 of the index add 170 to blue, green and red, and bit 3 adds 85 to all three.
        // Example: index 12 (binary 1100) gives red 255, green 85, blue 85, which is 0xFFFF5555.
        for(colorIndex = 0; colorIndex < 16; ++colorIndex) {
            int brightness = (colorIndex >> 3 & 1) * 85;
            int red = (colorIndex >> 2 & 1) * 170 + brightness;
            int green = (colorIndex >> 1 & 1) * 170 + brightness;
            int blue = (colorIndex & 1) * 170 + brightness;
            // Index 6 is raised by 85 in red after the formula: 170 + 85 = 255, giving 0xFFFFAA00.
            if (colorIndex == 6) {
                red += 85;
            }

            PALETTE[colorIndex] = -16777216 | red << 16 | green << 8 | blue;
            PALETTE[colorIndex + 16] = (red & 16579836) >> 2 << 24 | red << 16 | green << 8 | blue;
        }

        // Small-caps letters to their ASCII lowercase counterparts.
        CODEPOINT_REMAP.put(7424, 97);
        CODEPOINT_REMAP.put(665, 98);
        CODEPOINT_REMAP.put(7428, 99);
        CODEPOINT_REMAP.put(7429, 100);
        CODEPOINT_REMAP.put(7431, 101);
        CODEPOINT_REMAP.put(1171, 102);
        CODEPOINT_REMAP.put(610, 103);
        CODEPOINT_REMAP.put(668, 104);
        CODEPOINT_REMAP.put(618, 105);
        CODEPOINT_REMAP.put(7434, 106);
        CODEPOINT_REMAP.put(7435, 107);
        CODEPOINT_REMAP.put(671, 108);
        CODEPOINT_REMAP.put(7437, 109);
        CODEPOINT_REMAP.put(628, 110);
        CODEPOINT_REMAP.put(7439, 111);
        CODEPOINT_REMAP.put(7448, 112);
        CODEPOINT_REMAP.put(491, 113);
        CODEPOINT_REMAP.put(640, 114);
        CODEPOINT_REMAP.put(7451, 116);
        CODEPOINT_REMAP.put(7452, 117);
        CODEPOINT_REMAP.put(7456, 118);
        CODEPOINT_REMAP.put(7457, 119);
        CODEPOINT_REMAP.put(655, 121);
        CODEPOINT_REMAP.put(7458, 122);
    }

    /**
     * One queued draw: the uniform buffer holding the header and glyph records, the atlas view to
     * sample, and the glyph count that sets the vertex count.
     */
    private static record FontChunk(GpuBuffer buffer, GpuTextureView view, int count) {
        private FontChunk(GpuBuffer buffer, GpuTextureView view, int count) {
            this.buffer = buffer;
            this.view = view;
            this.count = count;
        }

        public GpuBuffer buffer() {
            return this.buffer;
        }

        public GpuTextureView view() {
            return this.view;
        }

        public int count() {
            return this.count;
        }
    }
}
