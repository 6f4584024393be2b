// Stand-in for net.minecraft.world.level.chunk.LevelChunk (Minecraft): a 16x16 column of block states, block entities, heightmaps and data attachments.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import org.jetbrains.annotations.Nullable;

public class LevelChunk extends AttachmentHolder {
    private final Level level;
    private final ChunkPos pos;
    // sections of 16^3 states from the bottom of the world up, null while all air
    private final BlockState[][] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.sections = new BlockState[(level.getMaxBuildHeight() - level.getMinBuildHeight()) >> 4][];
        for (Heightmap.Types t : Heightmap.Types.values()) heightmaps.put(t, new Heightmap(this, t));
    }

    /** Lays the flat world: bedrock, two dirt, grass. */
    public void fillFlat() {
        int y0 = level.getMinBuildHeight();
        BlockState[] layers = {Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()};
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int i = 0; i < layers.length; i++) setBlockState(p.set(pos.getMinBlockX() + x, y0 + i, pos.getMinBlockZ() + z), layers[i]);
        unsaved = false;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }

    public int getSectionsCount() {
        return sections.length;
    }

    public boolean isSectionEmpty(int index) {
        return sections[index] == null;
    }

    public BlockState getBlockState(BlockPos p) {
        int s = (p.getY() - level.getMinBuildHeight()) >> 4;
        if (s < 0 || s >= sections.length || sections[s] == null) return Blocks.AIR.defaultBlockState();
        return sections[s][index(p)];
    }

    /** Stores the state and keeps the heightmaps; returns the old state, or null when nothing changed. */
    @Nullable
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int s = (p.getY() - level.getMinBuildHeight()) >> 4;
        if (sections[s] == null) {
            if (state.isAir()) return null;
            sections[s] = new BlockState[4096];
            java.util.Arrays.fill(sections[s], Blocks.AIR.defaultBlockState());
        }
        int i = index(p);
        BlockState old = sections[s][i];
        if (old == state) return null;
        // Only the section and heightmaps change here, so the blockEntities map is left as it was,
        // unlike Minecraft, whose chunk removes the old block's block entity and creates one for a
        // new block that has one when a block is replaced.
        sections[s][i] = state;
        for (Heightmap h : heightmaps.values()) h.update(p.getX() & 15, p.getY(), p.getZ() & 15, state);
        unsaved = true;
        return old;
    }

    private static int index(BlockPos p) {
        return (p.getY() & 15) << 8 | (p.getZ() & 15) << 4 | (p.getX() & 15);
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return heightmaps.get(type).getFirstAvailable(x, z);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos p) {
        return blockEntities.get(p);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}
