/*
 * Runs a digging machine. Each work call walks a box region in a fixed order chosen by the mode,
 * skips blocks it must not or cannot take, and breaks the first minable one with the tool in its
 * tool slot. It then returns a tick delay derived from the block's hardness, the tool's speed and
 * any speed upgrades. A saved cursor indexes into that order, so positionAt, regionSize and the
 * size fields must agree, and every mode or size change resets the cursor through restart. A
 * separate per-tick path draws a particle outline for one player while previewTicks counts down.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.renvivan.item.UpgradeItem;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.rules.PlacedBlocks;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

import org.joml.Vector3f;

/**
 * The Miner. It digs with the pickaxe or shovel in its tool slot, waiting per block according
 * to the block's hardness and the tool's mining speed.
 *
 * <p>The region is a WIDTH x HEIGHT x LENGTH box in front of the Miner, or a
 * width&sup2; footprint going {@code depth} layers down below it. Five <b>modes</b> cycle
 * in the panel: <b>Shaft</b> digs straight down (by default to the world floor, see
 * {@link #maxDepth()}), <b>Tunnel</b> runs flat ahead, <b>Stairs&nbsp;Down</b> descends one
 * block per step ahead, <b>Stairs&nbsp;Up</b> climbs one block per step, and <b>Clear</b>
 * removes the whole box in front of it layer by layer from the top. Changing the mode or size
 * resets progress; the <b>preview</b> button outlines the region with particles.
 * Size is capped by installed <b>size</b> upgrades, length by <b>range</b> upgrades
 * (see {@link com.renvivan.item.UpgradeItem}); <b>speed</b> upgrades shorten the
 * per-block wait.
 *
 * <p>Minecraft's tier rule ({@code requiresCorrectToolForDrops}) is respected for pickaxe
 * blocks, so such a block under a too weak pickaxe is not mined (with a status message).
 */
public class MinerBlockEntity extends MachineBlockEntity {

    public enum Mode { SHAFT, TUNNEL, STAIRS_DOWN, STAIRS_UP, CLEAR }

    /**
     * Indexed by Mode.ordinal() for the panel cycle and the status text, so the order must match
     * the enum's declaration order.
     */
    private static final String[] MODE_NAMES = {"shaft", "tunnel", "stairs_down", "stairs_up", "clear"};

    // Pickaxes and shovels are accepted as the Miner's tool.
    @Override
    public boolean isValidTool(ItemStack stack) {
        return stack.getItem() instanceof PickaxeItem || stack.getItem() instanceof ShovelItem;
    }

    @Override protected boolean usesTool() { return true; }

    @Override protected String toolKey() { return "pickaxe"; }

    @Override
    public boolean isValidUpgrade(ItemStack stack) {
        return stack.getItem() instanceof UpgradeItem;
    }

    /** Highest size tier among installed size upgrades (0 when none). */
    private int sizeTier() {
        // Takes the highest tier rather than a sum, so two tier-1 size upgrades still give tier 1.
        int tier = 0;
        for (int i = 0; i < upgrades.getSlots(); i++)
            if (upgrades.getStackInSlot(i).getItem() instanceof UpgradeItem u
                    && u.kind() == UpgradeItem.Kind.SIZE)
                tier = Math.max(tier, u.tier());
        return tier;
    }

    /** Unupgraded footprint edge: the radius default, clamped to the minimum. */
    private int baseWidth() {
        // A configured radius of 1 gives 2*1+1 = 3, and a radius of 0 would give 1 but is raised
        // to 3.
        return Math.max(3, 2 * LBMConfig.get(LBMConfig.MINER_RADIUS, 1) + 1);
    }

    /** Footprint edge cap: the base plus 2 per size tier — always odd. */
    public int maxWidth() { return baseWidth() + 2 * sizeTier(); }

    /** Height cap: the length cap in Clear mode, otherwise the configured height (>= 3) plus 2 per size tier. */
    public int maxHeight() {
        // Clear mode borrows the length cap because its box may be as tall as it is long. In other
        // modes, a height setting of 3 with two size tiers gives 3 + 4 = 7.
        return mode == Mode.CLEAR
                ? maxLength()
                : Math.max(3, LBMConfig.get(LBMConfig.MINER_TUNNEL_HEIGHT, 3)) + 2 * sizeTier();
    }

    /** Length cap: the configured length x2 per range tier (max x4) — walking reach. */
    public int maxLength() {
        // At most two range upgrades count, so a configured length of 16 becomes 16, 32 or 64
        // through the shift.
        int tier = Math.min(2, countUpgrades(s -> UpgradeItem.is(s, UpgradeItem.Kind.RANGE)));
        return LBMConfig.get(LBMConfig.MINER_TUNNEL_LENGTH, 16) << tier;
    }

