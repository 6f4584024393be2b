// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft): a player on the server, with its connection, game mode and menus.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** Set when the player joins; null for players with no client. */
    public ServerGamePacketListenerImpl connection;
    private final ClientInformation clientInformation;
    private int containerCounter;

    /** Sends an open menu's slot and data changes to this player's client. */
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        // Packets here carry no state id, and the initial data values ride in the content packet,
        // where Minecraft sends each one as its own set-data packet.
        @Override public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            send(new ClientboundContainerSetContentPacket(menu.containerId, items, carried, data));
        }
        @Override public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            send(new ClientboundContainerSetSlotPacket(menu.containerId, slot, stack));
        }
        @Override public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            send(new ClientboundContainerSetSlotPacket(-1, -1, stack));
        }
        @Override public void sendDataChange(AbstractContainerMenu menu, int index, int value) {
            send(new ClientboundContainerSetDataPacket(menu.containerId, index, value));
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        // Starts at the top motion-blocking block of column 0, 0, where Minecraft places a new
        // player around the level's shared spawn point.
        super(level, new BlockPos(0, level.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0f, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ClientInformation clientInformation() { return clientInformation; }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    private void send(Packet<?> packet) {
        if (connection != null) connection.send(packet);
    }

    /** The server's per-tick work for the player: digging, and keeps the open menu in sync, closing it when no longer valid. */
    @Override
    public void tick() {
        gameMode.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        // Minecraft's containerMenu is never null, falling back to the inventory menu, and changes
        // are broadcast before stillValid is checked; here an invalid menu is closed with no
        // broadcast first.
        if (containerMenu == null) return;
        if (!containerMenu.stillValid(this)) closeContainer();
        else containerMenu.broadcastChanges();
    }

    /** The player's own living tick (breathing, PlayerTickEvent), run for each connected client. */
    public void doTick() {
        super.tick();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        send(new ClientboundSystemChatPacket(message, actionBar));
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    // ---- menus ----
    /** Opens the provider's menu; the extra data goes with it for the client to build its side. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // A null menu just returns empty, where Minecraft also tells a spectator that the
        // container can't be opened.
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        extraData.accept(buf);
        send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName(), buf));
        containerMenu = menu;
        // Minecraft also registers a slot listener and posts PlayerContainerEvent.Open at this
        // point.
        menu.setSynchronizer(synchronizer);
        return OptionalInt.of(containerCounter);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("playerGameType")) gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
    }

    /** Carries a player's data over to its respawned self: everything when alive (back from the End), else persistent data only. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // Minecraft also copies the inventory and experience on death when keepInventory is on,
        // and always carries over the ender chest; here only keepEverything copies anything beyond
        // persistent data and game mode.
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            setAirSupply(that.getAirSupply());
        }
        for (String key : that.getPersistentData().getAllKeys()) getPersistentData().put(key, that.getPersistentData().get(key).copy());
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
    }
}
