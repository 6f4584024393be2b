// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft): the player on this client, its game mode and menu closing going to the server side.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final MultiPlayerGameMode gameMode;

    public LocalPlayer(ClientLevel level, GameProfile profile, MultiPlayerGameMode gameMode) {
        super(level, BlockPos.ZERO, 0, profile);
        this.gameMode = gameMode;
    }

    @Override
    public boolean isLocalPlayer() { return true; }

    @Override
    public boolean isSpectator() { return gameMode.getPlayerMode() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getPlayerMode() == GameType.CREATIVE; }

    /** Tells the server, drops the menu here and closes the screen. */
    public void closeContainer() {
        if (containerMenu != null) gameMode.handleContainerClose(containerMenu.containerId);
        containerMenu = null;
        Minecraft.getInstance().setScreen(null);
    }
}
