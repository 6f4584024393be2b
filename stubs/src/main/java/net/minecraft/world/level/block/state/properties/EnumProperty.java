// Stand-in for net.minecraft.world.level.block.state.properties.EnumProperty (Minecraft): a state property over enum constants.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) { super(name, clazz, List.copyOf(values)); }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, Arrays.asList(values.length == 0 ? clazz.getEnumConstants() : values));
    }

    @Override
    public String getName(T value) {
        // Minecraft requires StringRepresentable values; others, like Half here, use Property's
        // fallback.
        return value instanceof StringRepresentable s ? s.getSerializedName() : super.getName(value);
    }
}
