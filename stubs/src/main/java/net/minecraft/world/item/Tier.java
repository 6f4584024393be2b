// Stand-in for net.minecraft.world.item.Tier (Minecraft): a tool material's durability, speed, damage and harvest limit.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public interface Tier {
    int getUses();

    float getSpeed();

    float getAttackDamageBonus();

    TagKey<Block> getIncorrectBlocksForDrops();
}
