package app.hud;

import BelriVik.Render.Font.FontData;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Реализация bitmap-шрифта, собранная по JSON-дескриптору (глифы, атлас, метрики)
 * и текстуре. Поддерживает кернинг, градиентную заливку, обрезку с многоточием и
 * измерение ширины/высоты отрисовываемого текста.
 */
@Environment(EnvType.CLIENT)
public final class BitmapFont {

    /**
     * When the cache reaches this size it is cleared completely, not trimmed entry by entry.
     */
    private static final int LAYOUT_CACHE_SIZE = 512;   /** Лимит размера кеша макета. */

    /**
     * Кешированная раскладка одной строки: массивы глифов со смещениями,
     * их индексы в исходной строке и метрики.
     * Используется, чтобы не пересчитывать ширину при повторных запросах
     * одной и той же строки.
     */
    private record Layout(GlyphQuad[] glyphs, float[] offsets, int[] charIndex, float width, float inkTop, float inkBottom) {
        /**
         * glyphs, offsets and charIndex have equal lengths and cover only characters the font has
         * a glyph for. Offsets and width are in size-1 units, and charIndex points back into the
         * source string.
         */
        float getWidth() { return this.width; }
        GlyphQuad[] getGlyphs() { return this.glyphs; }
        float[] getOffsets() { return this.offsets; }
        float getInkTop() { return this.inkTop; }
        float getInkBottom() { return this.inkBottom; }
        int[] getCharIndex() { return this.charIndex; }
    }

    /**
     * Размер таблиц прямого лукапа: {@code glyphTable} и кернинг-таблицы
     * покрывают кодпоинты до 0x500 (латиница и кириллица), {@code extraGlyphs} —
     * карта для остальных символов.
     */
    private static final int FAST_GLYPH_COUNT = 1280;

    private final class_1044 texture;
    private final FontData.AtlasData atlas;
    private final int[] kerningRowIndex;
    private final String fontName;
    private final GlyphQuad[] glyphTable = new GlyphQuad[FAST_GLYPH_COUNT];
    private final FontData.MetricsData metrics;
    private final int[][] kerningChars;
    private final boolean hasKerning;
    private final float[][] kerningAdvances;
    private final Map<Integer, GlyphQuad> extraGlyphs;
    private final Map<Integer, Map<Integer, Float>> kerning;

    private final Map<String, Layout> layoutCache = new HashMap<>();

    private final TextEllipsis.Tail tailProvider = this::measureEllipsis;   /** Поставщик ширины хвоста многоточия при измерении усечения. */

    /**
     * This is compared by reference, so only the same String instance hits the fast path. An equal
     * but distinct string goes to the map.
     */
    private String lastText;   /** Последняя переданная строка (для кеширования через {@code ==}). */

    private Layout lastLayout;   /** Последний вычисленный макет. */

    /**
     * Set by draw to its yCenter argument. gradientColor picks the palette entry from the distance
     * to this value.
     */
    private float gradientOrigin = 0f;   /** X-координата, в которой начинается первый глиф — точка отсчёта градиента. */

    /** Внутренний конструктор — собирает атлас, кернинг и таблицу быстрого лукапа. */
    private BitmapFont(String fontName, class_1044 texture, FontData.AtlasData atlas,
                       FontData.MetricsData metrics,
                       Map<Integer, GlyphQuad> extraGlyphs, Map<Integer, Map<Integer, Float>> kerning) {
        this.fontName = fontName;
        this.texture = texture;
        this.atlas = atlas;
        this.metrics = metrics;
        this.extraGlyphs = extraGlyphs;
        this.kerning = kerning;
        // Without kerning pairs, layout skips kerning lookups entirely.
        this.hasKerning = !kerning.isEmpty();

        this.kerningRowIndex = new int[FAST_GLYPH_COUNT];
        // -1 marks left codes that have no kerning row.
        Arrays.fill(this.kerningRowIndex, -1);
        List<int[]> rowChars = new ArrayList<>();
        List<float[]> rowAdvances = new ArrayList<>();
        for (var entry : kerning.entrySet()) {
            Integer left = entry.getKey();
            // Left codes outside the table are skipped here and are found later through the
            // kerning map in getKerning.
            if (left == null || left < 0 || left >= FAST_GLYPH_COUNT) {
                continue;
            }
            Map<Integer, Float> row = entry.getValue();
            int[] chars = new int[row.size()];
            float[] advances = new float[row.size()];
            int index = 0;
            for (var kerningEntry : row.entrySet()) {
                chars[index] = kerningEntry.getKey();
                advances[index] = kerningEntry.getValue();
                index++;
            }
            // A row index is the position of that row in rowChars and rowAdvances, so the two
            // lists must stay in step.
            this.kerningRowIndex[left] = rowChars.size();
            rowChars.add(chars);
            rowAdvances.add(advances);
        }
        this.kerningChars = rowChars.toArray(new int[0][]);
        this.kerningAdvances = rowAdvances.toArray(new float[0][]);

        // Low codes are copied into the table. extraGlyphs still keeps every glyph, and getGlyph
        // uses it for codes from 0x500 up.
        extraGlyphs.forEach((code, glyph) -> {
            if (code != null && code >= 0 && code < FAST_GLYPH_COUNT) {
                this.glyphTable[code] = glyph;
            }
        });
    }

