// Stand-in for net.minecraft.world.item.enchantment.Enchantment (Minecraft): an enchantment's name, level cap and damage effect.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/**
 * damageBase/damagePerLevel give the attack bonus at a level (base + per * (level - 1)), applied to
 * every target or, with damageTargets set, only to entity types in that tag.
 */
public record Enchantment(Component description, int maxLevel, float damageBase, float damagePerLevel,
                          @Nullable TagKey<EntityType<?>> damageTargets) {
    public Enchantment(Component description, int maxLevel) { this(description, maxLevel, 0.0F, 0.0F, null); }

    /** The extra attack damage this enchantment at the given level adds against the target. */
    public float damageBonus(int level, Entity target) {
        if (level <= 0 || damageBase == 0.0F && damagePerLevel == 0.0F) return 0.0F;
        if (damageTargets != null && !target.getType().is(damageTargets)) return 0.0F;
        return damageBase + damagePerLevel * (level - 1);
    }
}
