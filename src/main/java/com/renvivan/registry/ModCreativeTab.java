/*
 * Registers a single creative tab whose contents are rebuilt from the item register each time the
 * tab is filled. Any item added to ModItems.REGISTER shows up here with no further change.
 */
package com.renvivan.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Single creative tab listing every item, in registration order. */
public final class ModCreativeTab {
    private ModCreativeTab() {}

    public static final DeferredRegister<CreativeModeTab> REGISTER =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "renvivan");

    /**
     * displayItems walks ModItems.REGISTER entries in the order they were added.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = REGISTER.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.renvivan"))
                    .icon(() -> ModItems.LUMBER_MACHINE.get().getDefaultInstance())
                    .displayItems((params, output) -> ModItems.REGISTER.getEntries()
                            .forEach(entry -> output.accept(entry.get())))
                    .build());
}
