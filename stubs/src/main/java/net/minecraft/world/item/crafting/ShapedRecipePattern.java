// Stand-in for net.minecraft.world.item.crafting.ShapedRecipePattern (Minecraft): a shaped grid of ingredients and its key/pattern form.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ShapedRecipePattern {
    private static final Codec<Character> SYMBOL_CODEC = Codec.STRING.comapFlatMap(
            s -> s.length() == 1 && !s.equals(" ") ? DataResult.success(s.charAt(0)) : DataResult.error(() -> "Invalid key entry: '" + s + "'"),
            String::valueOf);
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = RecordCodecBuilder.<Data>mapCodec(i -> i.group(
            Codec.unboundedMap(SYMBOL_CODEC, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
    ).apply(i, Data::new)).xmap(d -> unpack(d).getOrThrow(),
            p -> p.data.orElseThrow(() -> new IllegalStateException("Cannot encode unpacked recipe")));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipePattern> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.width);
                buf.writeVarInt(p.height);
                for (Ingredient ing : p.ingredients) Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ing);
            },
            buf -> {
                int w = buf.readVarInt(), h = buf.readVarInt();
                NonNullList<Ingredient> list = NonNullList.withSize(w * h, Ingredient.EMPTY);
                for (int k = 0; k < list.size(); k++) list.set(k, Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapedRecipePattern(w, h, list, Optional.empty());
            });

    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final Optional<Data> data;
    private final int ingredientCount;
    private final boolean symmetrical;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients, Optional<Data> data) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.data = data;
        this.ingredientCount = (int) ingredients.stream().filter(i -> !i.isEmpty()).count();
        boolean sym = true;
        for (int y = 0; y < height && sym; y++)
            for (int x = 0; x < width / 2 && sym; x++)
                sym = ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width));
        this.symmetrical = sym;
    }

    /**
     * Rows are used exactly as written. Minecraft first trims blank rows and columns from the
     * pattern's edges, so only in this stub does a blank border stay part of the grid.
     */
    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty() || rows.size() > 3) return DataResult.error(() -> "Invalid pattern: must have 1 to 3 rows");
        int w = rows.get(0).length();
        for (String r : rows) if (r.length() != w || w == 0 || w > 3) return DataResult.error(() -> "Invalid pattern: each row must be 1 to 3 wide and the same width");
        NonNullList<Ingredient> list = NonNullList.withSize(w * rows.size(), Ingredient.EMPTY);
        Set<Character> unused = new HashSet<>(data.key().keySet());
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < w; x++) {
                char c = rows.get(y).charAt(x);
                if (c == ' ') continue;
                Ingredient ing = data.key().get(c);
                if (ing == null) return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
                unused.remove(c);
                list.set(x + y * w, ing);
            }
        }
        if (!unused.isEmpty()) return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        return DataResult.success(new ShapedRecipePattern(w, rows.size(), list, Optional.of(data)));
    }

    /** True when the input's filled area equals this grid, as written or mirrored left to right. */
    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount) return false;
        // Minecraft expects the input already cropped to its filled area and matches only when
        // that size equals the grid's. This stub instead scans the whole input for the filled
        // bounds and tries every position that covers them.
        int minX = input.width(), minY = input.height(), maxX = -1, maxY = -1;
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                if (input.getItem(x, y).isEmpty()) continue;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }
        if (maxX < 0) return ingredientCount == 0;
        // A pattern with empty border cells can sit anywhere its filled part fits, so every offset is tried.
        for (int ox = 0; ox + width <= input.width(); ox++) {
            for (int oy = 0; oy + height <= input.height(); oy++) {
                if (ox > minX || oy > minY || ox + width <= maxX || oy + height <= maxY) continue;
                if (matches(input, ox, oy, false) || !symmetrical && matches(input, ox, oy, true)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingInput input, int ox, int oy, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient ing = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!ing.test(input.getItem(ox + x, oy + y))) return false;
            }
        }
        return true;
    }

    public int width() { return width; }

    public int height() { return height; }

    public record Data(Map<Character, Ingredient> key, List<String> pattern) {
        public Data {
            key = new LinkedHashMap<>(key);
        }
    }
}
