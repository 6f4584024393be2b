/*
 * Turns biomass items and stored energy into oxygen, with serverTick running one cycle every 20
 * ticks. The realistic game rule picks the mode. Realistic mode has a per-second budget scaled by
 * speed upgrades, with the fraction carried to the next cycle; biomass fills it first, through the
 * pending buffer, and electrolysis covers the rest. Otherwise up to four whole items are burned
 * per cycle, plus up to 100 units of electrolysis. After each cycle, oxygen above half of capacity
 * is pushed into neighbouring storage tanks. Other code takes oxygen out through draw and fill
 * from OxygenStore. Player actions install and remove upgrades, load biomass, fill held tanks and
 * show the status. Oxygen, pending, items and energy are saved; the timer, carry and last rate are
 * not.
 */
package com.renvivan.oxygen;

import com.renvivan.LBMConfig;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.item.UpgradeItem;
import com.renvivan.machine.MachineBlockEntity;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.registry.ModGameRules;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Produces oxygen from biomass and, when configured, from stored energy by electrolysis. Every
 * 20 ticks it runs one production cycle and pushes the part above half its capacity into
 * adjacent oxygen storage tanks.
 */
public class OxygenGeneratorBlockEntity extends BlockEntity implements OxygenStore {
    /**
     * The electrolysis energy buffer holds at most this much, in FE.
     */
    private static final int ENERGY_CAPACITY = 100_000;

    /**
     * Energy buffer for electrolysis. It only accepts energy while electrolysis is enabled and
     * cannot be extracted from outside.
     */
    private final class GenEnergy extends EnergyStorage {
        GenEnergy() {
            // Takes at most 5000 per receive call and allows no extraction, so extractEnergy from
            // outside always returns 0.
            super(ENERGY_CAPACITY, 5_000, 0);
        }

        @Override
        public int receiveEnergy(int offered, boolean simulate) {
            // With oxygen-for-energy switched off, nothing is accepted.
            if (!LBMConfig.SPEC.isLoaded()
                    || LBMConfig.GENERATOR_FE_PER_OXYGEN.get() <= 0) return 0;
            int accepted = super.receiveEnergy(offered, simulate);
            // Only a real, non-simulated insert marks the block entity dirty.
            if (accepted > 0 && !simulate) setChanged();
            return accepted;
        }

        /** Drawn down only by {@link #electrolysis}. */
        void consume(int amount) {
            // Floored at zero; electrolysis only asks for whole multiples of the per-unit cost
            // that fit the stored amount.
            energy = Math.max(0, energy - amount);
        }

        void set(int amount) {
            // Clamps loaded values into 0..capacity, so a bad or oversized save cannot overfill
            // the buffer.
            energy = Math.max(0, Math.min(capacity, amount));
        }
    }

    private final GenEnergy energy = new GenEnergy();

    /**
     * Oxygen stored in the generator's own reservoir. It normally stays within 0..capacity(), kept
     * there by fill, draw and the cycle limits.
     */
    private int oxygen;
    /** Oxygen from burned biomass not yet released into the store. */
    private int pending;
    /** Fractional accumulation for realistic (per-second) throughput. */
    private double rateCarry;
    /**
     * Counts ticks up to 20 between cycles and is not saved, so a reload restarts the count.
     */
    private int timer;
    /**
     * Net oxygen gained in the last cycle, counted before the surplus is pushed to tanks.
     */
    private double lastRate;

    /** Slot 0: speed upgrades. */
    private final ItemStackHandler upgrades = new ItemStackHandler(1) {
        public boolean isItemValid(int slot, ItemStack stack) { return UpgradeItem.is(stack, UpgradeItem.Kind.SPEED); }

        @Override
        public int getSlotLimit(int slot) { return maxUpgrades(); }

        @Override protected int getStackLimit(int slot, ItemStack stack) { return maxUpgrades(); }

        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };

