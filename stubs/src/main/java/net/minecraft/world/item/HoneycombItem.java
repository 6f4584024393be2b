// Stand-in for net.minecraft.world.item.HoneycombItem (Minecraft): the copper block wax/unwax pairs.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class HoneycombItem extends Item {
    /**
     * Only four pairs, in a plain Map, while Minecraft's map is a BiMap covering every copper
     * block variant.
     */
    public static final Supplier<Map<Block, Block>> WAXABLES = memoize(() -> Map.of(
            Blocks.COPPER_BLOCK, Blocks.WAXED_COPPER_BLOCK,
            Blocks.OXIDIZED_COPPER, Blocks.WAXED_OXIDIZED_COPPER,
            Blocks.CUT_COPPER_STAIRS, Blocks.WAXED_CUT_COPPER_STAIRS,
            Blocks.WEATHERED_CUT_COPPER_STAIRS, Blocks.WAXED_WEATHERED_CUT_COPPER_STAIRS));
    public static final Supplier<Map<Block, Block>> WAX_OFF_BY_BLOCK = memoize(() -> {
        Map<Block, Block> inverse = new HashMap<>();
        WAXABLES.get().forEach((plain, waxed) -> inverse.put(waxed, plain));
        return Map.copyOf(inverse);
    });

    public HoneycombItem(Item.Properties properties) { super(properties); }

    private static <T> Supplier<T> memoize(Supplier<T> supplier) {
        return new Supplier<>() {
            private T value;

            @Override
            public synchronized T get() {
                if (value == null) value = supplier.get();
                return value;
            }
        };
    }
}
