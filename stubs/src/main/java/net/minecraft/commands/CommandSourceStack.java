// Stand-in for net.minecraft.commands.CommandSourceStack (Minecraft): who runs a command (the console or an entity), with its permission level and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final int permissionLevel;
    @Nullable private final Consumer<Component> output;

    /** With an output, every reply goes there too (the host's console collects them), and the console prints none itself. */
    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, int permissionLevel, @Nullable Consumer<Component> output) {
        this.output = output;
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }

    @Nullable public Entity getEntity() { return entity; }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { send(message.get()); }

    public void sendFailure(Component message) { send(message); }

    private void send(Component message) {
        if (output != null) output.accept(message);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
        else if (entity == null && output == null) System.out.println(message.getString());
    }
}
