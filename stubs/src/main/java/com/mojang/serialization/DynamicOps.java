// Stand-in for com.mojang.serialization.DynamicOps (Mojang library): how codecs build and read one data format (JSON, NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * The library's mergeToList, mergeToMap and remove methods are absent here, so implementers need
 * only the abstract methods shown.
 */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createByte(byte value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }
    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default T emptyMap() { return createMap(Stream.empty()); }

    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }

    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            var list = s.map(this::getNumberValue).toList();
            for (DataResult<Number> r : list) if (r.isError()) return DataResult.error(() -> "Not a list of numbers: " + input);
            return DataResult.success(list.stream().mapToInt(r -> r.getOrThrow().intValue()));
        });
    }
}
