// Stand-in for com.mojang.brigadier.CommandDispatcher (Mojang library): the command tree; parses a line word by word and runs the command it ends at.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Literals are tried before arguments; nodes whose requirement fails for the source do not exist for it. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.trim();
        CommandNode<S> node = root;
        Map<String, Object> args = new HashMap<>();
        // Each argument consumes exactly one space-separated word here, while real Brigadier
        // argument types read from a StringReader and may span several words or a quoted string.
        for (String word : line.isEmpty() ? new String[0] : line.split(" +")) {
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            for (CommandNode<S> child : node.getChildren())
                if (child.getType() == null && child.getName().equals(word) && child.canUse(source)) next = child;
            if (next == null) for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null || !child.canUse(source)) continue;
                try {
                    args.put(child.getName(), child.getType().parse(word));
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
