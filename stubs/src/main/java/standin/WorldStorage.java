// Stand-in for the host's world storage (Minecraft's level saving): game rules, chunks, entities, saved data and players as gzip NBT under the world folder.
package standin;

import com.mojang.authlib.GameProfile;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

// Layout: <world>/level.dat (game rules, time), per level <dir>/chunks.dat (changed chunks only; the flat
// world makes the rest again), <dir>/entities.dat, <dir>/data/<name>.dat; players in <world>/playerdata.
public final class WorldStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ATTACHMENTS = "neoforge:attachments";

    private WorldStorage() {
    }

    public static void save(MinecraftServer server) {
        Path root = server.getWorldDir();
        HolderLookup.Provider registries = server.registryAccess();
        try {
            CompoundTag level = new CompoundTag();
            level.put("GameRules", server.getGameRules().createTag());
            level.putLong("Time", server.overworld().getGameTime());
            // The names of players seen, so offline owners keep their names after a restart.
            CompoundTag names = new CompoundTag();
            for (GameProfile p : server.getProfileCache().profiles()) names.putString(p.getId().toString(), p.getName());
            level.put("Players", names);
            write(level, root.resolve("level.dat"));
            for (ServerLevel lvl : server.getAllLevels()) {
                Path dir = dir(root, lvl);
                ListTag chunks = new ListTag();
                for (LevelChunk chunk : lvl.getChunks()) {
                    CompoundTag attachments = chunk.serializeAttachments(registries);
                    if (chunk.isUnsaved() || attachments != null) chunks.add(saveChunk(chunk, attachments, registries));
                }
                // All kept chunks of a level go into this one file, rewritten whole on each save,
                // where Minecraft stores chunks in per-region files.
                write(list("Chunks", chunks), dir.resolve("chunks.dat"));
                ListTag entities = new ListTag();
                for (Entity e : lvl.getAllEntities()) {
                    ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
                    if (e.isRemoved() || e instanceof Player || id == null) continue;
                    CompoundTag tag = e.saveWithoutId(new CompoundTag());
                    tag.putString("id", id.toString());
                    entities.add(tag);
                }
                // Entities are one flat list per level, not stored per chunk in region files as in
                // Minecraft.
                write(list("Entities", entities), dir.resolve("entities.dat"));
                for (Map.Entry<String, CompoundTag> data : lvl.getDataStorage().saveAll().entrySet())
                    write(data.getValue(), dir.resolve("data").resolve(data.getKey() + ".dat"));
            }
            server.getPlayerList().saveAll();
        } catch (IOException e) {
            LOGGER.error("Failed to save the world in {}", root, e);
        }
    }

    /** Reads back what {@link #save} wrote; players are read when they join (PlayerList.placeNewPlayer). */
    public static void load(MinecraftServer server) {
        Path root = server.getWorldDir();
        HolderLookup.Provider registries = server.registryAccess();
        try {
            if (Files.exists(root.resolve("level.dat"))) {
                CompoundTag level = read(root.resolve("level.dat"));
                server.getGameRules().loadFromTag(level.getCompound("GameRules"));
                for (ServerLevel lvl : server.getAllLevels()) lvl.setGameTime(level.getLong("Time"));
                CompoundTag names = level.getCompound("Players");
                for (String id : names.getAllKeys()) server.getProfileCache().add(new GameProfile(UUID.fromString(id), names.getString(id)));
            }
            for (ServerLevel lvl : server.getAllLevels()) {
                Path dir = dir(root, lvl);
                if (Files.isDirectory(dir.resolve("data"))) try (Stream<Path> files = Files.list(dir.resolve("data"))) {
                    for (Path f : (Iterable<Path>) files::iterator) {
                        String name = f.getFileName().toString();
                        if (name.endsWith(".dat")) lvl.getDataStorage().putSaved(name.substring(0, name.length() - 4), read(f));
                    }
                }
                if (Files.exists(dir.resolve("chunks.dat"))) {
                    ListTag chunks = read(dir.resolve("chunks.dat")).getList("Chunks", Tag.TAG_COMPOUND);
                    for (int i = 0; i < chunks.size(); i++) lvl.putChunk(loadChunk(lvl, chunks.getCompound(i), registries));
                }
                if (Files.exists(dir.resolve("entities.dat"))) {
                    ListTag entities = read(dir.resolve("entities.dat")).getList("Entities", Tag.TAG_COMPOUND);
                    for (int i = 0; i < entities.size(); i++) {
                        CompoundTag tag = entities.getCompound(i);
                        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
                        Entity e = type == null ? null : type.create(lvl);
                        if (e == null) continue;
                        e.load(tag);
                        lvl.addFreshEntity(e);
                    }
                }
                // the forced-chunk tickets are back with the saved data; their owners check them now
                TicketController.validateTickets(lvl);
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load the world in {}", root, e);
        }
    }

    private static Path dir(Path root, ServerLevel level) {
        ResourceLocation id = level.dimension().location();
        return level.dimension() == Level.OVERWORLD ? root : root.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath());
    }

    // ---- chunks: each non-empty section as a palette of states and 4096 indices (y, z, x order)

    private static CompoundTag saveChunk(LevelChunk chunk, @Nullable CompoundTag attachments, HolderLookup.Provider registries) {
        // Only block states, block entities and attachments are written; biomes, light, heightmaps
        // and scheduled block and fluid ticks, which Minecraft's chunk format also stores, are
        // not.
        CompoundTag tag = new CompoundTag();
        tag.putInt("xPos", chunk.getPos().x);
        tag.putInt("zPos", chunk.getPos().z);
        ListTag sections = new ListTag();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int s = 0; s < chunk.getSectionsCount(); s++) {
            if (chunk.isSectionEmpty(s)) continue;
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            int[] states = new int[4096];
            for (int i = 0; i < 4096; i++)
                states[i] = palette.computeIfAbsent(chunk.getBlockState(at(chunk, s, i, p)), k -> palette.size());
            ListTag paletteTag = new ListTag();
            for (BlockState state : palette.keySet()) paletteTag.add(writeState(state));
            CompoundTag section = new CompoundTag();
            section.putInt("Y", s);
            section.put("Palette", paletteTag);
            section.putIntArray("States", states);
            sections.add(section);
        }
        tag.put("Sections", sections);
        ListTag blockEntities = new ListTag();
        for (BlockEntity be : chunk.getBlockEntities().values()) if (!be.isRemoved()) blockEntities.add(be.saveWithFullMetadata(registries));
        tag.put("BlockEntities", blockEntities);
        if (attachments != null) tag.put(ATTACHMENTS, attachments);
        return tag;
    }

    private static LevelChunk loadChunk(ServerLevel level, CompoundTag tag, HolderLookup.Provider registries) {
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(tag.getInt("xPos"), tag.getInt("zPos")));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        ListTag sections = tag.getList("Sections", Tag.TAG_COMPOUND);
        for (int j = 0; j < sections.size(); j++) {
            CompoundTag section = sections.getCompound(j);
            ListTag paletteTag = section.getList("Palette", Tag.TAG_COMPOUND);
            BlockState[] palette = new BlockState[paletteTag.size()];
            for (int k = 0; k < palette.length; k++) palette[k] = readState(paletteTag.getCompound(k));
            int[] states = section.getIntArray("States");
            for (int i = 0; i < states.length; i++)
                if (!palette[states[i]].isAir()) chunk.setBlockState(at(chunk, section.getInt("Y"), i, p), palette[states[i]]);
        }
        ListTag blockEntities = tag.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntities.size(); i++) {
            CompoundTag be = blockEntities.getCompound(i);
            BlockPos pos = new BlockPos(be.getInt("x"), be.getInt("y"), be.getInt("z"));
            BlockEntity loaded = BlockEntity.loadStatic(pos, chunk.getBlockState(pos), be, registries);
            if (loaded != null) chunk.getBlockEntities().put(pos, loaded);
        }
        if (tag.contains(ATTACHMENTS)) chunk.deserializeAttachments(registries, tag.getCompound(ATTACHMENTS));
        return chunk;
    }

    private static BlockPos at(LevelChunk chunk, int section, int i, BlockPos.MutableBlockPos p) {
        return p.set(chunk.getPos().getMinBlockX() + (i & 15), chunk.getMinBuildHeight() + section * 16 + (i >> 8), chunk.getPos().getMinBlockZ() + (i >> 4 & 15));
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        state.getValues().forEach((property, value) -> properties.putString(property.getName(), name(property, value)));
        if (!properties.isEmpty()) tag.put("Properties", properties);
        return tag;
    }

    private static BlockState readState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name")));
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String key : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) state = with(state, property, properties.getString(key));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    // ---- files

    private static CompoundTag list(String key, ListTag list) {
        CompoundTag tag = new CompoundTag();
        tag.put(key, list);
        return tag;
    }

    private static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        // The file is written in place, without the temporary file and level.dat_old backup
        // Minecraft uses when saving.
        NbtIo.writeCompressed(tag, file);
    }

    private static CompoundTag read(Path file) throws IOException {
        return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
    }
}
