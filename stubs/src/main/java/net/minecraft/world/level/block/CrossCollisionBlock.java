// Stand-in for net.minecraft.world.level.block.CrossCollisionBlock (Minecraft): a post with arms to the sides it joins (panes, bars, fences).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class CrossCollisionBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    private final float nodeWidth, extensionWidth, nodeHeight, extensionHeight, collisionHeight;

    protected CrossCollisionBlock(float nodeWidth, float extensionWidth, float nodeHeight, float extensionHeight, float collisionHeight,
                                  Properties properties) {
        super(properties);
        this.nodeWidth = nodeWidth;
        this.extensionWidth = extensionWidth;
        this.nodeHeight = nodeHeight;
        this.extensionHeight = extensionHeight;
        this.collisionHeight = collisionHeight;
        registerDefaultState(stateDefinition.any().setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(NORTH, EAST, SOUTH, WEST); }

    /** The post plus one arm per joined side, in pixels; arms reach from the post to the block edge. */
    private VoxelShape shape(BlockState state, float postHeight, float armHeight) {
        // Each arm here runs from the block edge to the far side of the post (n or p). In the
        // public class an arm ends at 8 ± extensionWidth, and the shapes are built once per state
        // rather than on every call.
        float n = 8 - nodeWidth, p = 8 + nodeWidth, a = 8 - extensionWidth, b = 8 + extensionWidth;
        VoxelShape s = box(n, 0, n, p, postHeight, p);
        if (state.getValue(NORTH)) s = Shapes.or(s, box(a, 0, 0, b, armHeight, p));
        if (state.getValue(SOUTH)) s = Shapes.or(s, box(a, 0, n, b, armHeight, 16));
        if (state.getValue(WEST)) s = Shapes.or(s, box(0, 0, a, p, armHeight, b));
        if (state.getValue(EAST)) s = Shapes.or(s, box(n, 0, a, 16, armHeight, b));
        return s;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shape(state, nodeHeight, extensionHeight);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? shape(state, collisionHeight, collisionHeight) : Shapes.empty();
    }

    protected abstract boolean attachsTo(BlockState neighbour, BlockGetter level, BlockPos pos);

    /** Joins the sides whose neighbour it attaches to. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        BlockState state = defaultBlockState();
        for (Direction d : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            BlockPos n = pos.relative(d);
            boolean join = attachsTo(context.getLevel().getBlockState(n), context.getLevel(), n);
            state = state.setValue(d == Direction.NORTH ? NORTH : d == Direction.EAST ? EAST : d == Direction.SOUTH ? SOUTH : WEST, join);
        }
        return state;
    }
}
