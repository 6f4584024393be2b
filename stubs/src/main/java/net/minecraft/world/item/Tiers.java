// Stand-in for net.minecraft.world.item.Tiers (Minecraft): the vanilla tool materials.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public enum Tiers implements Tier {
    WOOD("incorrect_for_wooden_tool", 59, 2.0F, 0.0F),
    STONE("incorrect_for_stone_tool", 131, 4.0F, 1.0F),
    IRON("incorrect_for_iron_tool", 250, 6.0F, 2.0F),
    DIAMOND("incorrect_for_diamond_tool", 1561, 8.0F, 3.0F),
    GOLD("incorrect_for_gold_tool", 32, 12.0F, 0.0F),
    NETHERITE("incorrect_for_netherite_tool", 2031, 9.0F, 4.0F);

    private final TagKey<Block> incorrectBlocksForDrops;
    private final int uses;
    private final float speed;
    private final float damage;

    /**
     * This stub carries only durability, speed, damage and the harvest tag; Minecraft's tiers also
     * hold an enchantment value and a repair ingredient.
     */
    Tiers(String incorrect, int uses, float speed, float damage) {
        this.incorrectBlocksForDrops = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(incorrect));
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
    }

    @Override public int getUses() { return uses; }
    @Override public float getSpeed() { return speed; }
    @Override public float getAttackDamageBonus() { return damage; }
    @Override public TagKey<Block> getIncorrectBlocksForDrops() { return incorrectBlocksForDrops; }
}
