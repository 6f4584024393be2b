/*
 * Registers the serializer for the mod's custom shaped recipe, so recipe data whose type is
 * renvivan:machine_shaped is read and written through MachineShapedRecipe.Serializer.
 */
package com.renvivan.registry;

import com.renvivan.rules.MachineShapedRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Recipe serializers. */
public final class ModRecipes {
    private ModRecipes() {}

    public static final DeferredRegister<RecipeSerializer<?>> REGISTER =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "renvivan");

    /** Serializer for the machine shaped crafting recipe. */
    public static final DeferredHolder<RecipeSerializer<?>, MachineShapedRecipe.Serializer> MACHINE_SHAPED =
            REGISTER.register("machine_shaped", MachineShapedRecipe.Serializer::new);
}
