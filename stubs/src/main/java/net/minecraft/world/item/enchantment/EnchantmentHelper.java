// Stand-in for net.minecraft.world.item.enchantment.EnchantmentHelper (Minecraft): reads enchantment levels and applies their effects.
package net.minecraft.world.item.enchantment;

import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) { return stack.getEnchantmentLevel(enchantment); }

    /** The damage after every enchantment on the weapon added its bonus against this target. */
    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        float total = damage;
        for (Map.Entry<Holder<Enchantment>, Integer> e : weapon.getEnchantments().entrySet()) {
            total += e.getKey().value().damageBonus(e.getValue(), target);
        }
        return total;
    }

    /** After-hit effects (burning, slowing) of the weapon's enchantments: none of the registered ones has any. */
    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, @Nullable ItemStack weapon) {
    }

    /** Unbreaking: each point of wear is skipped with chance level / (level + 1). */
    public static int processDurabilityChange(ServerLevel level, ItemStack stack, int amount) {
        int unbreaking = 0;
        for (Map.Entry<Holder<Enchantment>, Integer> e : stack.getEnchantments().entrySet()) {
            if (e.getKey().is(Enchantments.UNBREAKING)) unbreaking = e.getValue();
        }
        if (unbreaking <= 0) return amount;
        int kept = 0;
        for (int i = 0; i < amount; i++) if (level.random.nextInt(unbreaking + 1) == 0) kept++;
        return kept;
    }
}
