// Stand-in for net.minecraft.commands.arguments.EntityArgument (Minecraft): a player argument given by name or as @s / @p, resolved when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** The selector as typed: a player name, "@s" (the source) or "@p" (the nearest player). */
    public record Selector(String text) {}

    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    @Override
    public Selector parse(String word) throws CommandSyntaxException {
        if (word.startsWith("@") && !word.equals("@s") && !word.equals("@p"))
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        return new Selector(word);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        CommandSourceStack src = context.getSource();
        // The nearest player to a player is that player; from the console it is the first one online.
        if (text.equals("@s") || text.equals("@p") && src.getEntity() instanceof ServerPlayer) return src.getPlayerOrException();
        for (ServerPlayer p : src.getServer().getPlayerList().getPlayers())
            if (text.equals("@p") || p.getGameProfile().getName().equals(text)) return p;
        throw new CommandSyntaxException("No player was found");
    }
}
