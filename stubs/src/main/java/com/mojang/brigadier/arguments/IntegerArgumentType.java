// Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType (Mojang library): a whole number argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType implements ArgumentType<Integer> {
    private IntegerArgumentType() {}

    public static IntegerArgumentType integer() { return new IntegerArgumentType(); }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        try {
            // parseInt takes +5, which Brigadier's integer reader refuses.
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
    }
}
