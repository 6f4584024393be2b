/*
 * Each work call picks the nearest living hostile mob in a cube around the block and hits it once
 * using the tool slot's weapon. The blow is dealt as an attack by a fake player, inside
 * DropCapture, and damage comes from damageAgainst, which sums a configured base and the weapon's
 * attack-damage modifiers and then applies enchantment damage changes. After the hit the weapon is
 * worn down, a line of crit particles and a sound mark the shot, and the status shows the target's
 * name. With no target it reports guarding and waits the same configured interval.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.renvivan.registry.ModBlockEntities;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Strikes mobs using the weapon in its tool slot, which wears down with use.
 * Every {@code LBMConfig.SENTRY_INTERVAL} ticks it targets the nearest hostile
 * within range (players are never targets). Damage is the configured base plus
 * the weapon's attack bonus and enchantments.
 */
public class SentryBlockEntity extends MachineBlockEntity {

    public SentryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SENTRY.get(), pos, state, 0);
    }

    @Override
    public boolean isValidTool(ItemStack stack) {
        return stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem;
    }

    @Override
    protected boolean usesTool() {
        return true;
    }

    @Override
    protected String toolKey() {
        return "weapon";
    }

    @Override
    protected int work(ServerLevel level) {
        int interval = LBMConfig.SENTRY_INTERVAL.get();
        int range = LBMConfig.SENTRY_RADIUS.get();
        // The cube reaches range blocks from the sentry block on every side.
        AABB area = new AABB(worldPosition).inflate(range);
        // Never shoot players: only things that are Enemy (zombies, skeletons,
        // creepers — neutrals like wolves and iron golems stay safe).
        LivingEntity target = level.getEntitiesOfClass(LivingEntity.class, area,
                        entity -> entity instanceof Enemy && !(entity instanceof Player) && entity.isAlive())
                .stream()
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(worldPosition.getCenter())))
                .orElse(null);
        if (target == null) {
            setStatus("guarding");
            return interval;
        }
        ItemStack weapon = toolStack();
        FakePlayer fake = MachineHelper.fakePlayer(level, worldPosition, weapon);
        DamageSource source = level.damageSources().playerAttack(fake);
        // Damage is worked out before the hit, against the chosen target and source, so
        // enchantments that depend on the target can apply.
        float damage = damageAgainst(level, weapon, target, source);
        DropCapture.run(this, () -> {
            // Post-attack enchantment effects run only when hurt reports that the hit landed.
            if (target.hurt(source, damage)) {
                EnchantmentHelper.doPostAttackEffectsWithItemSource(level, target, source, weapon);
            }
        });
        MachineHelper.damageTool(this, level, weapon);
        // Particle trail from the sentry to the target.
        Vec3 from = worldPosition.getCenter();
        Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0);
        // Eight particles at t = 1/8 … 1 along the line from the block centre to the target's
        // mid-height; the last one sits on the target.
        for (int i = 1; i <= 8; i++) {
            double t = i / 8.0;
            level.sendParticles(ParticleTypes.CRIT,
                    from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t,
                    1, 0, 0, 0, 0);
        }
        level.playSound(null, worldPosition, SoundEvents.CROSSBOW_SHOOT, SoundSource.BLOCKS, 0.6F, 1.4F);
        setStatus("firing", target.getName());
        return interval;
    }

    /**
     * The sentry's damage against a target. An empty slot gives the configured
     * base; a weapon adds its attack bonus, and its enchantments modify the
     * total on top.
     */
    public static float damageAgainst(ServerLevel level, ItemStack weapon,
                                      LivingEntity target, DamageSource source) {
        float base = (float) (LBMConfig.SENTRY_DAMAGE.get() + weaponBonus(weapon));
        // An empty slot skips enchantment handling and returns the base alone. Example: base 4
        // with a weapon modifier of 6 gives 10 before enchantments adjust it.
        return weapon.isEmpty() ? base : EnchantmentHelper.modifyDamage(level, weapon, target, source, base);
    }

    /** The weapon's flat attack-damage bonus, read from its attribute modifiers. */
    private static double weaponBonus(ItemStack weapon) {
        if (weapon.isEmpty()) {
            return 0.0;
        }
        double bonus = 0.0;
        // Stacks without the component read as EMPTY, giving a bonus of 0.
        ItemAttributeModifiers modifiers = weapon.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            // Adds the amount of every modifier on ATTACK_DAMAGE together.
            if (entry.attribute().is(Attributes.ATTACK_DAMAGE)) {
                bonus += entry.modifier().amount();
            }
        }
        return bonus;
    }
}
