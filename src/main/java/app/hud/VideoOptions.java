/*
 * Holds a fixed, immutable list of option descriptors, one per video setting. Each descriptor
 * pairs a key and a Russian label with an accessor that pulls the option object out of a settings
 * instance, a minimum value, and a cost function that maps any value of that option to an int.
 * Callers compare values by cost rather than directly, so booleans, enums, integers and doubles
 * all become comparable.
 */
package app.hud;

import java.util.List;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12393;
import net.minecraft.class_315;
import net.minecraft.class_4063;
import net.minecraft.class_4066;
import net.minecraft.class_6597;
import net.minecraft.class_7172;

/** Static table of video settings with their minimum values and cost functions. */
@Environment(EnvType.CLIENT)
public final class VideoOptions {
    /**
     * Only static members are used, so no instance is ever created.
     */
    private VideoOptions() {}

    /**
     * Cost functions put each value on an int scale: entity scaling 0.5 becomes 50; for particles,
     * cost is 2 minus the ordinal, so ordinal 0 costs 2; for cutout leaves true costs 0 and false
     * costs 1.
     */
    public static final List<Option<?>> options = List.of(
            new Option<>("renderDistance", "дальность прорисовки", class_315::method_42503, 2, Integer::intValue, true),
            new Option<>("simulationDistance", "дальность симуляции", class_315::method_42510, 5, Integer::intValue, false),
            new Option<>("entityDistanceScaling", "дальность сущностей", class_315::method_42517, .5, i -> (int) Math.round(i * 100), false),
            new Option<>("entityShadows", "тени сущностей", class_315::method_42435, false, bl -> bl ? 1 : 0, false),
            new Option<>("particles", "частицы", class_315::method_42475, class_4066.field_18199, i -> 2 - i.ordinal(), false),
            new Option<>("renderClouds", "облака", class_315::method_42528, class_4063.field_18162, i -> i.ordinal(), false),
            new Option<>("cloudRange", "дальность облаков", class_315::method_71270, 2, Integer::intValue, false),
            new Option<>("weatherRadius", "радиус погоды", class_315::method_75333, 3, Integer::intValue, false),
            new Option<>("biomeBlendRadius", "смешивание биомов", class_315::method_41805, 0, Integer::intValue, true),
            new Option<>("ao", "мягкое освещение", class_315::method_41792, false, bl -> bl ? 1 : 0, true),
            new Option<>("cutoutLeaves", "быстрая листва", class_315::method_75334, true, bl -> bl ? 0 : 1, true),
            new Option<>("improvedTransparency", "улучшенная прозрачность", class_315::method_75337, false, bl -> bl ? 1 : 0, true),
            new Option<>("chunkSectionFadeInTime", "проявление секций", class_315::method_76253, 0.0, d -> (int) Math.round(d * 100), false),
            new Option<>("vignette", "виньетка", class_315::method_75335, false, bl -> bl ? 1 : 0, false),
            new Option<>("prioritizeChunkUpdates", "приоритет сборки секций", class_315::method_41798, class_6597.field_34788, Enum::ordinal, false),
            new Option<>("maxAnisotropyBit", "анизотропия", class_315::method_76247, 1, Integer::intValue, false),
            new Option<>("textureFiltering", "фильтрация текстур", class_315::method_76747, class_12393.field_64663, Enum::ordinal, false)
    );

    public record Option<T>(String key, String label, Function<class_315, class_7172<T>> access, T minimum, ToIntFunction<T> cost, boolean rebuild) {
        /**
         * Looks the option up on the given settings through the stored accessor each time it is
         * called.
         */
        public class_7172<T> getController(class_315 settings) { return access.apply(settings); }
        public String getKey() { return key; }
        /**
         * True only when the value's cost is strictly higher than the minimum's cost; e.g. cutout
         * leaves with minimum true (cost 0) and value false (cost 1) gives true. A value of the
         * wrong type fails with ClassCastException inside the cost function.
         */
        public boolean isAboveMinimum(Object value) { return cost.applyAsInt(minimum) < cost.applyAsInt((T) value); }
        public T getMinimum() { return minimum; }
        public Function<class_315, class_7172<T>> getAccess() { return access; }
        /**
         * Same int mapping as isAboveMinimum, without the comparison.
         */
        public int computeCost(Object value) { return cost.applyAsInt((T) value); }
        public ToIntFunction<T> getCostFunction() { return cost; }
        public String getLabel() { return label; }
        public boolean getRebuild() { return rebuild; }
    }
}
