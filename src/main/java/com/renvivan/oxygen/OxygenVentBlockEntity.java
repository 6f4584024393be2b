/*
 * Runs an oxygen vent's room logic on the server. Every scan interval a flood fill starts from the
 * vent's six neighbours and walks the cells air can pass through. It stops at a leak (open sky,
 * the build limit or an unloaded chunk) or at the volume cap, and along the way it notes adjacent
 * stores and other vents. Among vents sharing a room, the one with the smallest packed position
 * leads, and only the leader publishes the room's air, room claim and pressure to OxygenManager.
 * Once a second, breathe has the leader draw whole units of oxygen from its stores, generators
 * first, to pay upkeep and, in realistic mode, to refill toward a target; it then tops up worn
 * tanks. Only fill is saved, and it is offered back to the first leader scan after loading.
 */
package com.renvivan.oxygen;

import com.renvivan.LBMConfig;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.registry.ModGameRules;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * Flood-fills outward from the vent. Every empty cell reached must be a connected
 * part of a sealed room and the room must stay inside the volume limit, or sealing
 * fails.
 *
 * Capacity: the limit applies to total room volume. Besides stores, the scan looks
 * for other reachable vents; each one raises the room's limit, up to
 * MAX_VENTS_PER_ROOM vents. The lowest-positioned vent leads the room.
 *
 * Once a second the leader draws oxygen from the stores around the room and marks
 * the sealed volume pressurised while the supply holds.
 */
public class OxygenVentBlockEntity extends BlockEntity {

    /**
     * Ticks counted toward the next scan; requestScan can push it to one tick short of the
     * interval.
     */
    private int scanTimer;
    /**
     * Ticks counted up to 20, when breathe and the leak particles run.
     */
    private int secondTimer;
    /**
     * Set by scan only when there is no leak, the room is not too large, and at least one cell was
     * reached.
     */
    private boolean sealed;
    /**
     * Set when the walk passes its cap, or when the cells reached exceed this room's own
     * volumeLimit.
     */
    private boolean tooLarge;
    /** The flood fill gave up before seeing the whole volume (sizeUnknown). */
    private boolean hitCap;
    /**
     * Set when the last breathe drew fewer whole units than it asked for.
     */
    private boolean noSupply;
    /**
     * Mirrors the value setPressurized last published; a change also triggers a comparator update.
     */
    private boolean pressurized;
    /**
     * Count of cells reached by the last scan, kept even when the room is unsealed; upkeep and
     * fill target scale with it.
     */
    private int volume;
    /**
     * The cell where the walk stopped: either a cell at or above the heightmap, or a cell with an
     * open side facing outside the build height or an unloaded chunk.
     */
    @Nullable private BlockPos leak;

    /**
     * The last scan's cells when sealed, otherwise empty; setPressurized publishes them, and
     * refillWornTanks checks player eye positions against them.
     */
    private LongOpenHashSet cells = new LongOpenHashSet();
    /**
     * Stores touching walked cells or the vent, plus chains added by collectNetwork; insertion
     * order decides the draw order within each pass.
     */
    private final Set<BlockPos> stores = new LinkedHashSet<>();
    /** Other vents found in the same room on the last scan. */
    private final Set<BlockPos> otherVents = new LinkedHashSet<>();
    /**
     * Fractional oxygen owed between seconds, because stores are drawn in whole units. In instant
     * mode with upkeep 0.3, the debt runs 0.3, 0.6, 0.9, then 1.2, so one unit is drawn in the
     * fourth second and 0.2 carries over.
     */
    private double debt;

    /** Upkeep demand on the most recent breathe. */
    private double lastUpkeep;
    /** Oxygen drawn from the stores on the most recent breathe. */
    private double lastDelivered;
    /** Oxygen currently in the sealed room. */
    private double fill;

    /** Set while redstone switches the room off. */
    private boolean switchedOff;
    /** The cells whose stored air this vent manages; empty unless it leads a sealed room. */
    private LongOpenHashSet myCells = new LongOpenHashSet();
    /** Set on load: the next leader scan adopts the saved fill if the room holds no air yet. */
    private boolean restoreFill;

