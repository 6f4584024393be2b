/*
 * Records which block positions were placed by players, with an optional owner UUID, in a
 * per-chunk data attachment keyed by packed BlockPos longs. Placement and break events call mark
 * and unmark, and the rule checks ask isPlayerPlaced or owner. Records are never checked when
 * written; instead every read compares the recorded block with the one in the world through
 * BlockFamilies.same, so a stale entry simply reads as absent.
 */
package com.renvivan.rules;

import com.renvivan.registry.ModAttachments;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

/**
 * player-placed blocks are stored and keyed by BlockPos in a map,
 * we also keep track of ownership.
 * <p>
 * the map is stored as a data attachment on each chunk. an entry only counts
 * while the recorded block still matches the block in the world.
 */
public final class PlacedBlocks {

    // the block that was placed and the uuid of the player that owns it
    private record Placed(Block block, @Nullable UUID owner) {
    }

    /**
     * Serialized form of one map entry, with short field names "p", "b" and "o"; "o" is left out
     * entirely for unowned blocks.
     */
    private record Entry(long pos, Block block, Optional<UUID> owner) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("p").forGetter(Entry::pos),
                BuiltInRegistries.BLOCK.byNameCodec()
                        .fieldOf("b").forGetter(Entry::block),
                UUIDUtil.CODEC.optionalFieldOf("o").forGetter(Entry::owner)
        ).apply(i, Entry::new));
    }

    /**
     * Saved as a plain list of entries and rebuilt into the map on load.
     */
    public static final Codec<PlacedBlocks> CODEC = Entry.CODEC.listOf()
            .xmap(PlacedBlocks::fromList, PlacedBlocks::toList);

    private final Long2ObjectOpenHashMap<Placed> placed = new Long2ObjectOpenHashMap<>();

    /**
     * If the list repeats a position, the later entry overwrites the earlier one.
     */
    private static PlacedBlocks fromList(List<Entry> list) {
        PlacedBlocks p = new PlacedBlocks();
        for (Entry e : list) p.placed.put(e.pos(), new Placed(e.block(), e.owner().orElse(null)));
        return p;
    }

    private List<Entry> toList() {
        List<Entry> out = new ArrayList<>(placed.size());
        placed.long2ObjectEntrySet().forEach(
                e -> out.add(new Entry(e.getLongKey(), e.getValue().block(), Optional.ofNullable(e.getValue().owner()))));
        return out;
    }

    public boolean isEmpty() {
        return placed.isEmpty();
    }

    /**
     * marks place only (no owner)
     */
    public static void mark(Level level, BlockPos pos, Block block) {
        // Recorded with a null owner, so owner() later returns null for this position.
        mark(level, pos, block, null);
    }

    /**
     * marks place, and add block to map in chunks with owner
     */
    public static void mark(Level level, BlockPos pos, Block block, @Nullable UUID owner) {
        // getChunkAt loads the chunk if needed, and getData creates an empty attachment when the
        // chunk had none.
        LevelChunk chunk = level.getChunkAt(pos);
        chunk.getData(ModAttachments.PLACED_BLOCKS).placed.put(pos.asLong(), new Placed(block, owner));
        // Without this the changed attachment would not be written out when the chunk is saved.
        chunk.setUnsaved(true);

    }

    public static void unmark(Level level, BlockPos pos) {
        LevelChunk chunk = level.getChunkAt(pos);
        // avoid allocating data, if this chunk had none
        if (!chunk.hasData(ModAttachments.PLACED_BLOCKS)) return;
        // remove returns null when nothing was recorded, so the chunk is only marked dirty when an
        // entry was actually dropped.
        if (chunk.getData(ModAttachments.PLACED_BLOCKS).placed.remove(pos.asLong()) != null) chunk.setUnsaved(true);
    }

    /**
     * returns the entry only while the recorded block still belongs to the
     * same family as the block actually in the world, otherwise null
     */
    @Nullable
    private static Placed current(Level level, BlockPos pos) {
        LevelChunk chunk = level.getChunkAt(pos);
        if (!chunk.hasData(ModAttachments.PLACED_BLOCKS)) return null;
        Placed p = chunk.getData(ModAttachments.PLACED_BLOCKS).placed.get(pos.asLong());
        // Stale entries stay in the map and are just ignored, e.g. a recorded unwaxed copper block
        // still counts after it has been waxed, but not after it is replaced by dirt.
        return p != null && BlockFamilies.same(p.block(), level.getBlockState(pos).getBlock()) ? p : null;
    }

    public static boolean isPlayerPlaced(Level level, BlockPos pos) {
        return current(level, pos) != null;
    }

    @Nullable
    public static UUID owner(Level level, BlockPos pos) {
        Placed p = current(level, pos);
        // Null both for blocks marked without an owner and for positions with no current entry.
        return p == null ? null : p.owner();
    }
}
