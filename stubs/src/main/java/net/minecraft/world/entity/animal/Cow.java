// Stand-in for net.minecraft.world.entity.animal.Cow (Minecraft): the cow.
package net.minecraft.world.entity.animal;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Milking with a bucket is missing here; Minecraft's cow fills it.
 */
public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) {
        super(type, level);
        setBaseMaxHealth(10.0);
    }

    @Override public boolean isFood(ItemStack stack) { return stack.is(ItemTags.COW_FOOD); }

    @Override
    protected void dropFromLootTable(DamageSource source, boolean recentlyHit) {
        dropRandom(Items.LEATHER, 0, 2);
        dropRandom(Items.BEEF, 1, 3);
    }
}
