/*
 * Tracks per-dimension oxygen state in static maps: the breathable cells each vent has registered,
 * each vent's room cells, the stored air amount per packed cell, and cells queued for release.
 * Vents publish volumes and rooms through set and setRoom. isPressurized and airIn read them.
 * onBlockChanged turns a nearby block change into a rescan request on the vent. releaseAir only
 * queues cells, and processReleases later clears the air of those that no room claims at that
 * moment, so a cell handed from one room to another keeps its air. clear wipes every dimension at
 * once.
 */
package com.renvivan.oxygen;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterable;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side oxygen state, kept per dimension in memory.
 */
public final class OxygenManager {
    /** Breathable volumes, keyed by the vent that registered them. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, LongSet>> BREATHABLE = new ConcurrentHashMap<>();
    /**
     * Room cells of each vent, keyed by vent position; onBlockChanged and processReleases search
     * every entry linearly.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, LongSet>> ROOMS = new ConcurrentHashMap<>();

    /**
     * Air amount per cell, keyed by the cell's packed block position.
     */
    private static final Map<ResourceKey<Level>, Long2DoubleOpenHashMap> AIR = new ConcurrentHashMap<>();

    /**
     * Cells whose air is cleared on the next {@link #processReleases()} unless a room still claims them.
     */
    private static final Map<ResourceKey<Level>, LongOpenHashSet> RELEASED = new ConcurrentHashMap<>();

    /**
     * Holds only static state, so it is never instantiated.
     */
    private OxygenManager() {
    }

    /** Registers (or clears, when {@code volume} is null) a breathable volume. */
    public static void set(Level level, BlockPos vent, @Nullable LongSet volume) {
        // The dimension's map is created on first use, even when the call only removes an entry.
        Map<BlockPos, LongSet> map = BREATHABLE.computeIfAbsent(level.dimension(), d -> new ConcurrentHashMap<>());
        if (volume == null) {
            map.remove(vent);
        } else {
            // The key is stored as an immutable copy so that a mutable position passed in cannot
            // later change under the map.
            map.put(vent.immutable(), volume); //The reference is replaced
        }
    }

    /**
     * Returns true when any vent's registered volume contains the packed position; this is a
     * linear pass over the dimension's vents.
     */
    public static boolean isPressurized(Level level, BlockPos pos) {
        Map<BlockPos, LongSet> map = BREATHABLE.get(level.dimension());
        if (map == null || map.isEmpty()) {
            return false;
        }
        var searchedPosition = pos.asLong();
        return map.values().stream().anyMatch(set -> set.contains(searchedPosition));
    }

    /**
     * A null or empty cell set removes the vent's room, so an empty room never triggers rescans or
     * protects released cells.
     */
    public static void setRoom(Level level, BlockPos vent, @Nullable LongSet cells) {
        Map<BlockPos, LongSet> map = ROOMS.computeIfAbsent(level.dimension(), d -> new HashMap<>());
        if (cells == null || cells.isEmpty()) {
            map.remove(vent);
        } else {
            map.put(vent.immutable(), cells);
        }
    }

    /**
     * A block just changed. If it lies in or next to a vent's room, that vent
     * is asked to scan again.
     */
    public static void onBlockChanged(Level level, BlockPos pos) {
        Map<BlockPos, LongSet> map = ROOMS.get(level.dimension());
        if (map == null || map.isEmpty()) {
            return;
        }
        // Every room containing the block or one of its six face neighbours is hit, so breaking a
        // wall just outside a room also rescans that room's vent.
        for (Map.Entry<BlockPos, LongSet> entry : map.entrySet()) {
            LongSet cells = entry.getValue();
            boolean touched = cells.contains(pos.asLong());
            for (Direction d : Direction.values()) {
                if (touched) {
                    break;
                }
                touched = cells.contains(pos.relative(d).asLong());
            }
            // Entries whose position no longer holds a vent block entity are skipped but not
            // removed.
            if (touched && level.getBlockEntity(entry.getKey()) instanceof OxygenVentBlockEntity vent) {
                vent.requestScan();
            }
        }
    }

    /**
     * Cells with no entry add nothing, because a fastutil map returns its default value of 0 for
     * missing keys; unknown cells and an empty dimension therefore both sum to 0.
     */
    public static double airIn(Level level, LongIterable cells) {
        Long2DoubleOpenHashMap air = AIR.get(level.dimension());
        if (air == null || air.isEmpty()) {
            return 0D;
        }
        double sum = 0D;
        LongIterator it = cells.iterator();
        while (it.hasNext()) {
            sum += air.get(it.nextLong());
        }
        return sum;
    }

    /** Overwrites the stored amount in each cell; an amount of zero or less removes it. */
    public static void setAir(Level level, LongIterable cells, double perBlock) {
        // Every cell gets the same amount. For example, 0.5 writes 0.5 into each cell, while 0 or
        // a negative value removes the cells instead of storing a non-positive amount.
        Long2DoubleOpenHashMap air = AIR.computeIfAbsent(level.dimension(), d -> new Long2DoubleOpenHashMap());
        LongIterator it = cells.iterator();
        while (it.hasNext()) {
            long cell = it.nextLong();
            if (perBlock > 0D) {
                air.put(cell, perBlock);
            } else {
                air.remove(cell);
            }
        }
    }

    /**
     * Removes air immediately and ignores room claims, unlike releaseAir.
     */
    public static void clearAir(Level level, LongIterable cells) {
        Long2DoubleOpenHashMap air = AIR.get(level.dimension());
        if (air == null) {
            return;
        }
        LongIterator it = cells.iterator();
        while (it.hasNext()) {
            air.remove(it.nextLong());
        }
    }

    public static void releaseAir(Level level, LongIterable cells) {
        // Repeated releases of the same cell collapse into one entry because the queue is a set.
        LongOpenHashSet set = RELEASED.computeIfAbsent(level.dimension(), d -> new LongOpenHashSet());
        LongIterator it = cells.iterator();
        while (it.hasNext()) {
            set.add(it.nextLong());
        }
    }

    /** Clears the air of every released cell that no room claims, then forgets the released cells. */
    public static void processReleases() {
        if (RELEASED.isEmpty()) {
            return;
        }
        for (Map.Entry<ResourceKey<Level>, LongOpenHashSet> released : RELEASED.entrySet()) {
            Long2DoubleOpenHashMap air = AIR.get(released.getKey());
            // A dimension with no rooms uses an empty map, so all of its released cells lose their
            // air.
            Map<BlockPos, LongSet> rooms = ROOMS.getOrDefault(released.getKey(), Map.of());
            // With no air map there is nothing to clear, but the dimension's queue is still
            // dropped by the final clear.
            if (air == null) {
                continue;
            }
            LongIterator it = released.getValue().iterator();
            while (it.hasNext()) {
                long cell = it.nextLong();
                boolean breathing = false;
                for (LongSet room : rooms.values()) {
                    if (room.contains(cell)) {
                        breathing = true;
                        break;
                    }
                }
                if (!breathing) {
                    air.remove(cell);
                }
            }
        }
        // Empties the queue of every dimension, including those skipped above, so each release is
        // processed at most once.
        RELEASED.clear();
    }

    /** Drops all oxygen state of every dimension. */
    public static void clear() {
        RELEASED.clear();
        BREATHABLE.clear();
        ROOMS.clear();
        AIR.clear();
    }

}
