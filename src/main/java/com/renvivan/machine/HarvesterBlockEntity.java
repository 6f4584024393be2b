/*
 * Harvests ripe plants within a configured radius of the block, on its own layer and on the layers
 * directly above and below, and collects the drops. work scans cells from the top layer down and
 * calls harvest on each until six cells are done or the output fills. It then vacuums loose items
 * from a slightly larger box into the output and reports a status. harvest handles each kind of
 * plant: it breaks and replants growers, picks berries, or cuts whole or stacked blocks, and
 * replant takes the seed back out of the output.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.rules.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The harvester. Every {@code harvesterInterval} ticks it scans the area
 * around it, from the layer above down to the layer below, and harvests ripe
 * plants only. The drops are vacuumed into its output.
 *
 * <p>Options:
 * <ul>
 *   <li><b>replant</b> - replant the cleared cell, taking the seed from the
 *       output. Default on.</li>
 * </ul>
 */
public class HarvesterBlockEntity extends MachineBlockEntity {

    /** Most blocks harvested per cycle. */
    private static final int MAX_PER_CYCLE = 6;

    public HarvesterBlockEntity(BlockPos pos, BlockState state) {
        // Option index 0 is replant, which replant reads through option(0).
        super(ModBlockEntities.HARVESTER.get(), pos, state, 0,
                new Opt[]{new Opt("replant", true)});
    }

    @Override
    protected int work(ServerLevel level) {
        int interval = LBMConfig.HARVESTER_INTERVAL.get();
        if (outputFull()) {
            setStatus("output_full");
            return 20; // waiting, not working
        }
        int r = LBMConfig.HARVESTER_RADIUS.get();
        // Each loop stops as soon as six cells are done or the output fills; with radius 4 the
        // scan covers 9 × 9 × 3 = 243 cells.
        int done = 0;
        // Top layer first.
        for (int dy = 1; dy >= -1 && done < MAX_PER_CYCLE && !outputFull(); dy--) {
            for (int dx = -r; dx <= r && done < MAX_PER_CYCLE && !outputFull(); dx++) {
                for (int dz = -r; dz <= r && done < MAX_PER_CYCLE && !outputFull(); dz++) {
                    BlockPos p = worldPosition.offset(dx, dy, dz);
                    if (harvest(level, p, level.getBlockState(p))) done++;
                }
            }
        }
        // With radius 4 the box is 11 blocks wide and 7 tall around the machine, one block wider
        // on each side than the scanned area, so drops that scatter sideways are caught.
        AABB area = new AABB(worldPosition).inflate(r + 1, 3, r + 1);
        vacuum(level, area, s -> true);
        setStatus(done > 0 ? "harvested" : "waiting_crops", done);
        return interval;
    }

    /** One cell: returns true, if something was harvested. */
    private boolean harvest(ServerLevel level, BlockPos p, BlockState state) {
        Block block = state.getBlock();

        // --- ripe growers: break, then replant -----------------------------
        if (block instanceof CropBlock crop) {
            if (!crop.isMaxAge(state)) return false;
            // The crop block's own item is used as the seed for replanting.
            Item seed = block.asItem();
            // The block is broken first so that the cell is air when replant checks it.
            if (!MachineHelper.breakBlock(this, p, ItemStack.EMPTY)) return false;
            replant(level, p, seed, crop.getStateForAge(0));
            return true;
        }
        if (block instanceof NetherWartBlock) {
            // Age 3 is nether wart's ripe stage.
            if (state.getValue(NetherWartBlock.AGE) < 3) return false;
            if (!MachineHelper.breakBlock(this, p, ItemStack.EMPTY)) return false;
            replant(level, p, Items.NETHER_WART, block.defaultBlockState());
            return true;
        }
        if (block instanceof CocoaBlock) {
            if (state.getValue(CocoaBlock.AGE) < 2) return false;
            if (!MachineHelper.breakBlock(this, p, ItemStack.EMPTY)) return false;
            // Setting the age on the old state keeps the pod's other properties, such as the side
            // it hangs from.
            replant(level, p, Items.COCOA_BEANS, state.setValue(CocoaBlock.AGE, 0));
            return true;
        }
        if (block instanceof SweetBerryBushBlock) { // picked, not broken
            int age = state.getValue(SweetBerryBushBlock.AGE);
            if (age < 2) return false;
            // Age 2 yields 1 or 2 berries and age 3 yields 2 or 3; the bush drops back to age 1
            // and stays in place.
            store(new ItemStack(Items.SWEET_BERRIES, 1 + level.random.nextInt(2) + (age == 3 ? 1 : 0)));
            level.setBlock(p, state.setValue(SweetBerryBushBlock.AGE, 1), Block.UPDATE_CLIENTS);
            level.playSound(null, p, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0f, 1.0f);
            return true;
        }

        // --- single-block plants: break the whole block ---------------------
        if (state.is(ModTags.HARVEST_WHOLE)) return MachineHelper.breakBlock(this, p, ItemStack.EMPTY);

        // --- stacked plants: cut the column above the bottom block ----------
        if (state.is(ModTags.HARVEST_STACKED) && level.getBlockState(p.below()).is(block)) {
            // Reached only when the same block lies beneath, so the bottom block stays to regrow.
            // A column at heights 64 to 66 scanned at 65 loses the blocks at 66 and 65.
            BlockPos top = p;
            while (level.getBlockState(top.above()).is(block)) top = top.above();
            // Break from the top down to this cell.
            for (BlockPos q = top; q.getY() >= p.getY(); q = q.below()) {
                MachineHelper.breakBlock(this, q, ItemStack.EMPTY);
            }
            return true;
        }
        return false;
    }

    private void replant(ServerLevel level, BlockPos p, Item seed, BlockState planted) {
        if (!option(0)) return;
        // These checks run before the seed is taken, so no seed is used when the cell is occupied
        // or the plant could not survive there.
        if (!level.getBlockState(p).isAir() || !planted.canSurvive(level, p)) return;
        if (takeOutput(seed).isEmpty()) return; // no seed left: the cell stays empty
        level.setBlockAndUpdate(p, planted);
    }
}
