// Stand-in for net.minecraft.world.level.storage.PlayerDataStorage (Minecraft): each player's saved data, one gzip NBT file per UUID.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.entity.player.Player;
import org.slf4j.Logger;

public class PlayerDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path dir;

    public PlayerDataStorage(Path dir) {
        this.dir = dir;
    }

    public void save(Player player) {
        try {
            Files.createDirectories(dir);
            // Writes straight to the .dat file, unlike Minecraft, which writes a temporary file
            // first and keeps the previous file as a .dat_old backup.
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), dir.resolve(player.getUUID() + ".dat"));
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.getName().getString(), e);
        }
    }

    /** Reads the player's saved data into it; empty for a player never saved here. */
    public Optional<CompoundTag> load(Player player) {
        Path file = dir.resolve(player.getUUID() + ".dat");
        if (!Files.exists(file)) return Optional.empty();
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(tag);
            return Optional.of(tag);
        } catch (IOException e) {
            LOGGER.warn("Failed to load player data for {}", player.getName().getString(), e);
            return Optional.empty();
        }
    }
}
