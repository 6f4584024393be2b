// Stand-in for com.mojang.brigadier.arguments.ArgumentType (Mojang library): parses one word of a command line into a typed value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
