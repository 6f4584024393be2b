// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode (Minecraft): the local player's actions, carried to its server side's open menu.
package net.minecraft.client.multiplayer;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

public class MultiPlayerGameMode {
    /** The local player's server side (set by the host), whose open menu takes the clicks. */
    private final Supplier<ServerPlayer> serverPlayer;

    public MultiPlayerGameMode(Supplier<ServerPlayer> serverPlayer) { this.serverPlayer = serverPlayer; }

    public GameType getPlayerMode() { return serverPlayer.get().gameMode.getGameModeForPlayer(); }

    @Nullable
    private AbstractContainerMenu menu(ServerPlayer p, int containerId) {
        AbstractContainerMenu m = p == null ? null : p.containerMenu;
        return m != null && m.containerId == containerId && m.stillValid(p) ? m : null;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer p = serverPlayer.get();
        AbstractContainerMenu m = menu(p, containerId);
        if (m != null && m.clickMenuButton(p, buttonId)) m.broadcastChanges();
    }

    /** The click runs on the client's menu first (as the player sees it at once), then on the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu local = player.containerMenu;
        if (local != null && local.containerId == containerId && slotId < local.slots.size()) local.clicked(slotId, button, type, player);
        ServerPlayer p = serverPlayer.get();
        AbstractContainerMenu m = menu(p, containerId);
        if (m == null || slotId >= m.slots.size() || slotId < 0 && slotId != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE) return;
        m.clicked(slotId, button, type, p);
        m.broadcastChanges();
    }

    /** The client closed the menu; its server side closes too. */
    public void handleContainerClose(int containerId) {
        ServerPlayer p = serverPlayer.get();
        if (p != null && p.containerMenu != null && p.containerMenu.containerId == containerId) p.closeContainer();
    }
}
