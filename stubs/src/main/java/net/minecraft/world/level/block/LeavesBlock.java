// Stand-in for net.minecraft.world.level.block.LeavesBlock (Minecraft): leaves with their distance to a log; natural leaves drop saplings, sticks and apples by chance.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Unlike Minecraft, this stub has no waterlogged property and no decay tick, so DISTANCE is never
 * updated.
 */
public class LeavesBlock extends Block {
    public static final MapCodec<LeavesBlock> CODEC = simpleCodec(LeavesBlock::new);
    public static final IntegerProperty DISTANCE = BlockStateProperties.DISTANCE;
    public static final BooleanProperty PERSISTENT = BlockStateProperties.PERSISTENT;

    public LeavesBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(DISTANCE, 7).setValue(PERSISTENT, false));
    }

    @Override
    protected MapCodec<? extends LeavesBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(DISTANCE, PERSISTENT); }

    /** Leaves placed by a player never decay. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState().setValue(PERSISTENT, true); }

    /** Shears or silk touch keep the leaves; otherwise a 1/20 sapling, 1/50 one or two sticks, and for oak a 1/200 apple. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        if (LootTable.tool(params).is(Items.SHEARS) || LootTable.hasSilkTouch(params)) return List.of(new ItemStack(this));
        RandomSource random = params.getLevel().random;
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        List<ItemStack> out = new ArrayList<>();
        Item sapling = BuiltInRegistries.ITEM.get(id.withPath(id.getPath().replace("_leaves", "_sapling")));
        if (sapling != null && random.nextFloat() < 0.05F) out.add(new ItemStack(sapling));
        if (random.nextFloat() < 0.02F) out.add(new ItemStack(Items.STICK, 1 + random.nextInt(2)));
        // Minecraft's loot table also drops apples from dark oak leaves, and fortune raises these
        // chances; this stub ignores both.
        if (id.getPath().equals("oak_leaves") && random.nextFloat() < 0.005F) out.add(new ItemStack(Items.APPLE));
        out.removeIf(ItemStack::isEmpty);
        return out;
    }
}
