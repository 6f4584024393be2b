// Stand-in for net.minecraft.world.item.crafting.Ingredient (Minecraft): a recipe slot matching listed items or item tags.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    private static final Codec<Value> VALUE_CODEC = Codec.either(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").codec(),
            ResourceLocation.CODEC.fieldOf("tag").codec()
    ).xmap(e -> e.map(ItemValue::new, id -> new TagValue(TagKey.create(Registries.ITEM, id))),
            v -> v instanceof ItemValue iv ? Either.left(iv.item()) : Either.right(((TagValue) v).tag().location()));
    /** JSON form: one {"item": id} / {"tag": id} object, or a list of them. */
    public static final Codec<Ingredient> CODEC = Codec.either(VALUE_CODEC.listOf(), VALUE_CODEC).xmap(
            e -> e.map(Ingredient::new, v -> new Ingredient(List.of(v))),
            i -> i.values.size() == 1 ? Either.right(i.values.get(0)) : Either.left(i.values));
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(
            i -> i.values.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(i));
    /** Network form: the matching items as stacks. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ing) -> {
                ItemStack[] items = ing.getItems();
                buf.writeVarInt(items.length);
                for (ItemStack s : items) ItemStack.STREAM_CODEC.encode(buf, s);
            },
            buf -> {
                List<Value> values = new ArrayList<>();
                // Only the item of each decoded stack is kept, unlike Minecraft, whose item values
                // hold whole stacks.
                for (int n = buf.readVarInt(); n > 0; n--) values.add(new ItemValue(ItemStack.STREAM_CODEC.decode(buf).getItem()));
                return values.isEmpty() ? EMPTY : new Ingredient(values);
            });

    private final List<Value> values;

    private Ingredient(List<Value> values) { this.values = List.copyOf(values); }

    /**
     * Air is kept as a value here, unlike Minecraft, which drops empty stacks, so there
     * Ingredient.of(Items.AIR) is EMPTY.
     */
    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(i -> (Value) new ItemValue(i.asItem())).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        if (values.isEmpty()) return stack.isEmpty();
        for (Value v : values) { if (v instanceof ItemValue iv ? stack.is(iv.item()) : stack.is(((TagValue) v).tag())) return true; }
        return false;
    }

    /** Every item this ingredient accepts, tags resolved as they are bound now. */
    public ItemStack[] getItems() {
        List<ItemStack> out = new ArrayList<>();
        // A tag with no bound items adds nothing here, unlike Minecraft, which shows a named
        // barrier stack for an empty tag.
        for (Value v : values) {
            if (v instanceof ItemValue iv) out.add(new ItemStack(iv.item()));
            else for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(((TagValue) v).tag())) out.add(new ItemStack(h.value()));
        }
        return out.toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof Ingredient other && values.equals(other.values); }

    @Override public int hashCode() { return values.hashCode(); }

    sealed interface Value permits ItemValue, TagValue {}

    record ItemValue(Item item) implements Value {}

    record TagValue(TagKey<Item> tag) implements Value {}
}
