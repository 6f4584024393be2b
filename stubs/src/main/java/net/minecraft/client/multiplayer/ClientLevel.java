// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft): the client's copy of a level (isClientSide true), ticking its block entities' client tickers.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final GameRules gameRules = new GameRules();
    private final RecipeManager recipeManager = new RecipeManager();

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) { super(dimension, registryAccess, true); }

    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public GameRules getGameRules() { return gameRules; }

    @Override
    public List<Player> players() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); }

    @Override
    public RecipeManager getRecipeManager() { return recipeManager; }

    /** The server's time, as its time updates carry it. */
    public void setGameTime(long time) { gameTime = time; }

    /** One client tick: time advances and the block entities' client tickers run. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
    }
}
