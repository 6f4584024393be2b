/*
 * Defines the data component that carries a tank item's oxygen. Its codec saves the value with the
 * stack, and its stream codec sends it to clients.
 */
package com.renvivan.registry;

import com.renvivan.item.OxygenContents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Mod data components attached to item stacks. */
public final class ModDataComponents {
    private ModDataComponents() {}

    /**
     * ModItems calls OXYGEN.get() inside its tank factories, so this holder must be resolved by
     * the time items are constructed.
     */
    public static final DeferredRegister.DataComponents REGISTER =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "renvivan");

    /** The oxygen stored in an oxygen tank item; saved and synced to clients. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<OxygenContents>> OXYGEN =
            REGISTER.registerComponentType("oxygen", b -> b
                    .persistent(OxygenContents.CODEC)
                    .networkSynchronized(OxygenContents.STREAM_CODEC));
}
