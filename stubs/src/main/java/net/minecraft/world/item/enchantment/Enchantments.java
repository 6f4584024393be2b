// Stand-in for net.minecraft.world.item.enchantment.Enchantments (Minecraft): enchantment keys and their registration.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the enchantment registry; the host calls this once at start-up. */
    public static void bootstrap() {
        // In this stub the enchantments are fixed entries in the built-in registry, added once
        // behind the sharpness check. In Minecraft they are data-driven registry entries,
        // bootstrapped through a BootstrapContext and loaded from data packs.
        if (BuiltInRegistries.ENCHANTMENT.containsKey(SHARPNESS.location())) return;
        register(SHARPNESS, new Enchantment(name(SHARPNESS), 5, 1.0F, 0.5F, null));
        register(SMITE, new Enchantment(name(SMITE), 5, 2.5F, 2.5F, TagKey.create(Registries.ENTITY_TYPE,
                ResourceLocation.withDefaultNamespace("sensitive_to_smite"))));
        register(LOOTING, new Enchantment(name(LOOTING), 3));
        register(EFFICIENCY, new Enchantment(name(EFFICIENCY), 5));
        register(SILK_TOUCH, new Enchantment(name(SILK_TOUCH), 1));
        register(UNBREAKING, new Enchantment(name(UNBREAKING), 3));
        register(FORTUNE, new Enchantment(name(FORTUNE), 3));
    }

    private static Component name(ResourceKey<Enchantment> key) {
        return Component.translatable("enchantment." + key.location().getNamespace() + "." + key.location().getPath());
    }

    private static void register(ResourceKey<Enchantment> key, Enchantment enchantment) {
        Registry.register(BuiltInRegistries.ENCHANTMENT, key, enchantment);
    }
}
