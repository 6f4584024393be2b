// Stand-in for net.minecraft.world.item.crafting.Recipe (Minecraft): a recipe that matches an input and makes a result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    default String getGroup() { return ""; }

    default boolean showNotification() { return true; }

    RecipeSerializer<?> getSerializer();
}
