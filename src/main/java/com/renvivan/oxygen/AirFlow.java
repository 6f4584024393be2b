/*
 * Decides, separately for each axis, whether a block state stops air from passing. Air never
 * blocks, any fluid always blocks, and fences never block. Every other state has its collision
 * shape sampled once, and the three per-axis answers are stored as a bitmask in a concurrent cache
 * keyed by state. solid is simply the case where all three bits are set.
 */
package com.renvivan.oxygen;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Whether a block stops air, separately per axis. Computed by sampling the collision shape
 * on a 16x16 grid across each axis's face, cached per state as a bitmask.
 */
public final class AirFlow {
    /**
     * Bit i is set when the axis with ordinal i (X=0, Y=1, Z=2) is blocked. Example: a bottom slab
     * covers the full horizontal face but only half the height, so only Y is blocked and its mask
     * is 2. Entries are never removed.
     */
    private static final Map<BlockState, Byte> CACHE = new ConcurrentHashMap<>();

    private AirFlow() {
    }

    /** True if the block stops air flowing along the given axis. */
    public static boolean blocks(BlockState state, Direction.Axis axis) {
        if (state.isAir()) return false;
        // Any fluid blocks air.
        if (!state.getFluidState().isEmpty()) return true;
        // Fences never block air.
        if (state.getBlock() instanceof FenceBlock) return false;
        // computeIfAbsent runs the shape sampling only on the first query for a state; later
        // queries are a map lookup.
        byte mask = CACHE.computeIfAbsent(state, AirFlow::compute);
        return (mask & (1 << axis.ordinal())) != 0;
    }

    /** Blocks air on all three axes. */
    public static boolean solid(BlockState state) {
        return blocks(state, Direction.Axis.X)
                && blocks(state, Direction.Axis.Y)
                && blocks(state, Direction.Axis.Z);
    }

    private static byte compute(BlockState state) {
        VoxelShape shape;
        try {
            // The shape is taken in an empty world at the origin, so shapes that depend on
            // neighbours or position are judged as if the block stood alone.
            shape = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        } catch (Exception ignored) {
            return 0; // shapes that fail without a real level fall back to "never blocks"
        }
        // An empty collision shape gives mask 0, so air passes on every axis.
        if (shape.isEmpty()) return 0;
        List<AABB> boxes = shape.toAabbs();
        byte mask = 0;
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (covers(boxes, axis)) mask |= (1 << axis.ordinal());
        }
        return mask;
    }

    /** True if every sample point on the face perpendicular to the axis lies inside some box. */
    private static boolean covers(List<AABB> boxes, Direction.Axis axis) {
        // Sample points are the centres of a 16x16 grid, with u and v running from 1/32 to 31/32;
        // the face counts as covered only if all 256 points fall inside some box, and openings
        // that miss every sample point do not count.
        final int n = 16;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                double u = (i + 0.5) / n;
                double v = (j + 0.5) / n;
                boolean hit = false;
                for (AABB b : boxes) {
                    // Only the two coordinates across the face are tested, so a box's depth along
                    // the axis does not matter: a thin full-size panel blocks that axis as fully
                    // as a cube.
                    boolean in = switch (axis) {
                        case X -> b.minY <= u && u <= b.maxY && b.minZ <= v && v <= b.maxZ;
                        case Y -> b.minX <= u && u <= b.maxX && b.minZ <= v && v <= b.maxZ;
                        case Z -> b.minX <= u && u <= b.maxX && b.minY <= v && v <= b.maxY;
                    };
                    if (in) {
                        hit = true;
                        break;
                    }
                }
                if (!hit) return false;
            }
        }
        return true;
    }
}