    /** Кернинг через кеш: для малых кодов — таблица, для больших — HashMap. */
    private float getKerning(int leftCode, int rightCode) {
        // layout passes -1 before the first glyph, so the first glyph gets no kerning.
        if (leftCode < 0) {
            return 0f;
        }
        if (leftCode < FAST_GLYPH_COUNT) {
            int row = this.kerningRowIndex[leftCode];
            if (row < 0) {
                return 0f;
            }
            int[] rightChars = this.kerningChars[row];
            // This is a linear scan, with cost proportional to the number of pairs for this left
            // character.
            for (int i = 0; i < rightChars.length; ++i) {
                if (rightChars[i] == rightCode) {
                    return this.kerningAdvances[row][i];
                }
            }
            return 0f;
        }
        Map<Integer, Float> row = this.kerning.get(leftCode);
        return row == null ? 0f : row.getOrDefault(rightCode, 0f);
    }

    /**
     * Рисует строку отдельными GlyphQuad. Поддерживает gradient-fill через
     * {@code Client.instance.getGradientText()} и опциональную прозрачность.
     */
    public final void draw(Matrix4f positionMatrix, class_4588 consumer,
                           String text, float size, float xOffset, float lineHeight,
                           float yCenter, float depth, float bias, int color,
                           boolean gradientFill, boolean fadeByX, double baseX) {
        this.gradientOrigin = yCenter;
        Layout layout = this.layout(text);
        GlyphQuad[] glyphs = layout.getGlyphs();
        float[] offsets = layout.getOffsets();

        for (int index = 0; index < glyphs.length; ++index) {
            // Example: offsets 0 and 0.5, size 10, xOffset 1, lineHeight 0, yCenter 100 place the
            // glyphs at x 100 and 106.
            float glyphX = yCenter + offsets[index] * size + index * (xOffset + lineHeight);
            int renderColor = gradientFill
                    ? this.gradientColor(glyphX, fadeByX, baseX)
                    : color;
            glyphs[index].drawQuad(positionMatrix, consumer, size, glyphX, depth, bias, renderColor);
        }
    }

    /** Доступ к атласу (диапазон дистанций, размер). */
    public final FontData.AtlasData getAtlas() {
        return this.atlas;
    }

    /** Цвет градиента для глифа — палитра берётся из Main. */
    private int gradientColor(float glyphX, boolean fadeByX, double baseX) {
        int[] palette = Client.instance.getGradientText().getGradientColors();
        // The distance from gradientOrigin is multiplied by 3 and truncated, so a glyph 10 units
        // right of it reads entry 30. The palette must be longer than three times the widest span
        // drawn.
        int index = (int) ((glyphX - this.gradientOrigin) * 3.0f);
        int color = palette[index];
        if (!fadeByX) {
            // Without fadeByX, alpha is forced to full and the palette's own alpha is ignored.
            return color | 0xFF000000;
        }
        // baseX is an opacity fraction: 1.0 gives alpha 255, and larger values are capped at 255.
        double opacity = baseX * 255.0;
        if (opacity > 255.0) {
            opacity = 255.0;
        }
        return (color & 0x00FFFFFF) | ((int) opacity << 24);
    }

    /** Размер (ширина) текста в указанном масштабе. */
    public final float getStringWidth(String text, float size) {
        return getWidth(text, size);
    }

    public final float getWidth(String text, float size) {
        // An empty string returns 0 without creating a cache entry.
        if (text.isEmpty()) {
            return 0f;
        }
        return this.layout(text).getWidth() * size;
    }

    /** Имя шрифта. */
    public final String getFontName() {
        return this.fontName;
    }

