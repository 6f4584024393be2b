// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe (Minecraft): a recipe of the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    CraftingBookCategory category();
}
