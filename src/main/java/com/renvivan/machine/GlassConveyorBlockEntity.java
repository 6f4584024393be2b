/*
 * Buffers one item stack and carries it through the block toward a neighbouring inventory, with
 * each of the six faces set to accept items, deliver them or stay closed. Face handlers from
 * handlerFor feed the buffer and mark the entry face in pendingFrom. contentsChanged then records
 * the entry face and an exit face chosen by pickOutput, and pushes a small update tag to clients.
 * serverTick counts progress up to travelTicks and then offers the stack to output inventories,
 * advancing a shared round-robin cursor. On the client, loadAdditional reads that tag, and
 * clientTick and renderProgress drive the animation.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.renvivan.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The multi-face conveyor. It is an {@link AirlockConveyorBlockEntity} - one
 * item buffer, items pulled in from above, and a status report - with a
 * per-face {@link Mode} on every side:
 *
 * <ul>
 *   <li>{@link Mode#INPUT} - the face accepts items from outside.</li>
 *   <li>{@link Mode#OUTPUT} - the face hands items on to the adjacent
 *       inventory. Several outputs are used in rotation.</li>
 *   <li>{@link Mode#OFF} - the side is sealed.</li>
 * </ul>
 *
 * <p>The client animates one travelling item from the entry face to the
 * chosen exit face over {@link #travelTicks()} ticks.
 */
public class GlassConveyorBlockEntity extends AirlockConveyorBlockEntity {

    public enum Mode { INPUT, OUTPUT, OFF }

    /**
     * Cached once and indexed by get3DDataValue, so index 0 is DOWN, 1 UP, 2 NORTH, 3 SOUTH, 4
     * WEST and 5 EAST, matching the modes and sideHandlers arrays.
     */
    private static final Direction[] DIRS = Direction.values();

    private final Mode[] modes = new Mode[6];
    /**
     * Built lazily per face by handlerFor and reused afterwards, so each input face always hands
     * out the same handler object.
     */
    private final IItemHandler[] sideHandlers = new IItemHandler[6];

    /** The face the next inserted item entered through. */
    private int pendingFrom = -1;
    /**
     * Ticks the current load has spent in transit; it is reset to zero whenever the buffer is
     * empty.
     */
    private int progress;
    /** Animation: where the current item came from and is going (entry/exit faces). */
    private int fromSide = -1;
    private int toSide = -1;
    /** Round-robin cursor over the outputs, for fair splitting. */
    private int roundRobin;

    // --- sync --------------------------------------------------------------

    private ItemStack synced = ItemStack.EMPTY;
    /**
     * Counts new loads and is sent to clients, so they can tell a fresh arrival from a repeated
     * update for the same load.
     */
    private int arrivals;
    /**
     * Counts idle ticks between pulls from above; it only advances while the buffer is empty.
     */
    private int vacuumTimer;

    // --- client animation ---------------------------------------------------

    private ItemStack shown = ItemStack.EMPTY;
    private int shownFrom = -1;
    private int shownTo = -1;
    private int clientProgress;
    /**
     * The previous tick's clientProgress, kept so renderProgress can interpolate between ticks.
     */
    private int prevClientProgress;
    /** Arrival count the client last started animating. */
    private int clientArrival;