    /**
     * Смещение базовой линии шрифта относительно верхней границы геометрии
     * строки (с поправкой на половину диапазона атласа), в указанном масштабе.
     * Не меньше нуля.
     */
    public final float getBaselineOffset(String text, float scale) {
        if (text == null || text.isEmpty()) {
            return 0f;
        }
        Layout layout = this.layout(text);
        if (layout.getGlyphs().length == 0) {
            return 0f;
        }
        // This is half the atlas range converted to size-1 units. A zero atlas size gives 0 rather
        // than dividing by zero.
        float range = (this.atlas.size() > 0f) ? (this.atlas.range() / 2f / this.atlas.size()) : 0f;
        float inkCentre = layout.getInkTop() - range;
        float baselineOffset = this.metrics.baselineHeight() - inkCentre;
        return Math.max(0f, baselineOffset * scale);
    }

    /** Высота геометрии текста по крайним границам глифов за вычетом диапазона атласа. */
    public final float getHeight(String text, float size) {
        if (text == null || text.isEmpty()) {
            return 0f;
        }
        Layout layout = this.layout(text);
        if (layout.getGlyphs().length == 0) {
            return 0f;
        }
        // Unlike getBaselineOffset, the full atlas range is subtracted here.
        float range = (this.atlas.size() > 0f) ? (this.atlas.range() / this.atlas.size()) : 0f;
        float geometryHeight = layout.getInkTop() - layout.getInkBottom() - range;
        return Math.max(0f, geometryHeight * size);
    }

    /**
     * Обрезает текст, чтобы он вписывался в доступную ширину, добавляя в конец
     * многоточие. Использует кеш макета, чтобы не пересчитывать ширину строки.
     */
    public final String trimText(String text, float size, float availableWidth) {
        if (text == null || text.isEmpty()) {
            // Null becomes "", and an empty string is returned unchanged.
            return text == null ? "" : text;
        }
        Layout layout = this.layout(text);
        return TextEllipsis.ellipsize(text, size, availableWidth,
                layout.getGlyphs(), layout.getOffsets(), layout.getCharIndex(),
                layout.getWidth(), this.tailProvider);
    }

    /** Measures the ellipsis tail starting after {@code lastChar} so kerning of the first dot is honoured. */
    private float measureEllipsis(int lastChar) {
        float width = 0f;
        int prevChar = lastChar;
        // The tail is three dots. If the font has no '.' glyph, its width is 0.
        for (int i = 0; i < 3; ++i) {
            GlyphQuad glyph = this.getGlyph('.');
            if (glyph != null) {
                if (this.hasKerning) {
                    // The first dot is kerned against the last kept character, and the next dots
                    // against a dot.
                    width += this.getKerning(prevChar, '.');
                }
                width += glyph.getScaledAdvance(1f);
                prevChar = '.';
            }
        }
        return width;
    }

    /** Быстрый лукап глифа: массив для <0x500, Map — иначе. */
    private GlyphQuad getGlyph(char ch) {
        // Codes below 0x500 always fall inside the 1280-entry table.
        return ch < 0x500 ? this.glyphTable[ch] : this.extraGlyphs.get((int) ch);
    }

    /** Возвращает кешированный (или только что вычисленный) макет строки. */
    private Layout layout(String text) {
        // This check is a cheap hit when the same String object is drawn every frame.
        if (text == this.lastText) {
            return this.lastLayout;
        }
        Layout cached = this.layoutCache.get(text);
        if (cached != null) {
            this.lastText = text;
            this.lastLayout = cached;
            return cached;
        }

        GlyphQuad[] glyphs = new GlyphQuad[text.length()];
        float[] offsets = new float[text.length()];
        int[] charIndex = new int[text.length()];
        int filled = 0;
        int lastChar = -1;
        float cursorX = 0f;
        // With no glyphs these stay infinite, so callers check the glyph count before using the
        // ink bounds.
        float inkTop = Float.NEGATIVE_INFINITY;
        float inkBottom = Float.POSITIVE_INFINITY;

        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            GlyphQuad glyph = this.getGlyph(ch);
            // Characters without a glyph are skipped with no advance. lastChar keeps the previous
            // drawn character, so kerning is applied across the gap.
            if (glyph == null) {
                continue;
            }
            if (this.hasKerning) {
                cursorX += this.getKerning(lastChar, ch);
            }
            glyphs[filled] = glyph;
            offsets[filled] = cursorX;
            charIndex[filled] = i;
            // The final cursorX becomes the layout width in size-1 units, and callers multiply it
            // by size.
            cursorX += glyph.getScaledAdvance(1f);

            float top = glyph.getPlaneTop();
            float bottom = top - glyph.getPlaneHeight();
            if (top > inkTop) {
                inkTop = top;
            }
            if (bottom < inkBottom) {
                inkBottom = bottom;
            }
            ++filled;
            lastChar = ch;
        }

