/*
 * Estimates a player's attack damage for a given held stack. It starts from the player's attribute
 * value and folds in the stack's main-hand attack-damage modifiers according to their operation.
 * It then adjusts the base for the two effects and clamps the result to 0..2048.
 */
package app.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_5134;

@Environment(EnvType.CLIENT)
public final class AttackDamageUtil {

    public static float getAttackDamage(class_1657 player, class_1799 stack) {
        // Single-element arrays let the modifier lambda below change these totals, since captured
        // locals must be effectively final.
        double[] base = {player.method_45326(class_5134.field_23721)};
        double[] additive = {0.0};
        double[] multiplier = {1.0};

        // Attack damage modifiers of the stack in the main hand
        if (stack != null && !stack.method_7960()) {
            stack.method_57354(class_1304.field_6173, (attribute, modifier) -> {
                // Modifiers for any other attribute are ignored.
                if (!attribute.equals(class_5134.field_23721)) return;
                switch (modifier.comp_2450()) {
                    case field_6328:
                        base[0] += modifier.comp_2449();
                        break;
                    case field_6330:
                        additive[0] += modifier.comp_2449();
                        break;
                    case field_6331:
                        multiplier[0] *= 1.0 + modifier.comp_2449();
                        break;
                }
            });
        }

        class_1293 strength = player.method_6112(class_1294.field_5910);
        if (strength != null) {
            // Each effect level adds 3 to the base. A returned level of 0 gives +3 and 1 gives +6;
            // the second effect below subtracts 4 per level the same way.
            base[0] += 3.0 * (strength.method_5578() + 1);
        }
        class_1293 weakness = player.method_6112(class_1294.field_5911);
        if (weakness != null) {
            base[0] -= 4.0 * (weakness.method_5578() + 1);
        }

        // Worked example: base 7 after the weapon's flat bonus, additive 0.5 and multiplier 1.2
        // give (7 + 3.5) * 1.2 = 12.6.
        double damage = (base[0] + base[0] * additive[0]) * multiplier[0];
        return (float) Math.max(0.0, Math.min(2048.0, damage));
    }

    private AttackDamageUtil() {}
}