    public OxygenVentBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OXYGEN_VENT.get(), pos, state);
    }

    public boolean isPressurized() {
        return pressurized;
    }

    /** Last-found leak position, or null if the last scan found none. */
    @Nullable
    public BlockPos leakPos() {
        return leak;
    }

    public int volume() {
        return volume;
    }

    /** Sets the room's air and writes it to the tracked cells. */
    public void setFill(double air) {
        fill = air;
        storeAir();
    }

    /**
     * This vent is the room's spokesperson — the lowest-positioned vent among
     * everything found in the sealed volume.
     */
    public boolean isLeader() {
        // Positions differ, so packed longs never tie; exactly one vent in a mutually visible room
        // passes this test.
        long me = worldPosition.asLong();
        for (BlockPos v : otherVents) {
            if (v.asLong() < me) return false;
        }
        return true;
    }

    /**
     * How many vents actually share the room, this one included. Other vents
     * switched off by a redstone signal don't count.
     */
    public int ventCount() {
        // This vent always counts itself, even while powered.
        int n = 1;
        if (level != null) {
            for (BlockPos v : otherVents) {
                if (!level.hasNeighborSignal(v)) n++;
            }
        }
        return n;
    }

    /** True while redstone powers this vent or any other vent in the room. */
    public boolean roomSwitchedOff() {
        if (level == null) return false;
        if (level.hasNeighborSignal(worldPosition)) return true;
        for (BlockPos v : otherVents) if (level.hasNeighborSignal(v)) return true;
        return false;
    }

    /** 气压比较器:0-15 visual pressure. */
    public int comparatorSignal() {
        // Scales pressure from 0 to 1 onto 0 to 15; for example, 0.5 gives 7.5, which rounds to 8.
        return (int) Math.round(pressure() * 15);
    }

    public double pressure() {
        double target = fillTarget();
        // In instant mode the target is 0, so the reading is just full or empty from the
        // pressurized flag.
        if (target <= 0) return pressurized ? 1 : 0;
        return Math.min(1, fill / target);
    }

    public boolean sealed() {
        return sealed;
    }

    public boolean tooLarge() {
        return tooLarge;
    }

    /** The room is too large to be sure where it ends ({@link #volume} is a lower bound). */
    public boolean sizeUnknown() {
        return hitCap;
    }

    /** Vents in this room, this one included. */
    public int ventsInRoom() {
        return 1 + otherVents.size();
    }

    /**
     * 体积限制:{@code VENT_MAX_VOLUME} 乘以排气孔数量,
     * 最多计 {@code MAX_VENTS_PER_ROOM} 个排气孔。
     */
    public int volumeLimit() {
        // For example, with a per-vent limit of 1000, three vents and a cap of two counted vents,
        // the limit is 2000.
        return LBMConfig.VENT_MAX_VOLUME.get()
                * Math.min(ventsInRoom(), LBMConfig.MAX_VENTS_PER_ROOM.get());
    }

    public boolean noSupply() {
        return noSupply;
    }

    /** Redstone switched the room off on the last breathe. */
    public boolean switchedOff() {
        return switchedOff;
    }

    public double fill() {
        return fill;
    }

    public double lastDelivered() {
        return lastDelivered;
    }

    public Set<BlockPos> stores() {
        return Collections.unmodifiableSet(stores);
    }

    /** The room's spokesperson — same rule as {@link #isLeader}. */
    public BlockPos leaderPos() {
        // Keeps only vents below this one and takes the smallest; when none is smaller the result
        // is this vent, matching isLeader.
        return otherVents.stream()
                .filter(v -> v.asLong() < worldPosition.asLong())
                .min(Comparator.comparingLong(BlockPos::asLong))
                .orElse(worldPosition);
    }

    public boolean realisticMode() {
        return realistic();
    }

    public double upkeepPerSecond() {
        return upkeep();
    }

    public double fillTargetAmount() {
        return fillTarget();
    }

    private boolean realistic() {
        return level != null && ModGameRules.realisticOxygen(level);
    }

    /** 新鲜空气的总量 — zero in instant mode, where the room simply "has" air. */
    private double fillTarget() {
        // Total air a full room holds: volume times the per-block fill.
        return realistic() ? volume * LBMConfig.REALISTIC_FILL_PER_BLOCK.get() : 0;
    }

    /** Oxygen the room consumes per second. */
    private double upkeep() {
        // Instant mode charges per 100 cells; for example, 250 cells at 2 per 100 cost 5 per
        // second.
        return realistic()
                ? volume * LBMConfig.REALISTIC_PER_BLOCK.get()
                : volume * LBMConfig.VENT_OXYGEN_PER_100_BLOCKS.get() / 100;
    }

    /** Fresh air the room's active vents can deliver per second; unlimited outside realistic mode. */
    private double ventCapacity() {
        // Double.MAX_VALUE makes the Math.min in breathe never limit demand in instant mode.
        return realistic()
                ? ventCount() * LBMConfig.REALISTIC_VENT_OUTPUT.get()
                : Double.MAX_VALUE;
    }

    /** How many more vents the room needs to cover its upkeep demand (0 = covered). */
    public int ventsShort() {
        if (!realistic() || !sealed) return 0;
        // Divides upkeep by one vent's output and rounds up, then subtracts active vents. Upkeep
        // 7.5 with output 2 needs 4 vents, so 3 vents leave 1 short. The 1e-9 keeps an exact
        // quotient such as 6 / 2 = 3 from rounding up to 4 on floating error.
        return Math.max(0,
                (int) Math.ceil(upkeep() / LBMConfig.REALISTIC_VENT_OUTPUT.get() - 1e-9)
                        - ventCount());
    }

    public void serverTick() {
        // Clients tick too, but all scanning and oxygen work happen only on a server level.
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        // Runs before breathe, so a second that coincides with a scan acts on fresh room data.
        if (++scanTimer >= LBMConfig.VENT_SCAN_INTERVAL.get()) {
            scanTimer = 0;
            scan();
        }
        // Twenty ticks is one second at the normal tick rate.
        if (++secondTimer >= 20) {
            secondTimer = 0;
            breathe(sl);
            if (leak != null) {
                showLeak(sl);
            }
        }
    }

    /** Flood-fill the cells around the vent. */
    public void scan() {
        // Without a level there is nothing to walk; all previous results stay as they were.
        if (level == null) {
            return;
        }
        // Cap the walk at the largest room any number of vents may hold, so a
        // leaking room doesn't make the flood fill run on without end.
        int max = LBMConfig.VENT_MAX_VOLUME.get() * LBMConfig.MAX_VENTS_PER_ROOM.get();
        // Empty cells are stored as packed longs to keep large rooms cheap.
        LongOpenHashSet visited = new LongOpenHashSet();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Per-scan results are reset before note() starts adding stores and vents again.
        stores.clear();
        otherVents.clear();
        leak = null;
        tooLarge = false;
        hitCap = false;
        // All six neighbours are noted, so a store or vent touching the vent counts, but only
        // those whose block lets air through along that axis are queued.
        for (Direction d : Direction.values()) {
            BlockPos n = worldPosition.relative(d);
            note(n);
            if (level.isLoaded(n) && !AirFlow.blocks(level.getBlockState(n), d.getAxis())
                    && visited.add(n.asLong())) {
                queue.add(n);
            }
        }
        flood:
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // A cell at or above the motion-blocking heightmap is open to the sky; the first one
            // found ends the walk as the leak.
            if (p.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.getX(), p.getZ())) {
                leak = p;
                break;
            }
            BlockState ps = level.getBlockState(p);
            for (Direction d : Direction.values()) {
                // Air leaves a cell only along axes its own block doesn't block.
                if (AirFlow.blocks(ps, d.getAxis())) {
                    continue;
                }
                BlockPos n = p.relative(d);
                // Air could escape somewhere that cannot be checked, so the room cannot be proven
                // closed and this cell is reported as the leak.
                if (level.isOutsideBuildHeight(n) || !level.isLoaded(n)) {
                    leak = p;
                    break flood;
                }
                // New neighbours are noted even when their block stops air, so stores and vents
                // set into the walls are found.
                if (!visited.contains(n.asLong())) {
                    note(n);
                    if (AirFlow.blocks(level.getBlockState(n), d.getAxis())) {
                        continue;
                    }
                    visited.add(n.asLong());
                    // Passing the cap leaves volume at one more than the cap, which is only a
                    // lower bound; hence hitCap alongside tooLarge.
                    if (visited.size() > max) {
                        tooLarge = true;
                        hitCap = true;
                        break flood;
                    }
                    queue.add(n);
                }
            }
        }
        // Runs after the walk so the chain search starts from every store the walk touched.
        collectNetwork();
        // The walk's cap assumes the most vents a room may count; this room's
        // own limit depends on the vents it actually has.
        if (!tooLarge && visited.size() > volumeLimit()) {
            tooLarge = true;
        }
        // A vent boxed in on all sides reaches no cells and so counts as unsealed.
        sealed = leak == null && !tooLarge && !visited.isEmpty();
        volume = visited.size();
        // Pressurised cells are kept only for a sealed room.
        cells = sealed ? visited : new LongOpenHashSet();

        boolean leader = isLeader();
        if (sealed && leader) {
            // Starts from the air already stored in the room's cells, so it survives rescans and
            // changes of leader.
            double air = OxygenManager.airIn(level, visited);
            if (restoreFill && air <= 0) {
                // Fresh load and the room holds no air yet: saved fill wins.
                air = fill;
            }
            restoreFill = false;
            // Release the air of cells that are no longer part of the room.
            LongOpenHashSet leaving = new LongOpenHashSet(myCells);
            leaving.removeAll(visited);
            OxygenManager.releaseAir(level, leaving);

            double target = fillTarget();
            // Realistic mode caps the air at the room's target; extra air is dropped.
            fill = target > 0 ? Math.min(air, target) : air;   // instant mode: no cap
            myCells = visited;
            // Spreads the fill evenly; for example, 300 air over 150 cells is 2 per cell.
            OxygenManager.setAir(level, visited, volume > 0 ? fill / volume : 0);
            OxygenManager.setRoom(level, worldPosition, visited);
            // The cell set may have changed, so an already pressurised room republishes its
            // region.
            if (pressurized) {
                OxygenManager.set(level, worldPosition, cells);
            }
            updatePressure();
        } else {
            // A non-leader in a sealed room leaves the air alone, because the leader manages it;
            // only losing the seal clears the cells this vent held.
            if (!sealed) {
                OxygenManager.clearAir(level, myCells);
            }
            fill = 0;
            myCells = new LongOpenHashSet();
            // A non-leader still registers the sealed room's cells under its own position.
            OxygenManager.setRoom(level, worldPosition, sealed ? visited : null);
            setPressurized(false);
        }
    }

    /** Makes the next tick run a scan. */
    public void requestScan() {
        // Math.max never moves the timer backward; the next tick's increment reaches the interval
        // and scans.
        scanTimer = Math.max(scanTimer, LBMConfig.VENT_SCAN_INTERVAL.get() - 1);
    }

    /**
     * A vent just placed scans and breathes on its first tick, so a room it takes over as leader
     * stays breathable in both modes.
     */
    public void placed() {
        requestScan();
        secondTimer = 19;
    }

    private void updatePressure() {
        if (realistic()) {
            double target = fillTarget();
            // Instant mode has no fill target, so breathe alone decides its pressure.
            setPressurized(target > 0 && fill >= target * LBMConfig.REALISTIC_BREATHABLE_PRESSURE.get());
        }
    }

    private void storeAir() {
        // Needs cells this vent manages and a non-zero volume to divide by.
        if (level != null && volume > 0 && !myCells.isEmpty()) {
            OxygenManager.setAir(level, myCells, fill / volume);
        }
    }

    private void note(BlockPos p) {
        if (level == null) {
            return;
        }
        // Only the block entity type decides what is recorded; the vent itself is skipped.
        BlockEntity be = level.getBlockEntity(p);
        if (be instanceof OxygenStore) {
            stores.add(p.immutable());
        } else if (be instanceof OxygenVentBlockEntity && !p.equals(worldPosition)) {
            otherVents.add(p.immutable());
        }
    }

    /**
     * A sealed room may have several stores, for example one in the wall and one under
     * the floor. Expand outward from the vent and the stores adjacent to the room through
     * directly adjacent stores, so a chain in a duct works too.
     */
    private void collectNetwork() {
        if (level == null) {
            return;
        }
        // Seeded with every store found plus the vent itself, so chains can branch off either.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>(stores);
        Set<BlockPos> seen = new HashSet<>(stores);
        queue.add(worldPosition);
        seen.add(worldPosition);
        // The 512 bound counts every position checked, stores or not, and limits how far the
        // search spreads.
        while (!queue.isEmpty() && seen.size() < 512) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                // seen.add comes first, so each position is looked up at most once.
                if (seen.add(n) && level.isLoaded(n) && level.getBlockEntity(n) instanceof OxygenStore) {
                    stores.add(n.immutable());
                    queue.add(n);
                }
            }
        }
    }

    private void breathe(ServerLevel level) {
        // Cleared every second; only depressurize sets it again.
        switchedOff = false;
        // Non-leaders do nothing here; scan already cleared their pressure when it found they
        // don't lead.
        if (!sealed || !isLeader()) {
            if (!sealed) {
                setPressurized(false);
            }
            return;
        }

        // Redstone switched the room off: let its air flow back into the stores.
        if (roomSwitchedOff()) {
            depressurize(level);
            return;
        }
        // With the oxygen game rule off, the room is treated as full and draws nothing.
        if (!ModGameRules.oxygenMode(level)) {
            // Free-air mode: the room is always full and costs nothing
            lastDelivered = lastUpkeep = 0;
            noSupply = false;
            fill = fillTarget();
            storeAir();
            setPressurized(true);
            return;
        }
        double upkeep = upkeep();
        lastUpkeep = upkeep;
        if (realistic()) {
            // 空气需求 = 耗氧量 + 补足缺口（受排气孔输出限制）
            double target = fillTarget();
            // Demand is upkeep plus the gap to full, capped by vent output. For example, with
            // upkeep 3, target 100, fill 90 and capacity 8, the demand is min(8, 13) = 8.
            double want = Math.min(ventCapacity(), upkeep + Math.max(0, target - fill));
            debt += want;
            // Only whole units are requested; after subtracting them, just the fraction below one
            // carries into the next second.
            int units = (int) Math.floor(debt);
            int got = draw(level, units);
            debt -= units;
            lastDelivered = got;
            // The comparator reading is captured before fill changes, so neighbours are updated
            // only when the 0–15 level actually moves.
            int before = comparatorSignal();
            // Continuing the example: fill 90, with 8 drawn and 3 used, becomes 95, clamped
            // between 0 and the target.
            fill = Math.max(0, Math.min(target, fill + got - upkeep));
            if (comparatorSignal() != before) {
                level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            }
            storeAir();
            noSupply = got < units;
            setPressurized(fill >= target * LBMConfig.REALISTIC_BREATHABLE_PRESSURE.get() && target > 0);
        } else {
            // 瞬时模式
            debt += upkeep;
            int units = (int) Math.floor(debt);
            int got = draw(level, units);
            debt -= got;
            lastDelivered = got;
            // A second that owes no whole unit still needs oxygen in the stores to count as supplied.
            if (got < units || units == 0 && storedTotal() == 0) {
                debt = 0;
                noSupply = true;
                setPressurized(false);
                return;
            }
            noSupply = false;
            setPressurized(true);
        }
        // Tanks are refilled only from a room that ended the second pressurised.
        if (pressurized) {
            refillWornTanks(level);
        }
    }

    /**
     * 关闭的房间按排气孔的输出速率排空：氧气送回储罐（先储氧罐，后其他储存），
     * 房间不会一下子放空。
     */
    private void depressurize(ServerLevel level) {
        // Marks the room as switched off so status messages and the refill estimate reflect it.
        switchedOff = true;
        lastDelivered = 0;
        if (!realistic()) {
            // Instant mode keeps no air to return
            fill = 0;
            setPressurized(false);
            return;
        }
        double rate = ventCapacity();   // the room's real output this second
        // Returns whole units, up to the output rate; for example, fill 10.7 with rate 4 gives 4
        // units.
        int units = (int) Math.min(fill, rate);
        int returned = 0;
        // The first pass fills storage tanks and the second fills any other store, stopping once
        // all units are placed.
        for (int pass = 0; pass < 2 && returned < units; pass++) {
            for (BlockPos s : stores) {
                if (returned >= units) break;
                BlockEntity be = level.getBlockEntity(s);
                boolean tank = be instanceof OxygenStorageTankBlockEntity;
                if (be instanceof OxygenStore store && tank == (pass == 0)) {
                    returned += store.fill(units - returned);
                }
            }
        }
        // The room loses its output rate whether or not the stores had room for it
        fill = Math.max(0, fill - Math.min(fill, rate));
        storeAir();
        // Pressure is re-judged against the breathable share of the target after the loss.
        setPressurized(fill >= fillTarget() * LBMConfig.REALISTIC_BREATHABLE_PRESSURE.get()
                && fillTarget() > 0);
    }

    /** 给站在房间里的玩家身上佩戴的氧气罐充气，氧气从房间的储存中抽取。 */
    private void refillWornTanks(ServerLevel level) {
        int refill = LBMConfig.ROOM_TANK_REFILL_PER_SECOND.get();
        // A setting of zero or less turns tank refilling off.
        if (refill <= 0) return;

        for (ServerPlayer p : level.players()) {
            // 16384 is 128 squared, a cheap distance filter applied before the cell lookup.
            if (p.distanceToSqr(worldPosition.getCenter()) > 16384) continue;
            // The block at the player's eyes must be one of the room's cells.
            if (!cells.contains(BlockPos.containing(p.getEyePosition()).asLong()))
                continue;
            ItemStack tank = OxygenTankItem.wornTank(p);
            if (tank.isEmpty()) continue;
            int space = OxygenTankItem.capacityOf(tank)
                    - OxygenTankItem.contents(tank).amount();
            if (space > 0) {
                // Draws from the room's stores, up to the smaller of the rate and the tank's
                // space, and adds whatever was drawn.
                OxygenTankItem.fill(tank, draw(level, Math.min(refill, space)));
            }
        }
    }

    /**
     * Generators are tried in the first pass and other stores in the second; the total returned
     * can fall short of the amount.
     */
    private int draw(ServerLevel level, int amount) {
        int got = 0;
        // Generators are drawn from first, then the other stores
        for (int pass = 0; pass < 2 && got < amount; pass++) {
            for (BlockPos s : stores) {
                if (got >= amount) {
                    break;
                }
                BlockEntity be = level.getBlockEntity(s);
                boolean generator = be instanceof OxygenGeneratorBlockEntity;
                if (be instanceof OxygenStore store && generator == (pass == 0)) {
                    got += store.draw(amount - got);
                }
            }
        }
        return got;
    }

    /**
     * Sums the oxygen held by stores that are still present, for the status line.
     */
    private int storedTotal() {
        int total = 0;
        if (level != null) {
            for (BlockPos s : stores) {
                if (level.getBlockEntity(s) instanceof OxygenStore st) {
                    total += st.oxygen();
                }
            }
        }
        return total;
    }

    /**
     * The region is republished on every call, even if unchanged, so scan's new cells take effect;
     * saving and comparator updates happen only on a change.
     */
    private void setPressurized(boolean value) {
        if (level == null) {
            return;
        }
        OxygenManager.set(level, worldPosition, value ? cells : null);
        if (pressurized != value) {
            pressurized = value;
            setChanged();
            // Comparators read the pressure, so they must re-read it
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Particles are sent only when a player is within 48 blocks of the leak, centred on the
     * leaking cell.
     */
    private void showLeak(ServerLevel level) {
        if (leak == null || level.getNearestPlayer(
                leak.getX(), leak.getY(), leak.getZ(), 48, false) == null) {
            return;
        }
        level.sendParticles(ParticleTypes.CLOUD,
                leak.getX() + 0.5, leak.getY() + 0.5, leak.getZ() + 0.5,
                6, 0.25, 0.25, 0.25, 0.02);
        level.sendParticles(ParticleTypes.END_ROD,
                leak.getX() + 0.5, leak.getY() + 0.5, leak.getZ() + 0.5,
                2, 0.05, 0.4, 0.05, 0.0);
    }

    /** Right-click diagnostics. */
    public void showStatus(Player player) {
        // Checks run in priority order: leak, too large, blocked, assisting; the first to match
        // ends the report, and only a sealed leader reaches the details.
        player.sendSystemMessage(Component.translatable("block.renvivan.oxygen_vent")
                .withStyle(ChatFormatting.AQUA));
        if (leak != null) {
            player.sendSystemMessage(Component.translatable("status.renvivan.vent.leak",
                    leak.getX(), leak.getY(), leak.getZ()).withStyle(ChatFormatting.RED));
            return;
        }
        if (tooLarge) {
            player.sendSystemMessage(Component.translatable("status.renvivan.vent.too_large",
                    volumeLimit(), ventsInRoom(), LBMConfig.VENT_MAX_VOLUME.get())
                            .withStyle(ChatFormatting.RED));
            return;
        }
        if (!sealed) {
            player.sendSystemMessage(Component.translatable(
                    "status.renvivan.vent.blocked").withStyle(ChatFormatting.RED));
            return;
        }
        if (!isLeader()) {
            // This vent is not the leader, so some other vent is smaller and this minimum names
            // the leader.
            BlockPos lead = otherVents.stream()
                    .min(Comparator.comparingLong(BlockPos::asLong))
                    .orElse(worldPosition);
            player.sendSystemMessage(Component.translatable(
                    "status.renvivan.vent.assisting",
                    lead.getX(), lead.getY(), lead.getZ()).withStyle(ChatFormatting.GRAY));
            return;
        }
        player.sendSystemMessage(Component.translatable("status.renvivan.vent.sealed", volume)
                .withStyle(ChatFormatting.GREEN));
        if (switchedOff) {
            player.sendSystemMessage(Component.translatable(
                    "status.renvivan.vent.switched_off").withStyle(ChatFormatting.YELLOW));
        }
        if (realistic()) {
            player.sendSystemMessage(Component.translatable("status.renvivan.vent.pressure",
                    Math.round(pressure() * 100),
                    Math.round(LBMConfig.REALISTIC_BREATHABLE_PRESSURE.get() * 100))
                    .withStyle(pressurized ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
            player.sendSystemMessage(Component.translatable("status.renvivan.vent.demand",
                    String.format("%.1f", lastUpkeep), ventCount(),
                    String.format("%.1f", ventCapacity()))
                    .withStyle(ChatFormatting.GRAY));
            // Estimated seconds until full, from the last second's net gain.
            double net = lastDelivered - lastUpkeep;
            double missing = fillTarget() - fill;
            if (missing > 0.5 && !switchedOff) {
                player.sendSystemMessage((net > 0.01
                        ? Component.translatable("status.renvivan.vent.refill_time", (int) Math.ceil(missing / net))
                        : Component.translatable("status.renvivan.vent.not_refilling"))
                        .withStyle(net > 0.01 ? ChatFormatting.GRAY : ChatFormatting.RED));
            }
            int shortBy = ventsShort();
            if (shortBy > 0) {
                player.sendSystemMessage(Component.translatable(
                        "status.renvivan.vent.need_vents", shortBy)
                        .withStyle(ChatFormatting.RED));
            }
        }
        // Colour signals whether the last breathe ran short.
        player.sendSystemMessage(Component.translatable("status.renvivan.vent.supply",
                stores.size(), storedTotal(), String.format("%.2f", lastUpkeep))
                .withStyle(noSupply ? ChatFormatting.RED : ChatFormatting.GRAY));
        if (noSupply) {
            player.sendSystemMessage(Component.translatable("status.renvivan.vent.no_supply")
                    .withStyle(ChatFormatting.RED));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only fill is stored; everything else is rebuilt by the next scan.
        tag.putDouble("fill", fill);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The loaded fill is held until a leader scan sees a room with no stored air.
        fill = tag.getDouble("fill");
        // The next leader scan decides whether the saved fill is used.
        restoreFill = fill > 0;
    }

    @Override
    public void setRemoved() {
        // The vent's pressure and room claims are dropped, along with the air in cells it managed.
        super.setRemoved();
        if (level != null) {
            OxygenManager.set(level, worldPosition, null);
            OxygenManager.setRoom(level, worldPosition, null);
            OxygenManager.clearAir(level, myCells);
        }
    }

    /**
     * Fires when the containing chunk unloads. Drops this vent's room claims
     * and the air it tracks.
     */
    @Override
    public void onChunkUnloaded() {
        // Unload runs the same clean-up as removal; fill itself is kept for saving.
        super.onChunkUnloaded();
        if (level != null) {
            OxygenManager.set(level, worldPosition, null);
            OxygenManager.setRoom(level, worldPosition, null);
            OxygenManager.clearAir(level, myCells);
        }
    }
}