    /** Speed multiplier from installed speed upgrades (at most 3 of them count). */
    private float speedMultiplier() {
        // Each counted speed upgrade adds 0.75, so three or more give 1 + 2.25 = 3.25.
        return 1f + 0.75f * Math.min(3, countUpgrades(s -> UpgradeItem.is(s, UpgradeItem.Kind.SPEED)));
    }

    /** Ore filter installed: everything except {@code #c:ores} is skipped. */
    private boolean oreFilter() {
        return countUpgrades(s -> UpgradeItem.is(s, UpgradeItem.Kind.ORE_FILTER)) > 0;
    }

    /** The deepest layer the Shaft can reach: from under the Miner down to the world floor. */
    public int maxDepth() {
        // Falls back to 64 before the entity has a level. A Miner at the world floor still reports
        // 1, so the depth range is never empty.
        return level == null ? 64 : Math.max(1, worldPosition.getY() - level.getMinBuildHeight());
    }

    /** Shaft depth as actually dug: the chosen depth never goes below the world floor. */
    public int shaftDepth() { return Math.min(depth, maxDepth()); }

    /** Set the Shaft depth directly and restart the dig. */
    public void setDepth(int layers) {
        // Stored unclamped; shaftDepth limits it to the world floor wherever it is used.
        depth = layers;
        restart();
    }

    /** Clamp the size to the installed upgrades' limits. */
    private void clampDims() {
        // Every dimension is kept at least 1, so regionSize is never zero.
        width = Math.max(1, Math.min(width, maxWidth()));
        height = Math.max(1, Math.min(height, maxHeight()));
        length = Math.max(1, Math.min(length, maxLength()));
    }

    @Override
    protected void onUpgradesChanged() {
        // Only clamps and does not restart. If the region shrinks, the current sweep ends once the
        // cursor reaches the new regionSize.
        clampDims();
    }

    @Override
    protected void onOptionChanged(int option) {
        restart(); // the option changes which blocks are mined: start the dig anew
    }

    /** Player-placed blocks are mined only with the option on, and only if unowned or placed by the Miner's owner. */
    private boolean canDigPlaced(ServerLevel level, BlockPos pos) {
        if (!option(0)) return false;
        // A null placer means no owner is recorded for that block, and such blocks are allowed.
        UUID placer = PlacedBlocks.owner(level, pos);
        return placer == null || placer.equals(owner);
    }

    private Mode mode = Mode.SHAFT;
    private int width;
    private int height;
    private int length;
    /** Shaft depth in layers; {@link Integer#MAX_VALUE} means down to the world floor. */
    private int depth = Integer.MAX_VALUE;
    /**
     * Index into the scan order of positionAt, from 0 up to regionSize. It is saved, so a reloaded
     * Miner resumes mid-sweep.
     */
    private int cursor;
    /**
     * Set when the current sweep broke at least one block. A non-Shaft sweep is repeated only
     * while this is true.
     */
    private boolean minedThisPass;
    /**
     * Once true, work only reports status until restart clears it.
     */
    private boolean finished;
    /**
     * Ticks left of the particle preview, counted down in alwaysTick.
     */
    private int previewTicks;
    /**
     * Tool speed times the speed multiplier from the last mined block, shown in the digging
     * status.
     */
    private double lastSpeed = 1.0;
    private UUID previewPlayer;

