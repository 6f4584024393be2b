/*
 * Registers the one armor material used by the airtight oxygen suit, under the mod's namespace.
 * The Holder is filled once REGISTER has been attached to the mod event bus and registration runs,
 * so armor items must get the material through it rather than by building their own.
 */
package com.renvivan.registry;

import com.renvivan.RenviVan;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registered armor materials. */
public final class ModArmorMaterials {
    public static final DeferredRegister<ArmorMaterial> REGISTER =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "renvivan");

    /** The airtight suit, repaired with iron ingots and using its own {@code oxygen_suit} armor layer. */
    public static final Holder<ArmorMaterial> OXYGEN_SUIT = REGISTER.register("oxygen_suit", () ->
            new ArmorMaterial(Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                // Defense per piece adds up to 5 for a full player set, and BODY covers animal
                // armor. After the map come enchantability 8, the iron equip sound, iron-ingot
                // repair, a single texture layer, and zero toughness and knockback resistance.
                map.put(ArmorItem.Type.HELMET, 1);
                map.put(ArmorItem.Type.CHESTPLATE, 2);
                map.put(ArmorItem.Type.LEGGINGS, 1);
                map.put(ArmorItem.Type.BOOTS, 1);
                map.put(ArmorItem.Type.BODY, 1);
            }), 8, SoundEvents.ARMOR_EQUIP_IRON, () -> Ingredient.of(Items.IRON_INGOT),
            List.of(new ArmorMaterial.Layer(RenviVan.id("oxygen_suit"))), 0, 0));

    private ModArmorMaterials() {}
}
