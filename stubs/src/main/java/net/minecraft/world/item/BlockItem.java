// Stand-in for net.minecraft.world.item.BlockItem (Minecraft): an item that places its block, then posts the place event (the multi-place one when it set several).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.jetbrains.annotations.Nullable;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() { return block; }

    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = getPlacementState(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        List<BlockSnapshot> snapshots = snapshots(level, pos);
        if (!level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        if (!level.isClientSide) {
            BlockState against = level.getBlockState(pos.relative(context.getClickedFace().getOpposite()));
            BlockEvent.EntityPlaceEvent event = snapshots.size() == 1 ? new BlockEvent.EntityPlaceEvent(snapshots.get(0), against, player)
                    : new BlockEvent.EntityMultiPlaceEvent(snapshots, against, player);
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                // A cancelled placement puts the replaced blocks back and keeps the item.
                for (BlockSnapshot snapshot : snapshots) level.setBlock(snapshot.getPos(), snapshot.getState(), 11);
                return InteractionResult.FAIL;
            }
        }
        // Unlike Minecraft, this placement copies no block entity data from the stack and plays no
        // place sound or game event.
        if (player == null || !player.isCreative()) stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** What a placement at pos replaces, taken before it: that one block here. */
    protected List<BlockSnapshot> snapshots(Level level, BlockPos pos) { return List.of(BlockSnapshot.create(level.dimension(), level, pos)); }

    @Nullable
    protected BlockState getPlacementState(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        return state != null && canPlace(context, state) ? state : null;
    }

    /**
     * Only survival is checked here, whereas Minecraft also refuses a state whose shape would
     * collide with an entity at the position.
     */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) { return state.canSurvive(context.getLevel(), context.getClickedPos()); }
}