    public GlassConveyorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GLASS_CONVEYOR.get(), pos, state);
        Direction facing = state.getValue(GlassConveyorBlock.FACING);
        // The face the block points to starts as the only output, and the other five accept items.
        for (Direction d : DIRS) modes[d.get3DDataValue()] = d == facing ? Mode.OUTPUT : Mode.INPUT;
    }

    /** Ticks per block, tunable in the config. */
    public static int travelTicks() {
        // Clamped to at least 1 so renderProgress never divides by zero; 8 is passed as the
        // default value.
        return Math.max(1, LBMConfig.get(LBMConfig.GLASS_CONVEYOR_TICKS_PER_BLOCK, 8));
    }

    @Override
    public Direction facing() {
        return getBlockState().getValue(GlassConveyorBlock.FACING);
    }

    public Mode mode(Direction d) {
        return modes[d.get3DDataValue()];
    }

    /** Configure one face; the facing is re-aligned to an output face if needed. */
    public void setMode(Direction d, Mode m) {
        if (mode(d) == m) return;
        modes[d.get3DDataValue()] = m;
        // Capabilities are invalidated because handlerFor answers differently once a face's mode
        // changes.
        setChanged();
        invalidateCapabilities();
        // Block state and neighbour updates happen on the server only; the client just stores the
        // new mode.
        if (level != null && !level.isClientSide) {
            alignFacing();
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    public void cycle(Direction d, boolean back) {
        int n = Mode.values().length;
        // Adding n - 1 steps back by one modulo the three modes: INPUT reversed gives (0 + 2) % 3
        // = 2, OFF, and OFF forward gives (2 + 1) % 3 = 0, INPUT.
        setMode(d, Mode.values()[(mode(d).ordinal() + (back ? n - 1 : 1)) % n]);
    }

    /** If the facing is no longer an output, turn it to the first output face. */
    private void alignFacing() {
        if (level == null || mode(facing()) == Mode.OUTPUT) return;
        // Scans in DIRS order, so the lowest-indexed output wins; if there is no output at all,
        // the facing is left as it was.
        for (Direction d : DIRS) {
            if (mode(d) == Mode.OUTPUT) {
                // Flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(worldPosition, getBlockState().setValue(GlassConveyorBlock.FACING, d), Block.UPDATE_ALL);
                return;
            }
        }
    }

    /** The next output in rotation, preferring one with an inventory behind it. */
    private int pickOutput() {
        int fallback = -1;
        for (int k = 0; k < 6; k++) {
            // Starts at the cursor and wraps around. With roundRobin 4 and outputs at 1 and 5,
            // where only 1 has an inventory behind it, 5 becomes the fallback and 1 is returned.
            int i = (roundRobin + k) % 6;
            if (modes[i] != Mode.OUTPUT) continue;
            if (fallback < 0) fallback = i;
            if (target(DIRS[i]) != null) return i;
        }
        // Returns -1 when no face is set to OUTPUT at all.
        return fallback; // no inventory behind any output: use the first one
    }

    // --- capabilities ---------------------------------------------------------

    @Override
    @Nullable
    public IItemHandler handlerFor(@Nullable Direction side) {
        // Unsided: the plain buffer.
        if (side == null) return buffer();
        // Output and sealed faces expose nothing, so neighbours can neither insert nor extract
        // through them.
        if (mode(side) != Mode.INPUT) return null;
        int i = side.get3DDataValue();
        if (sideHandlers[i] == null) sideHandlers[i] = new SideHandler(i);
        return sideHandlers[i];
    }

    /** A per-face handler: inserts remember the face, extraction is impossible. */
    private final class SideHandler implements IItemHandler {
        private final int side;

        SideHandler(int side) { this.side = side; }

        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return buffer().getStackInSlot(slot); }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // The face is recorded only for a real insert and cleared right after. An insert
            // through the unsided buffer therefore sees -1, and contentsChanged then places the
            // entry opposite the exit.
            if (!simulate) pendingFrom = side;
            ItemStack rest = buffer().insertItem(slot, stack, simulate);
            if (!simulate) pendingFrom = -1;
            return rest;
        }

        /**
         * Always empty: items leave only when serverTick delivers them.
         */
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return buffer().getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }
    }

    /** The adjacent inventory behind an output face, if any. */
    @Nullable
    private IItemHandler target(Direction out) {
        // Asks the neighbour for its handler on the face that touches this block, which is why the
        // opposite direction is passed.
        return level == null ? null
                : level.getCapability(Capabilities.ItemHandler.BLOCK, worldPosition.relative(out), out.getOpposite());
    }

    // --- server ---------------------------------------------------------------

    @Override
    public void serverTick() {
        if (level == null) return;
        ItemStack s = buffer().getStackInSlot(0);

        if (s.isEmpty()) {
            // Clearing progress here means the next load always starts its transit from zero.
            progress = 0;
            // Idle and loadable: suck in loose items from on top.
            if (mode(Direction.UP) == Mode.INPUT && ++vacuumTimer >= 5) {
                // Reached on every fifth idle tick while the top face accepts items; the counter
                // then restarts.
                vacuumTimer = 0;
                pullFromTop();
            }
            return;
        }

        // With 8 travel ticks, a load arriving at progress 0 counts for 8 ticks and first tries to
        // leave on the ninth. It then stays at the limit and retries every tick until some output
        // accepts part of it.
        if (progress < travelTicks()) {
            progress++;
            return;
        }

        // Arrived: try the chosen output first, then the other outputs in
        // rotation.
        for (int k = 0; k < 7; k++) {
            // Step 0 tries toSide, and steps 1 to 6 visit all six faces from the cursor; for
            // example, roundRobin 4 gives 4, 5, 0, 1, 2, 3, so toSide may be tried twice.
            int i = k == 0 ? toSide : (roundRobin + k - 1) % 6;
            if (i < 0 || modes[i] != Mode.OUTPUT) continue;
            IItemHandler t = target(DIRS[i]);
            if (t == null) continue;
            ItemStack cur = buffer().getStackInSlot(0);
            // A copy is offered so the buffer's own stack is not changed by the insert; the
            // remainder is written back below.
            ItemStack rest = ItemHandlerHelper.insertItemStacked(t, cur.copy(), false);
            // Any partial acceptance counts. The cursor moves past the accepting face, and
            // whatever is left stays buffered for the next tick without restarting progress.
            if (rest.getCount() != cur.getCount()) {
                roundRobin = (i + 1) % 6;
                buffer().setStackInSlot(0, rest);
                return;
            }
        }
    }

    private void pullFromTop() {
        // The box covers the block above but stops 0.6 of a block above this block's top, which
        // catches items resting on it.
        AABB above = new AABB(worldPosition.above()).setMaxY(worldPosition.getY() + 1.6);
        for (ItemEntity e : level.getEntitiesOfClass(ItemEntity.class, above, Entity::isAlive)) {
            // Inserts through the UP face handler, so the load is recorded as entering from above.
            ItemStack rest = handlerFor(Direction.UP).insertItem(0, e.getItem().copy(), false);
            if (rest.isEmpty()) e.discard();
            else e.setItem(rest);
            return; // one item entity per check
        }
    }

    @Override
    protected void contentsChanged() {
        ItemStack now = buffer().getStackInSlot(0);
        // New load: note its entry and exit faces.
        boolean arrived = synced.isEmpty() && !now.isEmpty();
        if (now.isEmpty()) progress = 0;
        // synced is only empty after the buffer has emptied, so an arrival fires once per load and
        // not on every count change.
        if (arrived) {
            arrivals++;
            // pendingFrom is still set while a face handler's insert is running, so that face
            // becomes the entry.
            fromSide = pendingFrom;
            toSide = pickOutput();
            if (fromSide < 0 && toSide >= 0) // inserted without a face: enter opposite the exit
                fromSide = DIRS[toSide].getOpposite().get3DDataValue();
        }
        // Clients are updated on an arrival or when the item or its components differ; a change in
        // count alone sends nothing.
        if (level != null && !level.isClientSide
                && (arrived || !ItemStack.isSameItemSameComponents(now, synced))) {
            // Only a single item is kept, which is all the animation needs.
            synced = now.isEmpty() ? ItemStack.EMPTY : now.copyWithCount(1);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public void showStatus(Player player) {
        if (level == null) return;
        player.sendSystemMessage(getBlockState().getBlock().getName().withStyle(ChatFormatting.GOLD));
        ItemStack s = buffer().getStackInSlot(0);
        player.sendSystemMessage((s.isEmpty()
                ? Component.translatable("status.renvivan.airlock.empty")
                : Component.translatable("status.renvivan.airlock.holding", s.getCount(), s.getHoverName()))
                .withStyle(ChatFormatting.GRAY));
        // Each output face gets a line naming the neighbouring block, or a red line when nothing
        // there takes items; a final red line warns when no face is an output.
        boolean anyOut = false;
        for (Direction d : DIRS) {
            if (mode(d) != Mode.OUTPUT) continue;
            anyOut = true;
            Component dir = Component.translatable("direction.renvivan." + d.getName());
            player.sendSystemMessage((target(d) != null
                    ? Component.translatable("status.renvivan.glass.out", dir,
                    level.getBlockState(worldPosition.relative(d)).getBlock().getName())
                    : Component.translatable("status.renvivan.glass.out_nothing", dir))
                    .withStyle(target(d) != null ? ChatFormatting.GRAY : ChatFormatting.RED));
        }
        if (!anyOut) player.sendSystemMessage(Component.translatable("status.renvivan.glass.no_output")
                .withStyle(ChatFormatting.RED));
    }

    // --- client ----------------------------------------------------------------

    public void clientTick() {
        prevClientProgress = clientProgress;
        // Advances only while an item is shown and stops at travelTicks, so the item comes to rest
        // at the exit face.
        if (!shown.isEmpty() && clientProgress < travelTicks()) clientProgress++;
    }

    public ItemStack shownItem() { return shown; }

    /**
     * Before any face data has arrived, the item is drawn from behind the block toward its facing.
     */
    public Direction shownFrom() { return shownFrom >= 0 ? DIRS[shownFrom] : facing().getOpposite(); }

    public Direction shownTo() { return shownTo >= 0 ? DIRS[shownTo] : facing(); }

    /** The item's position along its transit, interpolated for the frame. */
    public float renderProgress(float partialTick) {
        // Example: previous 3, current 4, partial tick 0.5 and 8 travel ticks give 3.5 / 8 =
        // 0.4375.
        float p = prevClientProgress + (clientProgress - prevClientProgress) * partialTick;
        return Math.min(1.0f, p / travelTicks());
    }

    // --- sync tag ----------------------------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Holds only the animation data, and always includes the arrival key, which loadAdditional
        // uses to tell this tag from a saved one.
        CompoundTag tag = new CompoundTag();
        if (!synced.isEmpty()) tag.put("show", synced.save(registries));
        tag.putInt("arrival", arrivals);
        tag.putInt("progress", progress);
        tag.putInt("from", fromSide);
        tag.putInt("to", toSide);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        int[] faces = new int[6];
        for (int i = 0; i < 6; i++) faces[i] = modes[i].ordinal();
        // Modes are stored as ordinals; progress is not saved, so a load in transit restarts its
        // travel after reloading.
        tag.putIntArray("faces", faces);
        tag.putInt("from", fromSide);
        tag.putInt("to", toSide);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        if (tag.contains("arrival")) { // update tag: animation only
            boolean wasShown = !shown.isEmpty();
            shown = tag.contains("show") ? ItemStack.parseOptional(registries, tag.getCompound("show")) : ItemStack.EMPTY;
            shownFrom = tag.getInt("from");
            shownTo = tag.getInt("to");
            // Repeated updates for the same load keep the local progress, so the item does not
            // jump back; the server's progress, clamped to the travel time, seeds a new animation.
            int arrival = tag.getInt("arrival");
            // Only restart the animation for a new arrival or when nothing was shown before.
            if (arrival != clientArrival || !wasShown) {
                clientArrival = arrival;
                clientProgress = prevClientProgress = Math.min(tag.getInt("progress"), travelTicks());
            }
            return;
        }
        super.loadAdditional(tag, registries);
        int[] faces = tag.getIntArray("faces");
        // A missing or wrongly sized array leaves the constructor's defaults in place, and each
        // stored value is clamped into the mode range.
        if (faces.length == 6) {
            for (int i = 0; i < 6; i++)
                modes[i] = Mode.values()[Math.max(0, Math.min(Mode.values().length - 1, faces[i]))];
        }
        // Safety net: never hold items with no way out.
        boolean anyOut = false;
        for (Mode mode : modes) anyOut |= mode == Mode.OUTPUT;
        // The face the block points to is the one forced to OUTPUT, which keeps the facing
        // consistent with the outputs.
        if (!anyOut) modes[facing().get3DDataValue()] = Mode.OUTPUT;
        fromSide = tag.contains("from") ? tag.getInt("from") : -1;
        toSide = tag.contains("to") ? tag.getInt("to") : -1;
        // Rebuilt from the loaded buffer so the next contents change does not count the stored
        // load as a new arrival.
        synced = buffer().getStackInSlot(0).isEmpty() ? ItemStack.EMPTY
                : buffer().getStackInSlot(0).copyWithCount(1);
    }
}
