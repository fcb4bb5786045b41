/*
 * Spawns a client-side copy of the local player under entity id 1448 and tracks its health in this
 * module. hit() works out damage from the attacker's held stack and the copy's armor, then spends
 * absorption, then health, then a totem, and starts a death timer when no totem is left. onTick()
 * counts down the invulnerability, absorption and regeneration timers and, after death, fires
 * particles and may revive. Tick and hit return early while fakeModel or the world is null, so
 * onEnable must have run with a world and a player present.
 */
package app.hud;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1280;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2596;
import net.minecraft.class_2663;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_745;
import net.minecraft.class_7924;

@Environment(EnvType.CLIENT)
public final class FakePlayerModule extends Module implements Disableable, ModuleListener, Toggleable, KeyListener {
    private static final byte DEATH_PARTICLES_STATUS = 60;
    private static final int RESPAWN_TICKS = 40;
    private static final int TOTEM_ABSORPTION_TICKS = 100;
    /**
     * Ticks left in which a hit counts only its excess over lastDamage; set to 10 by a fresh hit
     * and lowered by one each tick, even while dead.
     */
    private int invulnerable;
    private static final int TOTEM_REGENERATION_TICKS = 900;
    private static final byte DEATH_STATUS = 3;
    /**
     * Ticks left of totem regeneration, started at 900 (TOTEM_REGENERATION_TICKS) and zeroed on
     * death and on revive.
     */
    private int regeneration;
    /**
     * Ticks until the absorption granted by a totem is cleared, started at 100
     * (TOTEM_ABSORPTION_TICKS).
     */
    private int absorption;
    private static final int REGENERATION_PERIOD = 12;
    /**
     * -1 while alive; otherwise ticks since death, counted up from 0 by onTick.
     */
    private int deadFor;
    /**
     * Stack size put in the hand on each revive, rounded; a value of 0 leaves that hand as it was.
     */
    private final FloatSetting totems = new FloatSetting().withDisplayName("Тотемов у куклы").withValue(3.0F).withMin(0.0F).withMax(20.0F).withStep(1.0F);
    private static final byte TOTEM_STATUS = 35;
    private static final int ENTITY_ID = 1448;
    private final BooleanSetting respawn = new BooleanSetting().withDisplayName("Возрождение").withToggled(true);
    /**
     * Damage of the hit that opened the current invulnerability window, raised when a larger hit
     * lands inside it.
     */
    private float lastDamage;
    private class_745 fakeModel;
    @Override
    public final void onTick(TickEvent event) {
        class_745 model = this.fakeModel;
        if (model != null && client.field_1687 != null) {
            model = this.fakeModel;
            // A removed model is dropped only when the world no longer maps id 1448 (ENTITY_ID) to
            // it; otherwise ticking goes on.
            if (model.method_31481()) {
                model = this.fakeModel;
                if (client.field_1687.method_8469(1448) != model) {
                    this.fakeModel = null;
                    return;
                }
            }

            if (this.invulnerable > 0) {
                --this.invulnerable;
            }

            if (this.deadFor >= 0) {
                ++this.deadFor;
                // Twenty ticks after death, status 60 (DEATH_PARTICLES_STATUS) is applied to the
                // model directly.
                if (this.deadFor == 20) {
                    model = this.fakeModel;
                    model.method_5711((byte)60);
                }

                // At 40 ticks (RESPAWN_TICKS) the model revives if respawn is on; with it off,
                // deadFor keeps counting and hit() ignores the model until the module is enabled
                // again.
                if (this.deadFor >= 40 && this.respawn.isToggled()) {
                    this.revive();
                }
            } else {
                if (this.absorption > 0) {
                    --this.absorption;
                    // Whatever absorption is left is cleared when the 100-tick timer reaches zero.
                    if (this.absorption == 0) {
                        model = this.fakeModel;
                        model.method_6073(0.0F);
                    }
                }

                // Totem regeneration: one health point every REGENERATION_PERIOD ticks
                if (this.regeneration > 0) {
                    --this.regeneration;
                    // The test follows the decrement, so from 900 heals fall on 888, 876, … 0: at
                    // most 75 points, each capped at maximum health.
                    if (this.regeneration % 12 == 0) {
                        model = this.fakeModel;
                        if (model.method_6032() < this.fakeModel.method_6063()) {
                            class_745 healed = this.fakeModel;
                            class_745 limit = this.fakeModel;
                            healed.method_6033(Math.min(limit.method_6063(), this.fakeModel.method_6032() + 1.0F));
                        }
                    }
                }
            }

        }
    }
    @Override
    public final void onEnable() {
        // Without a world and a local player nothing is created and fakeModel stays null, so tick
        // and hit do nothing.
        if (client.field_1687 != null && client.field_1724 != null) {
            StreamerMode streamerMode = Client.instance.getModuleManager().getModule(StreamerMode.class);
            // A random UUID each time, with the shown name passed through StreamerMode.censor.
            this.fakeModel = new class_745(client.field_1687, new GameProfile(UUID.randomUUID(), streamerMode.censor(client.field_1724.method_5820())));
            class_745 model = this.fakeModel;
            model.method_5878(client.field_1724);
            this.fakeModel.field_6241 = client.field_1724.field_6241;
            this.fakeModel.field_6283 = client.field_1724.field_6283;
            // The fixed id is how onTick and onDisable find the model in the world; revive() runs
            // before the entity is added, so it enters with full health and totems.
            this.fakeModel.method_5838(1448);
            this.revive();
            model = this.fakeModel;
            client.field_1687.method_53875(model);
        }
    }
    /**
     * Works out the hit: base damage of the held stack scaled by cooldown c as 0.2 + 0.8·c², times
     * 1.5 on a critical, plus the sharpness() bonus times c, then armor reduction and up to 80%
     * protection reduction. Example: c = 0.5 gives a 0.4 factor, so a base of 7 becomes 2.8 before
     * the bonus.
     */
    private float damageOf(class_1657 attacker, class_745 target) {
        class_1799 stack = attacker.method_6047();
        float damage = AttackDamageUtil.getAttackDamage(attacker, stack);
        float cooldown = attacker.method_7261(0.5F);
        float enchantDamage = cooldown * this.sharpness(stack);
        damage = damage * (0.2F + cooldown * cooldown * 0.8F);
        // A critical needs cooldown above 0.9 and every following attacker check to pass; the 1.5
        // factor is applied before the enchantment bonus is added.
        boolean critical = cooldown > 0.9F && attacker.field_6017 > 0.0 && !attacker.method_24828() && !attacker.method_6101() && !attacker.method_5799() && !attacker.method_6059(class_1294.field_5919) && !attacker.method_5765() && !attacker.method_5624();
        if (critical) {
            damage *= 1.5F;
        }

        damage = damage + enchantDamage;
        class_1282 source = client.field_1687.method_48963().method_48802(attacker);
        // Armor reduction uses the target's armor value and the attribute read by method_45325,
        // for a damage source tied to the attacker.
        damage = class_1280.method_5496(target, damage, source, target.method_6096(), (float)target.method_45325(class_5134.field_23725));
        int protection = 0;
        class_1304[] slots = new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
        int slotCount = slots.length;

        for(int index = 0; index < slotCount; ++index) {
            class_1304 slot = slots[index];
            // Levels of one enchantment are summed over the four listed equipment slots.
            protection += this.level(class_1893.field_9111, target.method_6118(slot));
        }

        if (protection > 0) {
            // The total is capped at 20, and each level removes 4%: a total of 16 keeps 36% of the
            // damage, and 20 or more keeps 20%.
            damage *= 1.0F - (float)Math.min(20, protection) / 25.0F;
        }

        // Clamped so hit() gets zero rather than a negative value.
        return Math.max(0.0F, damage);
    }
    public FakePlayerModule() {
        super(new ModuleInfo("FakePlayer", ModuleCategory.UTIL, "Создаёт тренировочного противника со здоровьем и тотемами, видного только вам"));
        // -1 marks the model as alive before any onEnable.
        this.deadFor = -1;
        this.addSettings(new Setting[]{this.totems, this.respawn});
    }
    public final boolean isFake(class_1297 entity) {
        // Reference comparison; false whenever the module is disabled.
        return this.isEnabled() && this.fakeModel != null && entity == this.fakeModel;
    }
    /**
     * Applies one attacker hit to the model, ignoring dead models and hits worth zero. Example
     * inside one window: a first hit of 5 and then 7 applies only 2 and sets lastDamage to 7; a
     * following 6 is ignored.
     */
    public final void hit(class_1657 attacker) {
        class_745 model = this.fakeModel;
        if (model != null && client.field_1687 != null) {
            if (this.deadFor < 0) {
                float damage = this.damageOf(attacker, model);
                if (!(damage <= 0.0F)) {
                    float value;
                    // While invulnerable only the excess over the last hit is applied
                    if (this.invulnerable > 0) {
                        if (damage <= this.lastDamage) {
                            return;
                        }

                        value = damage - this.lastDamage;
                        this.lastDamage = damage;
                        damage = value;
                    } else {
                        this.lastDamage = damage;
                        // Opens a 10-tick window; hits inside it never extend it.
                        this.invulnerable = 10;
                    }

                    value = model.method_6067();
                    // Absorption soaks damage first: absorption 4 and damage 6 leave absorption 0
                    // and take 2 from health.
                    float absorbed = Math.min(value, damage);
                    model.method_6073(value - absorbed);
                    float health = model.method_6032() - (damage - absorbed);
                    if (health > 0.0F) {
                        model.method_6033(health);
                    } else {
                        // A totem is used only when health would reach 0 or less. The hand that
                        // revive() fills is checked first, then the other.
                        class_1268 totemHand = model.method_6079().method_31574(class_1802.field_8288) ? class_1268.field_5810 : (model.method_6047().method_31574(class_1802.field_8288) ? class_1268.field_5808 : null);
                        if (totemHand != null) {
                            // Uses one totem, sets health 1 and absorption 8, starts the 100- and
                            // 900-tick timers, and sends status 35 (TOTEM_STATUS) through
                            // status().
                            model.method_5998(totemHand).method_7934(1);
                            model.method_6033(1.0F);
                            model.method_6073(8.0F);
                            this.absorption = 100;
                            this.regeneration = 900;
                            this.status(model, (byte)35);
                        } else {
                            // With no totem, health and absorption go to zero, the timers are
                            // cleared, deadFor starts at 0, and status 3 (DEATH_STATUS) is applied
                            // to the model directly rather than through status().
                            model.method_6033(0.0F);
                            model.method_6073(0.0F);
                            this.deadFor = 0;
                            this.regeneration = 0;
                            this.absorption = 0;
                            model.method_5711((byte)3);
                        }

                    }
                }
            }
        }
    }
    /**
     * Zero with no level; otherwise 0.5 + 0.5·level, so level 5 gives 3.0, later scaled by
     * cooldown in damageOf.
     */
    private float sharpness(class_1799 stack) {
        int level = this.level(class_1893.field_9118, stack);
        return level > 0 ? 0.5F + 0.5F * (float)level : 0.0F;
    }
    /**
     * Looks the key up in the world's enchantment registry; a null or empty stack, no world, or an
     * absent entry all give level 0.
     */
    private int level(class_5321<class_1887> enchantment, class_1799 stack) {
        if (stack != null && !stack.method_7960() && client.field_1687 != null) {
            class_6880 entry = (class_6880)client.field_1687.method_30349().method_30530(class_7924.field_41265).method_46746(enchantment).orElse(null);
            return entry == null ? 0 : class_1890.method_8225(entry, stack);
        } else {
            return 0;
        }
    }
    /**
     * Restores full health, clears absorption and the two counters field_6213 and field_6235,
     * refills the totem hand and resets every timer; it is the only way out of the dead state.
     */
    private void revive() {
        class_745 model = this.fakeModel;
        if (model != null) {
            model.method_6033(model.method_6063());
            model.method_6073(0.0F);
            model.field_6213 = 0;
            model.field_6235 = 0;
            int totemCount = Math.round(this.totems.getValue());
            if (totemCount > 0) {
                model.method_6122(class_1268.field_5810, new class_1799(class_1802.field_8288, totemCount));
            }

            this.regeneration = 0;
            this.absorption = 0;
            this.deadFor = -1;
            this.invulnerable = 0;
            this.lastDamage = 0.0F;
        }
    }
    @Override
    public final void onDisable() {
        if (client.field_1687 != null) {
            // Removes the model from the world by its fixed id, then drops the reference; the
            // other timers stay as they are until revive() resets them on the next enable.
            client.field_1687.method_2945(1448, class_1297.class_5529.field_26999);
        }

        this.fakeModel = null;
        this.deadFor = -1;
    }
    // Delivers an entity status packet through the event pipeline as if received from the server
    private void status(class_745 model, byte code) {
        class_2663 packet = new class_2663(model, code);
        PacketEvent event = new PacketEvent((class_2596) packet);
        Client.instance.getEventManager().hookEvent(event);
        // If a listener leaves the event active, it is deactivated and the packet is not applied.
        // Otherwise the packet goes to the connection's handler, or straight to the model when
        // there is no connection.
        if (event.isActive()) {
            event.deactivate();
        } else if (client.method_1562() != null) {
            client.method_1562().method_11148(packet);
        } else {
            model.method_5711(code);
        }

    }
}
