// Stand-in for com.mojang.brigadier.arguments.DoubleArgumentType (Mojang library): a double argument with bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }

    public static DoubleArgumentType doubleArg(double min) { return new DoubleArgumentType(min, Double.MAX_VALUE); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        double v;
        try {
            // Unlike Brigadier's reader, Double.parseDouble accepts NaN, Infinity and 1e3; NaN
            // then passes both bound checks below.
            v = Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        if (v < minimum) throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + v);
        if (v > maximum) throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + v);
        return v;
    }
}
