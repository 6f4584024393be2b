// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft): one registry per kind, plus the registry of registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));

    // Blocks and items give air for an unknown id.
    public static final MappedRegistry<Block> BLOCK = simple(Registries.BLOCK, "air");
    public static final MappedRegistry<Item> ITEM = simple(Registries.ITEM, "air");
    /**
     * No default id here, so an unknown id gives null, while Minecraft's entity type registry
     * falls back to pig.
     */
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = simple(Registries.ENTITY_TYPE, null);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = simple(Registries.BLOCK_ENTITY_TYPE, null);
    public static final MappedRegistry<MenuType<?>> MENU = simple(Registries.MENU, null);
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = simple(Registries.DATA_COMPONENT_TYPE, null);
    public static final MappedRegistry<ArmorMaterial> ARMOR_MATERIAL = simple(Registries.ARMOR_MATERIAL, null);
    public static final MappedRegistry<RecipeSerializer<?>> RECIPE_SERIALIZER = simple(Registries.RECIPE_SERIALIZER, null);
    public static final MappedRegistry<RecipeType<?>> RECIPE_TYPE = simple(Registries.RECIPE_TYPE, null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = simple(Registries.CREATIVE_MODE_TAB, null);
    public static final MappedRegistry<SoundEvent> SOUND_EVENT = simple(Registries.SOUND_EVENT, null);
    public static final MappedRegistry<ParticleType<?>> PARTICLE_TYPE = simple(Registries.PARTICLE_TYPE, null);
    public static final MappedRegistry<Attribute> ATTRIBUTE = simple(Registries.ATTRIBUTE, null);
    // Data-driven in the real game; kept here so the registry access can find them.
    public static final MappedRegistry<Enchantment> ENCHANTMENT = simple(Registries.ENCHANTMENT, null);
    public static final MappedRegistry<DamageType> DAMAGE_TYPE = simple(Registries.DAMAGE_TYPE, null);
    public static final MappedRegistry<Fluid> FLUID = simple(Registries.FLUID, "empty");

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> MappedRegistry<T> simple(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> reg = new MappedRegistry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        REGISTRY.register((ResourceKey) key, reg);
        return reg;
    }
}
