// Stand-in for net.minecraft.world.item.crafting.Recipe (Minecraft): a recipe that matches an input and makes a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    default String getGroup() { return ""; }

    default boolean showNotification() { return true; }

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