    /** The biomass input; only items with a biomass value are accepted. */
    private final ItemStackHandler biomass = new ItemStackHandler(BIOMASS_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) { return Biomass.value(stack) > 0; }
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };

    /** Number of biomass input slots. */
    private static final int BIOMASS_SLOTS = 9;

    public OxygenGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OXYGEN_GENERATOR.get(), pos, state);
    }

    public ItemStackHandler biomass() { return biomass; }
    public ItemStackHandler upgrades() { return upgrades; }
    /**
     * The raw count can be above the current cap, so maxRate and showStatus clamp it with
     * maxUpgrades.
     */
    public int speedUpgrades() { return upgrades.getStackInSlot(0).getCount(); }

    /** The configured upgrade cap. */
    public static int maxUpgrades() {
        // 10 is passed to LBMConfig.get as the fallback value.
        return LBMConfig.get(LBMConfig.GENERATOR_MAX_UPGRADES, 10);
    }

    /** The realistic-mode rate with the installed upgrades applied. */
    public double maxRate() {
        return rateAt(Math.min(speedUpgrades(), maxUpgrades()));
    }

    /** The realistic-mode rate at a given upgrade count. */
    public static double rateAt(int level) {
        // The configured realistic output per cycle, times the multiplier for this upgrade count.
        return LBMConfig.REALISTIC_GENERATOR_OUTPUT.get() * upgradeMultiplier(level);
    }

    /**
     * The multiplier for a given upgrade count. Linear scaling adds the configured bonus per
     * upgrade; otherwise the multiplier follows the Fibonacci series 2, 3, 5, 8, ...
     */
    public static double upgradeMultiplier(int level) {
        if (level <= 0) return 1;
        if (LBMConfig.GENERATOR_UPGRADE_SCALING.get() == LBMConfig.UpgradeScaling.LINEAR) {
            // For example, a bonus of 0.5 with 4 upgrades gives 1 + 2.0 = 3.0.
            return 1 + LBMConfig.GENERATOR_UPGRADE_BONUS.get() * level;
        }
        long a = 1;
        long b = 2;
        // Traced: level 1 skips the loop and gives 2; level 2 gives 3, level 3 gives 5, level 4
        // gives 8. Each step keeps the last two values, in long.
        for (int i = 1; i < level; i++) { long c = a + b; a = b; b = c; }
        return b;
    }

    /** Installs one upgrade from the held stack. */
    public boolean installUpgrade(Player player, ItemStack stack) {
        // Only a copy of one item is offered, so the held stack is not touched until the insert
        // has succeeded.
        ItemStack remainder = upgrades.insertItem(0, stack.copyWithCount(1), false);
        if (!remainder.isEmpty()) {
            player.displayClientMessage(Component.translatable(
                    "message.renvivan.upgrades_full", maxUpgrades()).withStyle(ChatFormatting.RED), true);
            return false;
        }
        stack.shrink(1);
        player.displayClientMessage(Component.translatable("message.renvivan.generator_upgraded",
                speedUpgrades(), String.format("%.1f", maxRate())).withStyle(ChatFormatting.AQUA), true);
        return true;
    }

    /** Returns every installed upgrade to the player at once. */
    public void removeUpgrades(Player player) {
        // The stack is copied before the slot is emptied, so the items given back do not depend on
        // the handler's slot.
        ItemStack all = upgrades.getStackInSlot(0).copy();
        upgrades.setStackInSlot(0, ItemStack.EMPTY);
        if (all.isEmpty()) return;
        // Anything the inventory cannot take is dropped at the player.
        if (!player.getInventory().add(all)) player.drop(all, false);
        player.displayClientMessage(Component.translatable("message.renvivan.upgrades_removed"), true);
    }

    public IEnergyStorage energy() { return energy; }

    @Override
    public int oxygen() { return oxygen; }

    @Override
    public int capacity() { return LBMConfig.get(LBMConfig.GENERATOR_CAPACITY, 20000); }

    public void serverTick() {
        // Counts every tick and runs a cycle on the 20th; nothing happens while there is no level.
        if (level == null || ++timer < 20) return;
        timer = 0;

        int cap = capacity();
        int before = oxygen;

        if (ModGameRules.realisticOxygen(level)) {
            // Realistic: upgrade-scaled oxygen per second, carried fractionally.
            double rate = maxRate() + rateCarry;
            int budget = (int) Math.floor(rate);
            rateCarry = rate - budget;
            int produced = 0;
            while (produced < budget && oxygen < cap) {
                // A new item is burned only once pending is used up; the loop stops when no
                // biomass is left.
                if (pending <= 0 && !burnOne()) break;
                // The chunk is limited by pending, the budget left and the free space. With
                // pending 8, budget 5 and plenty of room, 5 moves and 3 stay pending for the next
                // cycle.
                int chunk = Math.min(Math.min(pending, budget - produced), cap - oxygen);
                pending -= chunk;
                oxygen += chunk;
                produced += chunk;
            }
            // Fill the remaining budget by electrolysis.
            produced += electrolysis(Math.min(budget - produced, cap - oxygen));
            lastRate = produced;
        } else {
            // Otherwise: burn up to four items per cycle, as long as their oxygen fits.
            for (int i = 0; i < 4 && oxygen + nextValue() <= cap && nextValue() > 0; i++) {
                burnOne();
                // The burned value, and any pending left over, goes straight into the reservoir.
                oxygen += pending;
                pending = 0;
            }
            // Electrolysis: up to 100 units per cycle.
            electrolysis(Math.min(100, cap - oxygen));
            // Counts the net gain of this cycle, from biomass and electrolysis together.
            lastRate = oxygen - before;
        }

        // Push everything above half capacity into adjacent storage tanks.
        int surplus = oxygen - (cap / 2);
        for (Direction d : Direction.values()) {
            if (surplus <= 0) break;
            // Neighbours are tried in Direction order, and each tank's fill reports how much it
            // accepted.
            if (level.getBlockEntity(worldPosition.relative(d)) instanceof OxygenStorageTankBlockEntity tank) {
                int moved = tank.fill(surplus);
                oxygen -= moved;
                surplus -= moved;
            }
        }
        // Marks the block entity dirty only when the net oxygen changed; the biomass handler marks
        // itself dirty when items are taken.
        if (oxygen != before) setChanged();
    }

    /**
     * Peeks at the first slot holding biomass without using it up, and returns 0 when no biomass
     * is loaded.
     */
    private int nextValue() {
        for (int i = 0; i < biomass.getSlots(); i++) {
            int value = Biomass.value(biomass.getStackInSlot(i));
            if (value > 0) return value;
        }
        return 0;
    }

    /**
     * Takes one item from the first slot with biomass and adds its value to pending; returns false
     * when no such slot exists.
     */
    private boolean burnOne() {
        for (int i = 0; i < biomass.getSlots(); i++) {
            ItemStack in = biomass.getStackInSlot(i);
            int value = Biomass.value(in);
            if (!in.isEmpty() && value > 0) {
                biomass.extractItem(i, 1, false);
                pending += value;
                return true;
            }
        }
        return false;
    }

    /**
     * Converts stored energy into at most {@code maxUnits} of oxygen, whole units only, and returns
     * the amount produced.
     */
    private int electrolysis(int maxUnits) {
        // Zero disables electrolysis.
        int fePer = LBMConfig.GENERATOR_FE_PER_OXYGEN.get();
        if (fePer <= 0 || maxUnits <= 0) return 0;
        // Integer division keeps only whole units: 2500 FE at 1000 FE per unit makes 2 units, uses
        // 2000 FE and leaves 500.
        int produced = Math.min(energy.getEnergyStored() / fePer, maxUnits);
        if (produced <= 0) return 0;
        energy.consume(produced * fePer);
        oxygen += produced;
        return produced;
    }

    // ── OxygenStore ──

    @Override
    public int draw(int amount) {
        // A negative request is treated as zero and takes nothing.
        int taken = Math.max(0, Math.min(amount, oxygen));
        if (taken > 0) {
            oxygen -= taken;
            setChanged();
        }
        return taken;
    }

    @Override
    public int fill(int amount) {
        // When stored oxygen is already at or above capacity, nothing is accepted and 0 is
        // returned.
        int accepted = Math.max(0, Math.min(amount, capacity() - oxygen));
        if (accepted > 0) {
            oxygen += accepted;
            setChanged();
        }
        return accepted;
    }

    /** Fills the given tank from the generator. */
    public void fillTank(Player player, ItemStack tank) {
        // The free space left in the item tank; a negative value is treated as zero before
        // drawing.
        int space = OxygenTankItem.capacityOf(tank) - OxygenTankItem.contents(tank).amount();
        int transferred = OxygenTankItem.fill(tank, draw(Math.max(0, space)));
        if (transferred > 0 && level != null) {
            level.playSound(null, worldPosition, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.6f, 1.6f);
        }
        // The tank's contents are shown as a time because a worn tank drains one unit per second.
        player.displayClientMessage(Component.translatable(transferred > 0
                        ? "message.renvivan.tank_filled" : "message.renvivan.generator_empty",
                OxygenTankItem.formatTime(OxygenTankItem.contents(tank).amount())).withStyle(
                transferred > 0 ? ChatFormatting.AQUA : ChatFormatting.RED), true);
    }

    /** Inserts as much of the stack as fits into the biomass slots; the rest stays in the stack. */
    public void loadBiomass(Player player, ItemStack stack) {
        ItemStack rest = stack.copy();
        // Fills the slots in order, each insert taking what the previous one left over; the
        // player's stack keeps only the final remainder.
        for (int i = 0; i < biomass.getSlots() && !rest.isEmpty(); i++) rest = biomass.insertItem(i, rest, false);
        stack.setCount(rest.getCount());
        player.displayClientMessage(Component.translatable(
                "message.renvivan.input_loaded"), true);
    }

    /** The oxygen the remaining input will release, for the status readout. */
    public int biomassOxygen() {
        int total = pending;
        // Adds pending to each slot's value per item times its count.
        for (int i = 0; i < biomass.getSlots(); i++) total += Biomass.value(biomass.getStackInSlot(i)) * biomass.getStackInSlot(i).getCount();
        return total;
    }

    /** Whether any fuel is present: loaded biomass, or enough energy for one unit of electrolysis. */
    public boolean hasFuel() {
        int fePer = LBMConfig.GENERATOR_FE_PER_OXYGEN.get();
        // The && binds tighter than ||, so energy only counts when electrolysis is turned on.
        return biomassOxygen() > 0 || fePer > 0 && energy.getEnergyStored() >= fePer;
    }

    /**
     * The rate this generator can produce with its current fuel: the upgrade-scaled rate in
     * realistic mode, otherwise four items of the next biomass plus electrolysis.
     */
    public double potentialRate() {
        if (!hasFuel()) return 0;
        if (level != null && ModGameRules.realisticOxygen(level)) {
            return maxRate();
        }
        // Matches the 100-unit electrolysis cap in serverTick: 25000 FE at 1000 FE per unit counts
        // as 25.
        double fePerSecond = LBMConfig.GENERATOR_FE_PER_OXYGEN.get() > 0
                ? Math.min(100.0, (double) energy.getEnergyStored() / LBMConfig.GENERATOR_FE_PER_OXYGEN.get())
                : 0;
        // An estimate that assumes four items of the next biomass, not the mix actually loaded.
        return 4.0 * nextValue() + fePerSecond;
    }

    /** The amount produced on the last 20-tick cycle. */
    public double lastRate() {
        return lastRate;
    }

    /** Status report for the player. */
    public void showStatus(Player player) {
        int items = 0;
        for (int i = 0; i < biomass.getSlots(); i++) items += biomass.getStackInSlot(i).getCount();
        player.sendSystemMessage(Component.translatable("block.renvivan.oxygen_generator")
                .withStyle(ChatFormatting.AQUA));
        player.sendSystemMessage(Component.translatable("status.renvivan.generator",
                oxygen, capacity(), items, energy.getEnergyStored()).withStyle(ChatFormatting.GRAY));
        if (level != null && ModGameRules.realisticOxygen(level)) {
            player.sendSystemMessage(Component.translatable("status.renvivan.generator.rate",
                    String.format("%.1f", lastRate), String.format("%.1f", maxRate()))
                    .withStyle(ChatFormatting.GRAY));
        }
        // Shows the current multiplier and the one after the next upgrade, both capped at
        // maxUpgrades.
        player.sendSystemMessage(Component.translatable(
                level != null && ModGameRules.realisticOxygen(level)
                        ? "status.renvivan.generator.upgrades"
                        : "status.renvivan.generator.upgrades_unlimited",
                speedUpgrades(), maxUpgrades(),
                mult(Math.min(speedUpgrades(), maxUpgrades())),
                mult(Math.min(speedUpgrades() + 1, maxUpgrades())))
                .withStyle(ChatFormatting.GRAY));
        player.sendSystemMessage(Component.translatable("status.renvivan.generator.feed")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** The multiplier as text: whole numbers without decimals, others with one decimal place. */
    private static String mult(int level) {
        double m = upgradeMultiplier(level);
        // Whole values are shown without decimals, so 3.0 becomes "3" and 2.5 becomes "2.5";
        // Locale.ROOT keeps the decimal point the same on every system.
        return m == Math.rint(m) ? String.valueOf((long) m) : String.format(Locale.ROOT, "%.1f", m);
    }

    /** Comparator: fill level of the oxygen reservoir, 0–15. */
    public int comparatorSignal() {
        // Any oxygen gives at least 1: 10000 of 20000 gives 1 + round(7.0) = 8, and a full
        // reservoir gives 15. Math.max avoids dividing by zero.
        return oxygen <= 0 ? 0 : 1 + Math.round(14f * oxygen / Math.max(1, capacity()));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("oxygen", oxygen);
        tag.putInt("pending", pending);
        tag.put("biomass", biomass.serializeNBT(registries));
        tag.put("upgrades", upgrades.serializeNBT(registries));
        tag.putInt("energy", energy.getEnergyStored());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        oxygen = tag.getInt("oxygen");
        pending = tag.getInt("pending");
        biomass.deserializeNBT(registries, tag.getCompound("biomass"));
        // Saved data may have a different slot count; restore the expected size, keeping contents.
        MachineBlockEntity.resizeKeepingItems(biomass, BIOMASS_SLOTS);
        // Saves without upgrade data keep the empty upgrade handler.
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        // The value goes through set, so it is clamped into the buffer's range.
        energy.set(tag.getInt("energy"));
    }
}
