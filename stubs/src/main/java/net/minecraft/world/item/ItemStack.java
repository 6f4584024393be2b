// Stand-in for net.minecraft.world.item.ItemStack (Minecraft): an item, a count and the stack's components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    /** Component changes against the item's defaults, keyed by id; "!id" marks a removed default. */
    public static final Codec<Map<DataComponentType<?>, Optional<?>>> PATCH_CODEC = new PatchCodec();
    /**
     * Accepts any count and minecraft:air here, while Minecraft's CODEC limits count to 1 through
     * 99 and rejects air.
     */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(ItemStack::componentPatch)
    ).apply(i, ItemStack::new));
    public static final Codec<ItemStack> STRICT_CODEC = new CheckedCodec(false);
    public static final Codec<ItemStack> OPTIONAL_CODEC = new CheckedCodec(true);
    /** Network form: the saved NBT of the stack, an empty compound for an empty stack. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, s) -> buf.writeNbt(s.isEmpty() ? new CompoundTag() : s.save(null)),
            buf -> parseOptional(null, (CompoundTag) buf.readNbt()));
    /**
     * Here an empty stack fails with IllegalArgumentException, and stacks travel as NBT, while
     * Minecraft's STREAM_CODEC sends count, item and component patch as binary and throws
     * DecoderException or EncoderException for an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC.map(s -> {
        if (s.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        return s;
    }, s -> s);
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, Map.of());

    @Nullable private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item == null ? null : item.asItem(), count, Map.of()); }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(item.components());
        patch.forEach((type, value) -> {
            if (value.isPresent()) components.put(type, value.get());
            else components.remove(type);
        });
    }

    // ---- basic state ----

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() { return copyWithCount(getCount()); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count, Map.of());
        s.components.clear();
        s.components.putAll(components);
        return s;
    }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }

    /**
     * Reads only the item's default here, while Minecraft reads the stack's own max_stack_size
     * component.
     */
    public int getMaxStackSize() { return isEmpty() ? 64 : item.getDefaultMaxStackSize(); }

    /**
     * A damageable item is never stackable here, while Minecraft also lets an undamaged damageable
     * item stack when its limit is above one.
     */
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }

    // ---- components ----

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (isEmpty()) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** The differences from the item's default components. */
    public Map<DataComponentType<?>, Optional<?>> componentPatch() {
        Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
        if (isEmpty()) return patch;
        components.forEach((type, value) -> {
            if (!Objects.equals(item.components().get(type), value)) patch.put(type, Optional.of(value));
        });
        item.components().keySet().forEach(type -> {
            if (!components.containsKey(type)) patch.put(type, Optional.empty());
        });
        return patch;
    }

    // ---- durability ----

    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(); }

    /**
     * Checks only the item's durability here, while in Minecraft an unbreakable component, or a
     * missing max_damage or damage component, also makes the stack undamageable.
     */
    public boolean isDamageableItem() { return getMaxDamage() > 0; }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    /**
     * Only floored at zero here, while Minecraft also caps the value at the max damage.
     */
    public int getDamageValue() { return Math.max(0, getOrDefault(DataComponents.DAMAGE, 0)); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    /** Adds wear (reduced by Unbreaking); a stack worn past its durability shrinks by one and breaks. */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem()) return;
        if (player != null && player.isCreative()) return;
        if (amount > 0) amount = EnchantmentHelper.processDurabilityChange(level, this, amount);
        if (amount <= 0) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The slot is ignored and nothing runs on break here, while Minecraft passes the entity's
        // equipped-item-broken handler for that slot.
        if (entity.level() instanceof ServerLevel level) { hurtAndBreak(amount, level, entity instanceof ServerPlayer sp ? sp : null, item -> { }); }
    }

    // ---- use ----

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }

    /**
     * Minecraft also awards the item-used stat when the item's mineBlock returns true, which this
     * stub does not.
     */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) { getItem().mineBlock(this, level, state, pos, player); }

    /**
     * Minecraft also awards the item-used stat when the item's hurtEnemy returns true, which this
     * stub does not.
     */
    public boolean hurtEnemy(LivingEntity target, Player attacker) { return getItem().hurtEnemy(this, target, attacker); }

    public void postHurtEnemy(LivingEntity target, Player attacker) { getItem().postHurtEnemy(this, target, attacker); }

    // ---- enchantments ----

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return getEnchantments().getLevel(enchantment); }

    // ---- names ----

    public Component getHoverName() { return getItem().getName(this); }

    // ---- comparison ----

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) { return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    // ---- saving ----

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        // The registries argument is ignored here, while Minecraft encodes through registry-aware
        // ops.
        return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    /**
     * The registries argument is ignored and a failure gives an empty Optional silently, while
     * Minecraft logs the parse error.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) { return CODEC.parse(NbtOps.INSTANCE, tag).result(); }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }

    /** CODEC with the stack size checked (strict), or with empty stacks allowed as {} (optional). */
    private record CheckedCodec(boolean optional) implements Codec<ItemStack> {
        @Override
        public <T> DataResult<T> encode(ItemStack s, DynamicOps<T> ops, T prefix) {
            return optional && s.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(s, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Pair<ItemStack, T>> r = CODEC.decode(ops, input);
            // Any decode error gives EMPTY here, while Minecraft's OPTIONAL_CODEC reads only an
            // empty map as EMPTY and reports other bad input as an error.
            if (optional) return r.isError() ? DataResult.success(Pair.of(EMPTY, input)) : r;
            if (r.isError()) return r;
            ItemStack s = r.getOrThrow().getFirst();
            if (s.isEmpty()) return DataResult.error(() -> "Item must not be minecraft:air");
            if (s.count > s.getMaxStackSize()) return DataResult.error(() -> "Item stack size " + s.count + " is larger than " + s.getMaxStackSize());
            return r;
        }
    }

    /** Encodes each changed component with its own codec under its registry id; components without a codec are not saved. */
    private static final class PatchCodec implements Codec<Map<DataComponentType<?>, Optional<?>>> {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<?>> patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
                DataComponentType type = e.getKey();
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null || type.codec() == null) continue;
                if (e.getValue().isEmpty()) {
                    out.put(ops.createString("!" + id), ops.emptyMap());
                    continue;
                }
                DataResult<T> v = ((Codec) type.codec()).encodeStart(ops, e.getValue().get());
                if (v.isError()) return v;
                out.put(ops.createString(id.toString()), v.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<?>>, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(input);
            if (entries.isError()) return DataResult.error(() -> "Not a component map: " + input);
            Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();
            for (Pair<T, T> e : entries.getOrThrow().toList()) {
                String key = ops.getStringValue(e.getFirst()).getOrThrow();
                boolean removed = key.startsWith("!");
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(removed ? key.substring(1) : key));
                if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component " + key);
                if (removed) {
                    patch.put(type, Optional.empty());
                    continue;
                }
                DataResult<?> v = type.codec().parse(ops, e.getSecond());
                if (v.isError()) return DataResult.error(() -> "Bad component " + key);
                patch.put(type, Optional.of(v.getOrThrow()));
            }
            return DataResult.success(Pair.of(patch, input));
        }
    }
}
