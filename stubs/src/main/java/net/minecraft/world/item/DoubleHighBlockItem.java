// Stand-in for net.minecraft.world.item.DoubleHighBlockItem (Minecraft): a block item whose block stands two high, so its placement replaces the block above too.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.util.BlockSnapshot;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Item.Properties properties) { super(block, properties); }

    @Override
    protected List<BlockSnapshot> snapshots(Level level, BlockPos pos) {
        return List.of(BlockSnapshot.create(level.dimension(), level, pos), BlockSnapshot.create(level.dimension(), level, pos.above()));
    }
}
