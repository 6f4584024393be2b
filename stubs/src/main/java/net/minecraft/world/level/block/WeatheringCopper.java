// Stand-in for net.minecraft.world.level.block.WeatheringCopper (Minecraft): the copper ageing chain, each block to its previous stage.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.function.Supplier;

public interface WeatheringCopper {
    Supplier<Map<Block, Block>> PREVIOUS_BY_BLOCK = () -> Chain.PREVIOUS;

    /** The unweathered start of the block's chain (the block itself when it is not copper). */
    static Block getFirst(Block block) {
        Block b = block;
        for (Block p = PREVIOUS_BY_BLOCK.get().get(b); p != null; p = PREVIOUS_BY_BLOCK.get().get(b)) b = p;
        return b;
    }

    final class Chain {
        static final Map<Block, Block> PREVIOUS = Map.of(
                Blocks.EXPOSED_COPPER, Blocks.COPPER_BLOCK, Blocks.WEATHERED_COPPER, Blocks.EXPOSED_COPPER,
                Blocks.OXIDIZED_COPPER, Blocks.WEATHERED_COPPER,
                Blocks.EXPOSED_CUT_COPPER_STAIRS, Blocks.CUT_COPPER_STAIRS, Blocks.WEATHERED_CUT_COPPER_STAIRS, Blocks.EXPOSED_CUT_COPPER_STAIRS,
                Blocks.OXIDIZED_CUT_COPPER_STAIRS, Blocks.WEATHERED_CUT_COPPER_STAIRS);

        private Chain() {}
    }
}
