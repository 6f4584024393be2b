/*
 * Defines a thin belt block that moves entities standing in it along its facing while pulling them
 * to the lane centre. Item entities that pass the front edge go to deliver. deliver inserts them
 * into an item handler on the next block, stops them at a solid block, and leaves them alone when
 * the next block is another conveyor. inserter builds an insert-only handler that turns inserted
 * stacks into item entities on the belt, refusing them when the belt already holds enough items.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * コンベア。上に乗ったエンティティを FACING 方向へ運ぶ。
 * ドロップしたアイテム／投げたアイテムはそのまま運び、コンベアの先に
 * アイテムハンドラ付きのブロックがあれば（チェストに）自動で入れる。
 */
public class ConveyorBlock extends HorizontalDirectionalBlock {

    /**
     * Codec built from the properties-only constructor.
     */
    public static final MapCodec<ConveyorBlock> CODEC = simpleCodec(ConveyorBlock::new);

    /** 3/16 の低い箱。アイテムが通る高さ。 */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 3, 16);

    /** inserter が受け入れる、1 ブロック上のアイテムエンティティの上限。 */
    private static final int MAX_ITEMS_PER_BELT = 6;

    public ConveyorBlock(BlockBehaviour.Properties props) {
        super(props);
        // A belt faces north unless placement sets another direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // 置いた時の向きをそのまま進行方向にする。
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // ブロックの上半分より高い位置・スニーク中・スペクテイターは運ばない。
        if (entity.getY() > pos.getY() + 0.5 || entity.isShiftKeyDown() || entity.isSpectator()) {
            return;
        }
        Direction dir = state.getValue(FACING);
        // Falls back to 0.08 blocks per tick when the config spec has not loaded.
        double speed = LBMConfig.SPEC.isLoaded() ? LBMConfig.CONVEYOR_SPEED.get() : 0.08;

        // コンベアの中央のレーンに引き寄せつつ、進行方向に押す。
        Vec3 center = Vec3.atCenterOf(pos);
        Vec3 m = entity.getDeltaMovement();
        double vx, vz;
        // Along the belt axis the velocity becomes the belt speed; across it, a fifth of the
        // offset from centre is applied each tick. Example: 0.3 off centre gives 0.06 back toward
        // it. Vertical motion is kept.
        if (dir.getAxis() == Direction.Axis.X) {
            vx = dir.getStepX() * speed;
            vz = (center.z - entity.getZ()) * 0.2;
        } else {
            vz = dir.getStepZ() * speed;
            vx = (center.x - entity.getX()) * 0.2;
        }
        entity.setDeltaMovement(vx, m.y, vz);

        // 進行方向の端まで来たら、隣の入力スロットへ送ってみる。
        if (entity instanceof ItemEntity item && !level.isClientSide) {
            // Distance past the centre along the facing. Example: facing east, an item 0.35 east
            // of centre has passed 0.3 and is delivered. This runs on the server only.
            double progress = (entity.getX() - center.x) * dir.getStepX()
                    + (entity.getZ() - center.z) * dir.getStepZ();
            if (progress > 0.3) {
                deliver(level, pos, dir, item);
            }
        }
    }

    private static void deliver(Level level, BlockPos pos, Direction dir, ItemEntity item) {
        BlockPos front = pos.relative(dir);
        // 先もコンベアなら、そのまま先のコンベアに運ばせる。
        if (level.getBlockState(front).getBlock() instanceof ConveyorBlock) {
            return;
        }
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK,
                front, dir.getOpposite());
        if (target != null) {
            // A copy is inserted, and rest is whatever did not fit.
            ItemStack rest = ItemHandlerHelper.insertItemStacked(target, item.getItem().copy(), false);
            if (rest.isEmpty()) {
                // Everything fit, so the entity is removed.
                item.discard();
            } else {
                item.setItem(rest);
                // The remainder stays at the edge with no horizontal speed; the next tick pushes
                // it again and retries delivery.
                item.setDeltaMovement(0, item.getDeltaMovement().y, 0);
            }
        } else if (level.getBlockState(front).isCollisionShapeFullBlock(level, front)) {
            // 行き止まり。アイテムの水平移動を止める。
            item.setDeltaMovement(0, item.getDeltaMovement().y, 0);
        }
    }

    /**
     * コンベアへアイテムを入れるためのハンドラ。
     * 入れたアイテムはブロック中央にアイテムエンティティとして出す。
     */
    public static IItemHandler inserter(Level level, BlockPos pos) {
        // getStackInSlot and extractItem always return empty, so nothing can be taken back out
        // through this handler.
        return new IItemHandler() {
            @Override
            public int getSlots() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return ItemStack.EMPTY;
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                if (stack.isEmpty()) {
                    return stack;
                }
                // ブロック上のアイテムエンティティが上限以上なら受け入れない。
                int onBelt = level.getEntitiesOfClass(ItemEntity.class,
                        new AABB(pos)).size();
                // Counts item entities in the block's cube, whatever their stack sizes; at 6 or
                // more the whole stack is refused.
                if (onBelt >= MAX_ITEMS_PER_BELT) {
                    return stack;
                }
                // A simulated call accepts the stack without spawning, so it matches the real call
                // as long as the count does not change between them.
                if (!simulate) {
                    // Spawns at the block centre, 0.2 above its floor inside the 3/16 belt, with
                    // no velocity; the belt then moves it.
                    ItemEntity e = new ItemEntity(level,
                            pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5,
                            stack.copy(), 0, 0, 0);
                    // Items cannot be picked up for 10 ticks after they appear.
                    e.setPickUpDelay(10);
                    level.addFreshEntity(e);
                }
                // Accepts the whole stack whatever its size; the slot limit of 64 is not checked
                // here.
                return ItemStack.EMPTY;
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.EMPTY;
            }

            @Override
            public int getSlotLimit(int slot) {
                return 64;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return true;
            }
        };
    }
}
