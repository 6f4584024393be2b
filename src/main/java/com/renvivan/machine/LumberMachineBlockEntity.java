/*
 * Runs a machine that chops the tree in front of it with the axe in its tool slot, clears that
 * tree's natural leaves, then replants and optionally bonemeals a sapling. Each call to work does
 * one step and returns a wait in ticks before the next step. Two queues carry state across calls:
 * pending holds logs found by scanTree and loses one log per call, and pendingLeaves is filled by
 * findLeaves and drained only once pending is empty. lastLog remembers the last log chopped so
 * replant can prefer the matching sapling, and store keeps a reserve of saplings in the input
 * slots.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.rules.PlacedBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class LumberMachineBlockEntity extends MachineBlockEntity {
    /**
     * Indices into the option list, matching the order of the Opt arguments given to the super
     * constructor.
     */
    public static final int OPT_REPLANT = 0, OPT_FERTILIZE = 1, OPT_LEAVES = 2;

    /**
     * Number of leaf blocks clearLeaves breaks per call.
     */
    private static final int LEAVES_PER_CYCLE = 6;

    /**
     * Log positions ordered highest first; a new tree is scanned only after this empties.
     */
    private final Deque<BlockPos> pending = new ArrayDeque<>();
    private final Deque<BlockPos> pendingLeaves = new ArrayDeque<>();
    /**
     * Defaults to oak, so a replant before any chop looks for oak saplings first.
     */
    private Block lastLog = Blocks.OAK_LOG;
    /**
     * Counts work calls; drops are vacuumed on every second call.
     */
    private int vacuumTimer;
    /**
     * Grows by 20 per fertilize call, which matches the 20-tick wait work returns while no log is
     * in front.
     */
    private int growTimer;

    public LumberMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LUMBER_MACHINE.get(), pos, state, 2,
                new Opt("replant", true), new Opt("fertilize", true), new Opt("leaves", true));
    }

    @Override
    public boolean isValidTool(ItemStack stack) {
        return stack.getItem() instanceof AxeItem;
    }

    @Override
    protected boolean usesTool() {
        return true;
    }

    @Override
    protected String toolKey() {
        return "axe";
    }

    @Override
    public boolean isValidInput(ItemStack stack) {
        return stack.is(ItemTags.SAPLINGS);
    }

    @Override
    public String inputLabelKey() {
        return "screen.renvivan.input.saplings";
    }

    private Direction facing() {
        return getBlockState().getValue(MachineBlock.FACING);
    }

    private static boolean isLog(BlockState s) {
        return s.is(BlockTags.LOGS);
    }

    @Override
    protected int work(ServerLevel level) {
        BlockPos front = worldPosition.relative(facing());

        // The box is the front block grown by 7 on the horizontal axes and 10 vertically, so 15 by
        // 21 by 15 blocks.
        if (++vacuumTimer >= 2) {
            vacuumTimer = 0;
            collectDrops(level, new AABB(front).inflate(7, 10, 7));
        }

        // This check comes after vacuuming, so a full output blocks all chopping, leaf clearing
        // and replanting.
        if (outputFull()) {
            setStatus("output_full");
            return 20;
        }

        // Leaves are handled only once every queued log is gone, and at a fast 2-tick pace.
        if (pending.isEmpty() && !pendingLeaves.isEmpty()) {
            clearLeaves(level);
            return 2;
        }

        if (pending.isEmpty()) {
            BlockPos start = findLogInFront(level, front);
            if (start == null) {
                replant(level, front);
                return 20;
            }
            scanTree(level, start);
        }

        // Queued positions that are no longer logs, for example because a player broke them, are
        // skipped until a real log turns up.
        BlockPos next = pending.pollFirst();
        while (next != null && !isLog(level.getBlockState(next))) {
            next = pending.pollFirst();
        }
        // Every queued position was stale; pending is empty now, so the next call rescans.
        if (next == null) {
            return 5;
        }

        ItemStack axe = toolStack();
        double speed = MachineHelper.toolSpeed(level, axe);
        // Read before breaking, because the position no longer holds the log afterwards.
        lastLog = level.getBlockState(next).getBlock();
        if (MachineHelper.breakBlock(this, next, axe)) {
            MachineHelper.damageTool(this, level, axe);
            // The axe stack being empty after damage means the axe broke on this log.
            if (axe.isEmpty()) {
                setStatus("chopping_no_axe", pending.size());
            } else {
                setStatus("chopping", pending.size(), MachineHelper.formatSpeed(speed));
            }
        }
        // Base time divided by tool speed, never below 2: with 20 ticks per log and speed 4 this
        // gives 5, and with speed 16 it gives 1.25, which rounds to 1 and is raised to 2.
        return (int) Math.max(2, Math.round(LBMConfig.LUMBER_TICKS_PER_LOG.get() / speed));
    }

    @Nullable
    private static BlockPos findLogInFront(ServerLevel level, BlockPos front) {
        // Checks from one block below the front up to two above, bottom first, so the lowest log
        // wins.
        for (int dy = -1; dy <= 2; dy++) {
            BlockPos p = front.above(dy);
            if (isLog(level.getBlockState(p))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Breadth-first search from start that only steps sideways or upward, never below start's
     * height, and stops once max logs are collected. Player-placed logs are never added, and a
     * player-placed start yields a list holding only start.
     */
    private void scanTree(ServerLevel level, BlockPos start) {
        int max = LBMConfig.LUMBER_MAX_LOGS.get();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> logs = new ArrayList<>();
        queue.add(start);
        seen.add(start);
        int minY = start.getY();

        boolean startPlaced = PlacedBlocks.isPlayerPlaced(level, start);
        while (!queue.isEmpty() && logs.size() < max) {
            BlockPos p = queue.poll();
            logs.add(p);
            if (startPlaced) {
                // A player-placed log is chopped on its own, never as part of a tree.
                break;
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = 0; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        BlockPos n = p.offset(dx, dy, dz);
                        // Adding to seen happens before the log test, so every position, log or
                        // not, is read at most once.
                        if (n.getY() < minY || !seen.add(n)) {
                            continue;
                        }
                        if (isLog(level.getBlockState(n)) && !PlacedBlocks.isPlayerPlaced(level, n)) {
                            queue.add(n);
                        }
                    }
                }
            }
        }

        if (!startPlaced && option(OPT_LEAVES)) {
            findLeaves(level, logs, start);
        }

        // Highest logs first, then those farthest from start: two logs at the same height that are
        // 3 and 1 blocks away (distSqr 9 and 1) are taken in that order.
        logs.sort(Comparator.<BlockPos>comparingInt(pos -> -pos.getY())
                .thenComparingDouble(pos -> -pos.distSqr(start)));
        pending.clear();
        pending.addAll(logs);
    }

    private void replant(ServerLevel level, BlockPos front) {
        BlockState at = level.getBlockState(front);
        // A sapling already stands in front, so the only remaining job is to speed its growth.
        if (at.is(BlockTags.SAPLINGS)) {
            fertilize(level, front, at);
            return;
        }
        if (!option(OPT_REPLANT) || !LBMConfig.LUMBER_REPLANT.get()) {
            setStatus("waiting_tree");
            return;
        }
        // The oak sapling's canSurvive serves as a general test of the ground before any sapling
        // is chosen.
        if (!at.isAir() || !Blocks.OAK_SAPLING.defaultBlockState().canSurvive(level, front)) {
            setStatus("no_log_in_front");
            return;
        }

        // Turns the log's registry path into a sapling path: stripped_spruce_log becomes
        // spruce_sapling and birch_wood becomes birch_sapling.
        String wanted = BuiltInRegistries.BLOCK.getKey(lastLog).getPath()
                .replace("stripped_", "").replace("_log", "_sapling").replace("_wood", "_sapling");
        Predicate<ItemStack> same = s -> s.is(ItemTags.SAPLINGS)
                && BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(wanted)
                && canPlant(level, front, s);
        Predicate<ItemStack> any = s -> s.is(ItemTags.SAPLINGS) && canPlant(level, front, s);

        // Preference order: matching type from input, any type from input, matching from output,
        // then any from output.
        ItemStack sapling = takeInput(same);
        if (sapling.isEmpty()) {
            sapling = takeInput(any);
        }
        if (sapling.isEmpty()) {
            sapling = takeOutput(same);
        }
        if (sapling.isEmpty()) {
            sapling = takeOutput(any);
        }
        if (sapling.isEmpty()) {
            setStatus("need_sapling");
            return;
        }
        // Both predicates require canPlant, which accepts only BlockItems.
        Block block = ((BlockItem) sapling.getItem()).getBlock();
        level.setBlockAndUpdate(front, block.defaultBlockState());
        level.playSound(null, front, SoundEvents.GRASS_PLACE, SoundSource.BLOCKS, 1f, 1f);
        setStatus("growing");
    }

    private void fertilize(ServerLevel level, BlockPos front, BlockState sapling) {
        // A boost of zero or less, or the option being off, leaves the sapling to grow on its own.
        int boost = LBMConfig.LUMBER_GROWTH_BOOST_TICKS.get();
        if (boost <= 0 || !option(OPT_FERTILIZE)) {
            setStatus("growing");
            return;
        }
        setStatus("fertilizing");
        growTimer += 20;
        if (growTimer < boost) {
            return;
        }
        // The timer resets even when bonemeal cannot apply. With a boost of 100 the fifth call
        // reaches 100 and tries bonemeal.
        growTimer = 0;
        // The growth boost is only applied where bonemeal would take effect.
        if (sapling.getBlock() instanceof BonemealableBlock b && b.isValidBonemealTarget(level, front, sapling)) {
            b.performBonemeal(level, level.random, front, sapling);
            level.levelEvent(1505, front, 15);
        }
    }

    /**
     * Floods outward from the logs through non-persistent leaves in all 26 directions. It never
     * goes below the trunk's height or more than 7 blocks from the trunk on X or Z. The 600 limit
     * is checked per polled block, so a little over 600 can be queued.
     */
    private void findLeaves(ServerLevel level, List<BlockPos> logs, BlockPos trunk) {
        pendingLeaves.clear();
        // Seeding seen with the logs stops the flood from stepping back onto them.
        Set<BlockPos> seen = new HashSet<>(logs);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(logs);
        while (!queue.isEmpty() && pendingLeaves.size() < 600) {
            BlockPos p = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos n = p.offset(dx, dy, dz);
                        if (!seen.add(n) || n.getY() < trunk.getY()
                                || Math.abs(n.getX() - trunk.getX()) > 7 || Math.abs(n.getZ() - trunk.getZ()) > 7) {
                            continue;
                        }
                        BlockState s = level.getBlockState(n);
                        if (s.getBlock() instanceof LeavesBlock && !s.getValue(LeavesBlock.PERSISTENT)) {
                            pendingLeaves.add(n.immutable());
                            queue.add(n);
                        }
                    }
                }
            }
        }
    }

    private void clearLeaves(ServerLevel level) {
        ItemStack axe = toolStack();
        for (int i = 0; i < LEAVES_PER_CYCLE && !pendingLeaves.isEmpty(); i++) {
            BlockPos p = pendingLeaves.pollFirst();
            BlockState s = level.getBlockState(p);
            // Leaves are checked again because they may have decayed or changed since the scan.
            if (s.getBlock() instanceof LeavesBlock && !s.getValue(LeavesBlock.PERSISTENT)) {
                MachineHelper.breakBlock(this, p, axe);
            }
        }
        setStatus("clearing_leaves", pendingLeaves.size());
    }

    /**
     * Fills the input up to the sapling reserve first and hands everything else to the parent
     * store. With a reserve of 4, 1 sapling held and 5 arriving, 3 are split off for the input and
     * 2 go to super.store. Any of the 3 the input slots cannot take are added back to those 2.
     */
    @Override
    public void store(ItemStack stack) {
        ItemStack rest = stack;
        if (stack.is(ItemTags.SAPLINGS)) {
            int reserve = LBMConfig.get(LBMConfig.LUMBER_SAPLING_RESERVE, 4);
            int have = countInput(s -> s.is(ItemTags.SAPLINGS));
            if (have < reserve) {
                // split takes the saplings out of the passed stack itself, so rest and stack both
                // shrink.
                ItemStack keep = rest.split(Math.min(rest.getCount(), reserve - have));
                for (int i = 0; i < input.getSlots() && !keep.isEmpty(); i++) {
                    keep = input.insertItem(i, keep, false);
                }
                if (!keep.isEmpty()) {
                    rest.grow(keep.getCount());
                }
            }
        }
        if (!rest.isEmpty()) {
            super.store(rest);
        }
    }

    private void collectDrops(ServerLevel level, AABB box) {
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, box, candidate ->
                candidate.isAlive() && candidate.getOwner() == null && !MachineHelper.onConveyor(candidate))) {
            ItemStack stack = entity.getItem();
            if (stack.is(ItemTags.SAPLINGS) || stack.is(Items.STICK) || stack.is(Items.APPLE)) {
                // Collection stops at the first matching item once output is full, leaving it and
                // the rest in the world.
                if (outputFull()) {
                    break;
                }
                store(stack.copy());
                entity.discard();
            }
        }
    }

    private static boolean canPlant(ServerLevel level, BlockPos pos, ItemStack stack) {
        // True only for a BlockItem whose block's default state could survive at pos.
        return stack.getItem() instanceof BlockItem bi && bi.getBlock().defaultBlockState().canSurvive(level, pos);
    }
}
