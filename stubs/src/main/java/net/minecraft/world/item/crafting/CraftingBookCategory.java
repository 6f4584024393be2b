// Stand-in for net.minecraft.world.item.crafting.CraftingBookCategory (Minecraft): the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC;

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.comapFlatMap(CraftingBookCategory::byName, CraftingBookCategory::getSerializedName);
    /**
     * An id outside 0 to 3 throws an index error here, unlike Minecraft, whose id map falls back
     * to the first category.
     */
    public static final StreamCodec<FriendlyByteBuf, CraftingBookCategory> STREAM_CODEC = StreamCodec.of(
            (buf, c) -> buf.writeVarInt(c.ordinal()), buf -> values()[buf.readVarInt()]);

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    private static DataResult<CraftingBookCategory> byName(String name) {
        for (CraftingBookCategory c : values()) if (c.getSerializedName().equals(name)) return DataResult.success(c);
        return DataResult.error(() -> "Unknown crafting book category: " + name);
    }
}
