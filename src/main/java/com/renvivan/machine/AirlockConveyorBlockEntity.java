/*
 * Holds one slot of items received through any face except the facing one, and tries to push that
 * slot into the item handler on the facing side every fourth server tick. handlerFor exposes the
 * buffer to neighbours, serverTick drives pushForward, and showStatus repeats the same target
 * lookup that pushForward makes. Any buffer change marks the entity dirty and calls
 * contentsChanged, which subclasses can override. Only the buffer is saved; the tick counter
 * restarts from zero after a load.
 */
package com.renvivan.machine;

import com.renvivan.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * FACING 以外の面からアイテムを受け取り、FACING 側の隣接アイテムハンドラへ運ぶ。
 * アップグレードなし。4 tick ごとに搬出を試す。
 */
public class AirlockConveyorBlockEntity extends BlockEntity {

    /**
     * Single slot; its change hook runs for every change made through the handler, including the
     * setStackInSlot in pushForward.
     */
    private final ItemStackHandler buffer = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so the new contents are saved, then runs the subclass
            // hook.
            setChanged();
            contentsChanged();
        }
    };

    /**
     * Ticks since the last push attempt, counting up to 4; it is not saved.
     */
    private int timer;

    public AirlockConveyorBlockEntity(BlockPos pos, BlockState state) {
        // The public constructor uses the registered type, while the protected one lets subclasses
        // pass their own.
        this(ModBlockEntities.AIRLOCK_CONVEYOR.get(), pos, state);
    }

    protected AirlockConveyorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** アイテムが変化したときに呼ばれる。 */
    protected void contentsChanged() {
    }

    public ItemStackHandler buffer() {
        return buffer;
    }

    public Direction facing() {
        // getValue throws if the block state has no FACING property, so this needs the block to be
        // an AirlockConveyorBlock.
        return getBlockState().getValue(AirlockConveyorBlock.FACING);
    }

    /** FACING（搬出側）以外の面がアイテムハンドラとして露出する。 */
    @Nullable
    public IItemHandler handlerFor(@Nullable Direction side) {
        // The output face gets null, so nothing enters or leaves through it; every other face, and
        // a null side, share the one buffer.
        return side == facing() ? null : buffer;
    }

    public void serverTick() {
        if (level == null) {
            return;
        }
        // Pre-increment: the push runs on the fourth call and the counter then resets, giving one
        // attempt every 4 ticks.
        if (++timer < 4) {
            return;
        }
        timer = 0;
        pushForward();
    }

    /** 搬出を 1 回試す。バッファが空になったら true。 */
    protected boolean pushForward() {
        // This is the buffer's own stack, so only a copy goes to the target and the buffer changes
        // only through setStackInSlot.
        ItemStack s = buffer.getStackInSlot(0);
        if (s.isEmpty() || level == null) {
            // An empty buffer counts as done.
            return true;
        }
        Direction f = facing();
        // The neighbour is asked for its handler on the face touching this block, which is the
        // opposite of facing.
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK,
                worldPosition.relative(f), f.getOpposite());
        if (target == null) {
            // With no handler in front, the items stay and the result is false.
            return false;
        }
        // Inserts for real, filling matching stacks first. Example: with 10 held and room for 6,
        // rest has 4.
        ItemStack rest = ItemHandlerHelper.insertItemStacked(target, s.copy(), false);
        // Writes back only when something moved, so a fully refused push does not fire the change
        // hook.
        if (rest.getCount() != s.getCount()) {
            buffer.setStackInSlot(0, rest);
        }
        return rest.isEmpty();
    }

    /** 状況をプレイヤーに送る。 */
    public void showStatus(Player player) {
        if (level == null) {
            return;
        }
        Direction f = facing();
        BlockPos out = worldPosition.relative(f);
        // Uses the same capability lookup as pushForward, so the report matches what a push would
        // find.
        boolean target = level.getCapability(Capabilities.ItemHandler.BLOCK, out, f.getOpposite()) != null;
        ItemStack s = buffer.getStackInSlot(0);

        // The block's name is shown as a gold header.
        player.sendSystemMessage(getBlockState().getBlock().getName().withStyle(ChatFormatting.GOLD));
        // Shows the output direction and the name of the block in front.
        player.sendSystemMessage(Component.translatable("status.renvivan.airlock.direction",
                Component.translatable("direction.renvivan." + f.getName()),
                level.getBlockState(out).getBlock().getName()).withStyle(ChatFormatting.GRAY));
        // Shows either empty or the count and name of the held stack.
        player.sendSystemMessage((s.isEmpty()
                ? Component.translatable("status.renvivan.airlock.empty")
                : Component.translatable("status.renvivan.airlock.holding",
                        s.getCount(), s.getHoverName())).withStyle(ChatFormatting.GRAY));
        // With no handler in front and a sorter there, the message names the sorter face toward
        // this block and that face's mode instead of the generic no-target line.
        if (!target && level.getBlockEntity(out) instanceof SorterBlockEntity sorter) {
            SorterBlockEntity.Face face = sorter.toFace(f.getOpposite());
            player.sendSystemMessage(Component.translatable("status.renvivan.airlock.sorter_side",
                    Component.translatable("screen.renvivan.sorter.face." + face.name().toLowerCase()),
                    Component.translatable("screen.renvivan.sorter.mode."
                            + sorter.mode(face).name().toLowerCase())).withStyle(ChatFormatting.RED));
        } else if (!target) {
            player.sendSystemMessage(Component.translatable("status.renvivan.airlock.no_target")
                    .withStyle(ChatFormatting.RED));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The buffer is stored under "buffer", which loadAdditional reads back.
        tag.put("buffer", buffer.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        buffer.deserializeNBT(registries, tag.getCompound("buffer"));
    }
}
