// Stand-in for net.minecraft.world.level.GameRules (Minecraft): named rule values kept per server.
package net.minecraft.world.level;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    public static final Key<IntegerValue> RULE_RANDOMTICKING = register("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    /** Every registered rule with its type, in registration order (the gamerule command's rules). */
    public static void visitGameRuleTypes(BiConsumer<Key<?>, Type<?>> visitor) {
        TYPES.forEach(visitor);
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rule(key);
    }

    /**
     * Minecraft's GameRules creates a value for every registered rule in its constructor rather
     * than on first lookup.
     */
    private Value<?> rule(Key<?> key) {
        // rules registered after this object was made get their default on first use
        return rules.computeIfAbsent(key, k -> TYPES.get(k).create());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        for (Key<?> k : TYPES.keySet()) tag.putString(k.getId(), rule(k).serialize());
        return tag;
    }

    public void loadFromTag(CompoundTag tag) {
        for (Key<?> k : TYPES.keySet()) if (tag.contains(k.getId())) rule(k).deserialize(tag.getString(k.getId()));
    }

    public enum Category { PLAYER, UPDATES, CHAT, DROPS, MISC, MOBS, SPAWNING }

    public static final class Key<T extends Value<T>> {
        private final String id;

        /**
         * The category argument is dropped, so a key carries only its id, whereas Minecraft's Key
         * keeps its category and exposes it.
         */
        public Key(String id, Category category) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;
        private final ArgumentType<?> argument;

        Type(Supplier<T> factory, ArgumentType<?> argument) {
            this.factory = factory;
            this.argument = argument;
        }

        public T create() {
            return factory.get();
        }

        /** How a command line's value for this rule is parsed. */
        public ArgumentType<?> argument() {
            return argument;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract String serialize();

        protected abstract void deserialize(String s);

        /** Takes the value its type's argument parsed from a command line. */
        public abstract void setFrom(Object parsed, MinecraftServer server);

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean def) {
            return new Type<>(() -> new BooleanValue(def), BoolArgumentType.bool());
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, MinecraftServer server) {
            // This only stores the value; Minecraft's set also runs the rule's change callback
            // with the server, and this holds for the integer rule's set too.
            this.value = value;
        }

        @Override
        public void setFrom(Object parsed, MinecraftServer server) {
            set((Boolean) parsed, server);
        }

        @Override
        protected String serialize() {
            return Boolean.toString(value);
        }

        @Override
        protected void deserialize(String s) {
            value = Boolean.parseBoolean(s);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int def) {
            return new Type<>(() -> new IntegerValue(def), IntegerArgumentType.integer());
        }

        public int get() {
            return value;
        }

        public void set(int value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void setFrom(Object parsed, MinecraftServer server) {
            set((Integer) parsed, server);
        }

        @Override
        protected String serialize() {
            return Integer.toString(value);
        }

        @Override
        protected void deserialize(String s) {
            // An unparsable string leaves the old value in place here, whereas Minecraft's integer
            // rule falls back to 0.
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
