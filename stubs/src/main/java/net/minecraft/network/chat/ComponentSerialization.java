// Stand-in for net.minecraft.network.chat.ComponentSerialization (Minecraft): the component codec ("text"/"translate"/"with", style keys, "extra") and its network form.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class ComponentSerialization {
    private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    private ComponentSerialization() {}

    public static final Codec<Component> CODEC = new Codec<>() {
        // Always writes a map, even for an unstyled literal without siblings, which Minecraft
        // writes as a bare string.
        public <T> DataResult<T> encode(Component c, DynamicOps<T> ops, T prefix) {
            Map<String, T> m = new LinkedHashMap<>();
            if (c.getContents() instanceof TranslatableContents t) {
                m.put("translate", ops.createString(t.getKey()));
                if (t.getFallback() != null) m.put("fallback", ops.createString(t.getFallback()));
                List<T> with = new ArrayList<>();
                for (Object a : t.getArgs()) {
                    DataResult<T> r = a instanceof Component arg ? encodeStart(ops, arg) : DataResult.success(a instanceof Integer i ? ops.createInt(i)
                            : a instanceof Long l ? ops.createLong(l) : a instanceof Double d ? ops.createDouble(d) : ops.createString(String.valueOf(a)));
                    if (r.isError()) return r;
                    with.add(r.getOrThrow());
                }
                if (!with.isEmpty()) m.put("with", ops.createList(with.stream()));
            } else {
                StringBuilder text = new StringBuilder();
                c.getContents().visit(Style.EMPTY, (st, x) -> text.append(x));
                m.put("text", ops.createString(text.toString()));
            }
            Style s = c.getStyle();
            if (s.color() != null) m.put("color", ops.createString(s.color().serialize()));
            Boolean[] flags = {s.bold(), s.italic(), s.underlined(), s.strikethrough(), s.obfuscated()};
            for (int i = 0; i < FLAGS.length; i++) if (flags[i] != null) m.put(FLAGS[i], ops.createBoolean(flags[i]));
            if (!c.getSiblings().isEmpty()) {
                DataResult<T> extra = listOf().encodeStart(ops, c.getSiblings());
                if (extra.isError()) return extra;
                m.put("extra", extra.getOrThrow());
            }
            return DataResult.success(ops.createMap(m.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue()))));
        }

        // A list input gives an error here; Minecraft reads a list as its first component with the
        // rest appended as siblings.
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<String> plain = ops.getStringValue(input);
            if (plain.isSuccess()) return DataResult.success(Pair.of(Component.literal(plain.getOrThrow()), input));
            return MapCodec.readMap(ops, input).flatMap(m -> decodeMap(ops, m)).map(c -> Pair.of(c, input));
        }

        private <T> DataResult<Component> decodeMap(DynamicOps<T> ops, Map<String, T> m) {
            MutableComponent c;
            String text = string(ops, m.get("text")), key = string(ops, m.get("translate"));
            if (text != null) c = Component.literal(text);
            else if (key != null) {
                List<Object> args = new ArrayList<>();
                DataResult<List<T>> with = m.containsKey("with") ? ops.getStream(m.get("with")).map(Stream::toList) : DataResult.success(List.of());
                if (with.isError()) return DataResult.error(with.error().get().messageSupplier());
                for (T a : with.getOrThrow()) {
                    DataResult<Number> num = ops.getNumberValue(a);
                    if (string(ops, a) != null) args.add(string(ops, a));
                    else if (num.isSuccess()) args.add(plainNumber(num.getOrThrow()));
                    else {
                        DataResult<Component> arg = parse(ops, a);
                        if (arg.isError()) return arg;
                        args.add(arg.getOrThrow());
                    }
                }
                c = MutableComponent.create(new TranslatableContents(key, string(ops, m.get("fallback")), args.toArray()));
            } else return DataResult.error(() -> "Don't know how to turn " + m + " into a Component");
            DataResult<TextColor> color = m.containsKey("color") ? ops.getStringValue(m.get("color")).flatMap(TextColor::parseColor) : DataResult.success(null);
            if (color.isError()) return DataResult.error(color.error().get().messageSupplier());
            Boolean[] flags = new Boolean[FLAGS.length];
            for (int i = 0; i < FLAGS.length; i++) if (m.containsKey(FLAGS[i])) flags[i] = ops.getBooleanValue(m.get(FLAGS[i])).result().orElse(null);
            c.setStyle(new Style(color.getOrThrow(), flags[0], flags[1], flags[2], flags[3], flags[4]));
            if (m.containsKey("extra")) {
                DataResult<List<Component>> extra = listOf().parse(ops, m.get("extra"));
                if (extra.isError()) return DataResult.error(extra.error().get().messageSupplier());
                extra.getOrThrow().forEach(c::append);
            }
            return DataResult.success(c);
        }
    };

    private static <T> String string(DynamicOps<T> ops, T value) { return value == null ? null : ops.getStringValue(value).result().orElse(null); }

    // Numbers read back from text (JSON) become Integer, Long or Double again.
    private static Object plainNumber(Number n) {
        if (n instanceof Integer || n instanceof Long || n instanceof Double || n instanceof Float || n instanceof Short || n instanceof Byte) return n;
        if (n.toString().matches(".*[.eE].*")) return n.doubleValue();
        long l = n.longValue();
        return l == (int) l ? (Object) (int) l : (Object) l;
    }

    // Sent as the component's JSON text.
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (b, c) -> FriendlyByteBuf.writeUtf(b, CODEC.encodeStart(JsonOps.INSTANCE, c).getOrThrow().toString(), 262144),
            b -> CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(FriendlyByteBuf.readUtf(b, 262144))).getOrThrow());
}
