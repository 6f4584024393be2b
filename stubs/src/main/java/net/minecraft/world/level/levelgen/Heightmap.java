// Stand-in for net.minecraft.world.level.levelgen.Heightmap (Minecraft): per-column first free height above matching blocks.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class Heightmap {
    private final LevelChunk chunk;
    private final Predicate<BlockState> isOpaque;
    private final int[] heights = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.isOpaque = type.isOpaque();
        Arrays.fill(heights, chunk.getMinBuildHeight());
    }

    /** Keeps the column right after a block at (x, y, z) of this chunk changed to state. */
    public void update(int x, int y, int z, BlockState state) {
        int i = (x & 15) + (z & 15) * 16;
        int h = heights[i];
        if (isOpaque.test(state)) {
            if (y >= h) heights[i] = y + 1;
        } else if (y == h - 1) {
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(x, y, z);
            int ny = y - 1;
            for (; ny >= chunk.getMinBuildHeight(); ny--) if (isOpaque.test(chunk.getBlockState(p.setY(ny)))) break;
            heights[i] = ny + 1;
        }
    }

    public int getFirstAvailable(int x, int z) {
        return heights[(x & 15) + (z & 15) * 16];
    }

    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING(Types::blocksMotion),
        MOTION_BLOCKING_NO_LEAVES(s -> blocksMotion(s) && !(s.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) {
            this.opaque = opaque;
        }

        public Predicate<BlockState> isOpaque() {
            return opaque;
        }

        // a block blocks motion when it has a collision box or holds a fluid
        private static boolean blocksMotion(BlockState s) {
            return !s.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty() || !s.getFluidState().isEmpty();
        }
    }
}