    public MinerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MINER.get(), pos, state, 0, 3,
                new Opt("dig_placed", false));
        // The initial sizes come straight from the config and are then fitted to the caps by
        // clampDims.
        this.width = 2 * LBMConfig.get(LBMConfig.MINER_RADIUS, 1) + 1;
        this.height = LBMConfig.get(LBMConfig.MINER_TUNNEL_HEIGHT, 3);
        this.length = LBMConfig.get(LBMConfig.MINER_TUNNEL_LENGTH, 16);
        clampDims();

        // The cycle goes through setMode, so switching to Clear also gets its taller default
        // height.
        addCycle("mode", MODE_NAMES, () -> mode.ordinal(),
                v -> setMode(Mode.values()[v]));
        addNumber("width", 1, this::maxWidth, () -> width, v -> {
            width = v;
            restart();
        });
        addNumber("height", 1, this::maxHeight, () -> height, v -> {
            height = v;
            restart();
        });
        showOnlyWhen(() -> mode != Mode.SHAFT);
        addNumber("length", 1, this::maxLength, () -> length, v -> {
            length = v;
            restart();
        });
        showOnlyWhen(() -> mode != Mode.SHAFT);
        addNumber("depth", 1, this::maxDepth, this::shaftDepth, v -> {
            // With maxDepth 120, picking 120 stores MAX_VALUE, so the shaft keeps reaching the
            // floor if maxDepth later grows. Picking 50 stores 50.
            depth = v >= maxDepth() ? Integer.MAX_VALUE : v; // full depth stays live if it grows
            restart();
        });
        showOnlyWhen(() -> mode == Mode.SHAFT);

        addAction("preview", this::startPreview);
    }

    public Mode mode() { return mode; }

    public int width() { return width; }

    public int height() { return height; }

    public int length() { return length; }

    /** Switch the mode and restart the dig. */
    public void setMode(Mode m) {
        mode = m;
        // Clear uses a taller default height; other modes fall back to their own height cap.
        if (m == Mode.CLEAR && height < 8) height = Math.min(16, maxHeight());
        // Leaving Clear brings a tall Clear height back under the normal mode's cap before the
        // general clamp runs.
        if (m != Mode.CLEAR && height > maxHeight()) height = maxHeight();
        clampDims();
        restart();
    }

    /** Tunnel on/off maps onto the mode. */
    public void setTunnelMode(boolean tunnel) { setMode(tunnel ? Mode.TUNNEL : Mode.SHAFT); }

    public void setSize(int w, int h, int l) {
        width = w;
        height = h;
        length = l;
        clampDims();
        restart();
    }

    /** Any size/mode change starts the dig anew. */
    private void restart() {
        // Clearing both flags and the cursor makes the next work call start a fresh first sweep.
        cursor = 0;
        minedThisPass = false;
        finished = false;
        setChanged();
    }

    private Direction forward() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    /** Blocks in the current region; the shaft's depth follows the current world floor. */
    private int regionSize() {
        return switch (mode) {
            case SHAFT -> width * width * shaftDepth();
            case TUNNEL, STAIRS_DOWN, STAIRS_UP, CLEAR -> width * height * length;
        };
    }

    /**
     * The region coordinate for a scan index: the horizontal modes work one cross-section at a
     * time, starting right in front of the Miner, top row first; Clear works the whole box
     * layer by layer from the top; the Shaft fills the footprint layer by layer downward.
     */
    private BlockPos positionAt(int i) {
        // With width 5, off is 2 and columns run from -2 to +2 around the centre. An even width
        // runs one column further to the clockwise side.
        int off = (width - 1) / 2; // columns mirrored around the centre column
        Direction f = forward();
        Direction side = f.getClockWise();
        return switch (mode) {
            case SHAFT -> {
                // Example: width 3 and i = 10 give layer 1 and k = 1, which is the block at x+0,
                // y-2, z-1 relative to the Miner.
                int per = width * width;
                int layer = i / per; // 0 = just under the Miner
                int k = i % per;
                yield new BlockPos(worldPosition.getX() + k % width - off, worldPosition.getY() - 1 - layer,
                        worldPosition.getZ() + k / width - off);
            }
            case STAIRS_DOWN, STAIRS_UP, TUNNEL -> {
                // Example: width 3, height 3 and i = 4 give d = 1 and r = 4, so h = 1 and w = 0.
                // That is the middle row of the centre column, one step ahead.
                int per = height * width;
                int d = i / per + 1; // steps out from d=1 (in front) to d=length (farthest)
                int r = i % per;
                int h = height - 1 - r / width; // rows above the floor, top row first
                int w = r % width - off;
                // The floor shifts by one block per step, so at d = 3 Stairs Down starts two
                // blocks lower and Stairs Up two blocks higher.
                int base = mode == Mode.STAIRS_DOWN ? -(d - 1)
                        : mode == Mode.STAIRS_UP ? d - 1 : 0;
                yield worldPosition.relative(f, d).relative(side, w).above(base + h);
            }
            case CLEAR -> {
                // Example: width 3, length 16 and i = 50 give layer 1 and r = 2, which is the
                // first slice ahead, one column clockwise, on the second row from the top.
                int per = length * width;
                int layer = i / per; // the top layer goes first
                int r = i % per;
                yield worldPosition.relative(f, r / width + 1).relative(side, r % width - off)
                        .above(height - 1 - layer); // top to bottom
            }
        };
    }

    @Override
    protected int work(ServerLevel level) {
        // Checked before anything else, so a full output pauses even a finished dig's status and
        // retries every 20 ticks.
        if (outputFull()) {
            setStatus("output_full");
            return 20;
        }
        if (finished) {
            // "finished" means the Shaft was set to reach the floor. A shorter chosen depth, or
            // any other mode, reports "dig_done".
            setStatus(mode == Mode.SHAFT && depth >= maxDepth() ? "finished" : "dig_done");
            return 100;
        }
        ItemStack tool = toolStack();
        int size = regionSize();
        // Scan: blocks the machine must not mine (air, fluids and waterlogged blocks, bedrock /
        // unbreakable, block entities) are skipped without a tick of work, as are positions
        // outside the build height.
        for (int scanned = 0; scanned < 512; scanned++) {
            if (cursor >= size) {
                // A Shaft ends after a single sweep. The other modes end after a sweep that broke
                // nothing.
                if (mode == Mode.SHAFT || !minedThisPass) {
                    finished = true;
                    setChanged();
                    setStatus(mode == Mode.SHAFT && depth >= maxDepth() ? "finished" : "dig_done");
                    return 100;
                }
                cursor = 0; // a full sweep mined something (blocks may have fallen in):
                minedThisPass = false; // the next sweep cleans them up
            }
            BlockPos target = positionAt(cursor);
            // Positions above or below the build height are skipped silently, which can happen
            // with Stairs Up and Clear.
            if (level.isOutsideBuildHeight(target)) { cursor++; continue; }
            BlockState state = level.getBlockState(target);
            if (shouldSkip(level, target, state)) {
                cursor++;
                continue;
            }
            Integer wait = mine(level, target, state, tool);
            if (wait == null) { // the block could not be broken: move on
                cursor++;
                continue;
            }
            // A negative value means the tool was too weak. The cursor stays on that block and the
            // magnitude is returned as the retry delay.
            if (wait < 0) return -wait; // tool can't harvest it — retry the same block later
            cursor++;
            minedThisPass = true;
            setChanged();
            setStatus("digging", Component.translatable(
                            "option.renvivan.mode." + MODE_NAMES[mode.ordinal()]),
                    target.getY(), MachineHelper.formatSpeed(lastSpeed));
            // Speed upgrades shorten the per-block wait.
            return Math.max(1, Math.round(wait / speedMultiplier()));
        }
        // All 512 positions were skipped, so the scan continues on the next call.
        return 1;
    }

    /**
     * Mine one block with the held tool.
     *
     * @return the wait in ticks, or {@code null} if the block could not be broken, or a
     *         negative retry delay if the tool can't harvest the block.
     */
    private Integer mine(ServerLevel level, BlockPos target, BlockState state, ItemStack tool) {
        // Tier rule: if drops require a correct tool, the held tool must be correct —
        // enforced only for blocks mineable with a pickaxe.
        boolean correct = !state.requiresCorrectToolForDrops()
                || !tool.isEmpty() && tool.isCorrectToolForDrops(state);
        // A block needing a correct tool that is not in the pickaxe tag can still be broken here,
        // even if it yields no drops.
        boolean canMine = correct || !state.is(BlockTags.MINEABLE_WITH_PICKAXE);
        if (!canMine) {
            setStatus(tool.isEmpty() ? "need_pickaxe" : "need_better_tool", state.getBlock().getName());
            return -40; // retry shortly — a fitting pickaxe may be put into the tool slot
        }
        // Never negative here, because shouldSkip already rejected unbreakable blocks.
        float hardness = state.getDestroySpeed(level, target); // >= 0 here
        double speed = MachineHelper.toolSpeed(level, tool);
        lastSpeed = speed * speedMultiplier();
        if (!MachineHelper.breakBlock(this, target, tool)) {
            return null;
        }
        // Blocks with zero hardness never cost durability.
        if (LBMConfig.MINER_TOOL_DURABILITY.get() && hardness > 0) {
            MachineHelper.damageTool(this, level, tool);
        }
        // Example: base ticks 30, hardness 1.5 and speed 6 give round(7.5) = 8. Hardness is
        // floored at 0.2 so instant blocks still take time, and the result is held between 2 and
        // 400.
        return (int) Math.max(2, Math.min(400,
                Math.round(LBMConfig.MINER_BASE_TICKS.get() * Math.max(hardness, 0.2f) / speed)));
    }

    /** Blocks never mined: air, fluids, unbreakable blocks (bedrock), block entities (chests, spawners),
     *  non-ores with the ore filter, and player-placed blocks unless the dig-placed option allows them. */
    private boolean shouldSkip(ServerLevel level, BlockPos pos, BlockState state) {
        // The cheap state checks come first. The placed-block lookup runs last and only for blocks
        // that passed everything else.
        if (state.isAir() || !state.getFluidState().isEmpty()) return true;
        if (state.getDestroySpeed(level, pos) < 0f) return true;
        if (state.hasBlockEntity()) return true;
        // The ore filter narrows mining to the `c:ores` convention tag.
        if (oreFilter() && !state.is(Tags.Blocks.ORES)) return true;
        return PlacedBlocks.isPlayerPlaced(level, pos) && !canDigPlaced(level, pos);
    }

    /** Preview: highlight the region as it is now, ~10 seconds, without changing the job. */
    private void startPreview(ServerPlayer player) {
        // 200 ticks is about ten seconds at 20 ticks per second. Only the requesting player, kept
        // by UUID, is shown the outline.
        previewTicks = 200;
        previewPlayer = player.getUUID();
        player.displayClientMessage(Component.translatable("message.renvivan.preview"), true);
    }

    @Override
    protected void alwaysTick(ServerLevel level) {
        if (previewTicks <= 0) {
            return;
        }
        // Tests the value before the decrement, so 200, 190 and so on down to 10 draw, giving 20
        // outlines.
        if (previewTicks-- % 10 != 0) {
            return; // the outline is drawn every 10 ticks
        }
        ServerPlayer p = previewPlayer == null ? null
                : level.getServer().getPlayerList().getPlayer(previewPlayer);
        // The preview stops if the player has left or is in another dimension.
        if (p == null || p.level() != level) {
            previewTicks = 0;
            return;
        }
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(1f, 0.55f, 0.1f), 1.2f);
        int off = (width - 1) / 2;
        Direction f = forward();
        Direction side = f.getClockWise();
        switch (mode) {
            case SHAFT -> {
                // Shaft: the footprint's outline down the dug depth — capped at 24 layers.
                int depth = Math.min(24, shaftDepth());
                // The corner one block below the Miner on the footprint's minus side. The opposite
                // corner lies width-1 across and depth-1 down.
                BlockPos a = worldPosition.offset(-off, -1, -off);
                MachineHelper.outline(level, p, dust, a, a.offset(width - 1, -(depth - 1), width - 1));
            }
            case TUNNEL, CLEAR -> // one box: width x height x length in front of the Miner
                MachineHelper.outline(level, p, dust,
                        worldPosition.relative(f, 1).relative(side, -off),
                        worldPosition.relative(f, length).relative(side, width - 1 - off)
                                .above(height - 1));
            default ->
                // Stairs: one cross-section per step, capped at 32 steps.
                  {
                // The floor offset matches positionAt, so each outlined cross-section is the slice
                // that step actually digs.
                for (int d = 1; d <= Math.min(length, 32); d++) {
                    int base = mode == Mode.STAIRS_DOWN ? -(d - 1) : d - 1;
                    BlockPos a = worldPosition.relative(f, d).relative(side, -off).above(base);
                    MachineHelper.outline(level, p, dust, a,
                            worldPosition.relative(f, d).relative(side, width - 1 - off)
                                    .above(base + height - 1));
                }
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stored by enum name, so reordering the enum does not change saved modes.
        tag.putString("mode", mode.name());
        tag.putInt("width", width);
        tag.putInt("height", height);
        tag.putInt("length", length);
        tag.putInt("depth", depth);
        tag.putInt("cursor", cursor);
        tag.putBoolean("minedThisPass", minedThisPass);
        tag.putBoolean("finished", finished);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        try {
            // A missing or unknown name makes valueOf throw IllegalArgumentException, and the mode
            // is then taken from the boolean "tunnel" entry in the options compound.
            mode = Mode.valueOf(tag.getString("mode"));
        } catch (IllegalArgumentException e) {
            // no valid mode name: fall back to the "tunnel" option flag
            mode = tag.getCompound("options").getBoolean("tunnel") ? Mode.TUNNEL : Mode.SHAFT;
        }
        // Without a saved width, the constructor's configured and clamped sizes are kept. Depth is
        // read only if present and otherwise stays MAX_VALUE.
        if (tag.contains("width")) {
            width = tag.getInt("width");
            height = tag.getInt("height");
            length = tag.getInt("length");
            if (tag.contains("depth")) depth = tag.getInt("depth");
        }
        // Missing entries read as 0 and false, which is the same state restart sets.
        cursor = tag.getInt("cursor");
        minedThisPass = tag.getBoolean("minedThisPass");
        finished = tag.getBoolean("finished");
    }
}
