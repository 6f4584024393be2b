// Stand-in for net.neoforged.neoforge.common.ModConfigSpec (NeoForge): typed config values with defaults, ranges and comments, backed by a night-config CommentedConfig.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    /** Section path (joined with '.') -> its comment. */
    private final Map<String, String> sectionComments;
    private CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public boolean isLoaded() { return config != null; }

    public List<ConfigValue<?>> getValues() { return Collections.unmodifiableList(values); }

    /** Makes this spec read and write through the given config (already corrected). */
    public void acceptConfig(CommentedConfig config) { this.config = config; }

    /** Brings set values back into range and writes the config to its file. */
    public void save() {
        correct(config);
        if (config instanceof com.electronwill.nightconfig.core.file.FileConfig file) file.save();
    }

    /** Puts defaults in for missing or invalid entries (clamping numbers into range) and sets the comments; returns how many entries were fixed. */
    public int correct(CommentedConfig cfg) {
        int fixed = 0;
        // Only entries this spec defines are checked, so keys it does not know stay in the file,
        // while NeoForge's correction removes them.
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            Object ok = v.correct(raw);
            if (!Objects.equals(ok, raw)) {
                cfg.set(v.path, ok);
                fixed++;
            }
            if (v.comment != null) cfg.setComment(v.path, v.comment);
        }
        sectionComments.forEach((path, c) -> cfg.setComment(Arrays.asList(path.split("\\.")), c));
        return fixed;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            current.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) sectionComments.put(String.join(".", current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v, String extra) {
            v.path.addAll(current);
            v.path.addAll(Arrays.asList(v.name.split("\\.")));
            v.comment = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            values.add(v);
            return v;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue), null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path, defaultValue, type::isInstance), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max), "Range: " + min + " ~ " + max);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, defaultValue),
                    "Allowed Values: " + String.join(", ", Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).toList()));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // The element supplier is ignored here; NeoForge keeps it so its config screen can add
            // new elements.
            return add(new ConfigValue<List<? extends T>>(path, defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)), null);
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(new ArrayList<>(values), new LinkedHashMap<>(sectionComments));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String name;
        final List<String> path = new ArrayList<>();
        final T defaultValue;
        private final Predicate<Object> valid;
        String comment;
        ModConfigSpec spec;

        ConfigValue(String name, T defaultValue, Predicate<Object> valid) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        public List<String> getPath() { return Collections.unmodifiableList(path); }

        /** The value to store for a raw file value: the value itself when valid, else the default. */
        Object correct(Object raw) { return raw != null && valid.test(raw) ? raw : defaultValue; }

        /** Converts a stored value to this value's type. */
        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        private CommentedConfig config() {
            if (spec == null || spec.config == null)
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            return spec.config;
        }

        @Override
        public T get() {
            // The value is read from the config on every call, while NeoForge caches it until the
            // config is reloaded.
            Object raw = config().get(path);
            return raw == null ? defaultValue : convert(raw);
        }

        public void set(T value) { config().set(path, value); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) { super(name, defaultValue, o -> o instanceof Boolean); }

        public boolean getAsBoolean() { return get(); }
    }

    /** A number value clamped into [min, max]. */
    private abstract static class RangedValue<N extends Number & Comparable<N>> extends ConfigValue<N> {
        private final N min, max;
        private final Function<Number, N> cast;

        RangedValue(String name, N defaultValue, N min, N max, Function<Number, N> cast) {
            super(name, defaultValue, o -> o instanceof Number);
            this.min = min;
            this.max = max;
            this.cast = cast;
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number n)) return defaultValue;
            N v = cast.apply(n);
            N clamped = v.compareTo(min) < 0 ? min : v.compareTo(max) > 0 ? max : v;
            return clamped.equals(raw) ? raw : clamped;
        }

        @Override
        N convert(Object raw) { return cast.apply((Number) raw); }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(String name, int defaultValue, int min, int max) { super(name, defaultValue, min, max, Number::intValue); }

        public int getAsInt() { return get(); }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(String name, double defaultValue, double min, double max) { super(name, defaultValue, min, max, Number::doubleValue); }

        public double getAsDouble() { return get(); }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String name, T defaultValue) {
            super(name, defaultValue, o -> defaultValue.getDeclaringClass().isInstance(o)
                    || o instanceof String s && Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(c -> c.name().equalsIgnoreCase(s)));
        }

        @Override
        Object correct(Object raw) {
            Object v = super.correct(raw);
            return v instanceof Enum<?> e ? e.name() : v;
        }

        @Override
        T convert(Object raw) {
            Class<T> type = defaultValue.getDeclaringClass();
            if (type.isInstance(raw)) return type.cast(raw);
            for (T c : type.getEnumConstants()) if (c.name().equalsIgnoreCase(raw.toString())) return c;
            return defaultValue;
        }
    }
}
