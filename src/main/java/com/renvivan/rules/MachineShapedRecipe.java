/*
 * A shaped crafting recipe with its own serializer, whose matching is turned off on the logical
 * server when the config disallows machine crafting. It reads and writes exactly the fields of a
 * vanilla shaped recipe, both as JSON-style data and over the network. The pattern and result are
 * kept in extra fields so both codecs can read them back when encoding.
 */
package com.renvivan.rules;

import com.renvivan.LBMConfig;
import com.renvivan.registry.ModRecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;

/**
 * A normal shaped recipe that refuses to match on the server when
 * allowMachineCrafting is false.
 */
public class MachineShapedRecipe extends ShapedRecipe {

    /**
     * Same objects handed to the superclass, kept so the codecs' getters have something to read.
     */
    private final ShapedRecipePattern patternCopy;
    private final ItemStack resultCopy;

    public MachineShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern,
                               ItemStack result, boolean showNotification) {
        super(group, category, pattern, result, showNotification);
        this.patternCopy = pattern;
        this.resultCopy = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {

        // Only the server side refuses, and only once the config is loaded; client-side checks and
        // a not-yet-loaded config fall through to the normal shaped match.
        if (!level.isClientSide && LBMConfig.SPEC.isLoaded() && !LBMConfig.ALLOW_MACHINE_CRAFTING.get()) return false;
        return super.matches(input, level);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Points at the registered serializer so this recipe type is written and synced through
        // Serializer below rather than the vanilla shaped one.
        return ModRecipes.MACHINE_SHAPED.get();
    }

    public static class Serializer implements RecipeSerializer<MachineShapedRecipe> {
        /**
         * Missing "group" becomes "", missing "category" becomes MISC, and missing
         * "show_notification" becomes true, while the pattern fields sit inline at the top level
         * through MAP_CODEC and "result" is required.
         */
        public static final MapCodec<MachineShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::getGroup),
                CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).forGetter(ShapedRecipe::category),
                ShapedRecipePattern.MAP_CODEC.forGetter(r -> r.patternCopy),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.resultCopy),
                Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(ShapedRecipe::showNotification)
        ).apply(i, MachineShapedRecipe::new));

        /**
         * Field order here must match the constructor's parameter order, since composite passes
         * the decoded values to MachineShapedRecipe::new positionally.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MachineShapedRecipe> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ShapedRecipe::getGroup,
                CraftingBookCategory.STREAM_CODEC, ShapedRecipe::category,
                ShapedRecipePattern.STREAM_CODEC, r -> r.patternCopy,
                ItemStack.STREAM_CODEC, r -> r.resultCopy,
                ByteBufCodecs.BOOL, ShapedRecipe::showNotification,
                MachineShapedRecipe::new
        );

        @Override
        public MapCodec<MachineShapedRecipe> codec() {return CODEC;}

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, MachineShapedRecipe> streamCodec() {return STREAM_CODEC;}
    }
}