        // The arrays are shortened so their lengths equal the number of drawn glyphs.
        if (filled != text.length()) {
            GlyphQuad[] trimmedGlyphs = new GlyphQuad[filled];
            float[] trimmedOffsets = new float[filled];
            int[] trimmedIndex = new int[filled];
            System.arraycopy(glyphs, 0, trimmedGlyphs, 0, filled);
            System.arraycopy(offsets, 0, trimmedOffsets, 0, filled);
            System.arraycopy(charIndex, 0, trimmedIndex, 0, filled);
            glyphs = trimmedGlyphs;
            offsets = trimmedOffsets;
            charIndex = trimmedIndex;
        }

        Layout layout = new Layout(glyphs, offsets, charIndex, cursorX, inkTop, inkBottom);
        // Only the map is cleared. lastLayout still serves the current string.
        if (this.layoutCache.size() >= LAYOUT_CACHE_SIZE) {
            this.layoutCache.clear();
        }
        this.layoutCache.put(text, layout);
        this.lastText = text;
        this.lastLayout = layout;
        return layout;
    }

    /** Метрики шрифта. */
    public final FontData.MetricsData getMetrics() {
        return this.metrics;
    }

    /** Текстура шрифта — для привязки в pipeline. */
    public final GpuTextureView getTextureView() {
        return this.texture.method_71659();
    }

    /**
     * Удобный билдер — задаёт атлас, JSON-метрики и имя и подгружает ресурсы из
     * {@code assets/belrivik/fonts/}.
     */
    @Environment(EnvType.CLIENT)
    public static final class Builder {
        private class_2960 atlasId;
        private String name = "?";
        private class_2960 metricsId;

        public final Builder setName(String fontName) {
            this.name = fontName;
            return this;
        }

        /** Читает JSON-данные шрифта, получает текстуру и собирает {@link BitmapFont}. */
        public final BitmapFont build() {
            FontData data = ResourceReader.readJson(this.metricsId, FontData.class);
            class_1044 texture = class_310.method_1551().method_1531().method_4619(this.atlasId);
            // Missing or unparsable font data fails with an exception instead of building a font
            // with no glyphs.
            if (data == null) {
                throw new RuntimeException("Failed to read font data file: " + this.metricsId.toString()
                        + "; Are you sure this is json file? Try to check the correctness of its syntax.");
            }
            float atlasWidth = data.atlas().width();
            float atlasHeight = data.atlas().height();
            // Collectors.toMap throws IllegalStateException when two glyphs share a unicode value.
            Map<Integer, GlyphQuad> glyphMap = data.glyphs().stream()
                    .collect(Collectors.toMap(glyph -> glyph.unicode(),
                            glyph -> new GlyphQuad(glyph, atlasWidth, atlasHeight)));
            Map<Integer, Map<Integer, Float>> kerningMap = new HashMap<>();
            // For a repeated pair, the later kerning entry overwrites the earlier one.
            data.kernings().forEach(entry -> kerningMap
                    .computeIfAbsent(entry.leftChar(), ignored -> new HashMap<>())
                    .put(entry.rightChar(), entry.advance()));
            return new BitmapFont(this.name, texture, data.atlas(), data.metrics(), glyphMap, kerningMap);
        }

        /** Задаёт id PNG-атласа ({@code belrivik:fonts/<atlasId>.png}). */
        public final Builder setAtlasId(String atlasId) {
            // setAtlasId and setMetricsId must both be called before build. Only the name has a
            // default.
            this.atlasId = class_2960.method_60655("belrivik",
                    "fonts/" + atlasId + ".png");
            return this;
        }

        /** Задаёт id JSON-метрик ({@code belrivik:fonts/<metricsId>.json}). */
        public final Builder setMetricsId(String metricsId) {
            this.metricsId = class_2960.method_60655("belrivik",
                    "fonts/" + metricsId + ".json");
            return this;
        }

        private Builder() {}
    }

    /** Создаёт новый билдер шрифтов. */
    public static Builder builder() {
        return new Builder();
    }
}
