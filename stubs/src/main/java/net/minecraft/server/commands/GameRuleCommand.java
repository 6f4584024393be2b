// Stand-in for net.minecraft.server.commands.GameRuleCommand (Minecraft): the host's `gamerule <rule> [value]`, which tells or sets a game rule (admins only).
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class GameRuleCommand {
    private GameRuleCommand() {}

    /** One literal per rule known when the server starts, the mod's included; its value argument is parsed by the rule's own type. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("gamerule").requires(s -> s.hasPermission(2));
        GameRules.visitGameRuleTypes((key, type) -> command.then(Commands.literal(key.getId())
                .executes(c -> {
                    GameRules.Value<?> value = c.getSource().getServer().getGameRules().getRule(key);
                    c.getSource().sendSuccess(() -> Component.literal("Game rule " + key + " is " + value), false);
                    return 1;
                })
                .then(Commands.argument("value", type.argument()).executes(c -> {
                    GameRules.Value<?> value = c.getSource().getServer().getGameRules().getRule(key);
                    value.setFrom(c.getArgument("value", Object.class), c.getSource().getServer());
                    c.getSource().sendSuccess(() -> Component.literal("Game rule " + key + " is now " + value), true);
                    return 1;
                }))));
        dispatcher.register(command);
    }
}
