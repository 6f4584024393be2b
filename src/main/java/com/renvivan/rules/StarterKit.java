/*
 * Grants first-join bonuses when a player logs in: a one-time starting balance and configurable
 * kit, plus a separate one-time oxygen kit in oxygen-mode worlds. onLogin keeps its flags in the
 * "PlayerPersisted" compound of the player's persistent data. It sets each flag before granting
 * that bonus, then writes the compound back. give turns config entries into stacks through parse,
 * fills oxygen tanks and drops whatever does not fit in the inventory.
 */
package com.renvivan.rules;

import com.renvivan.LBMConfig;
import com.renvivan.RenviVan;
import com.renvivan.economy.Economy;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.registry.ModGameRules;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Welcome bonus (starting balance + kit) for players who join for the first time. */
public final class StarterKit {

    /**
     * Separate flags let a player who already got the main kit still receive the oxygen kit once,
     * for example on first joining a world where oxygen mode is on.
     */
    private static final String KIT_TAG = "renvivan_starter_kit";
    private static final String OXYGEN_KIT_TAG = "renvivan_oxygen_kit";

    private StarterKit() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get bonuses, since the deposit and inventory changes must run
        // on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // When the key is missing, getCompound returns a new empty tag that is not stored, which
        // is why the compound is put back at the end.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");

        if (!persisted.getBoolean(KIT_TAG)) {
            // The flag is set first so this branch runs only once per player. The starting balance
            // is deposited even when the item kit is disabled.
            persisted.putBoolean(KIT_TAG, true);
            Economy.deposit(
                    player.server, player.getUUID(),
                    Economy.toMills(LBMConfig.STARTING_BALANCE.get()), false);

            if (LBMConfig.STARTER_KIT_ENABLED.get()) {
                give(player, LBMConfig.STARTER_KIT_ITEMS.get());
                player.sendSystemMessage(Component.translatable("message.renvivan.welcome")
                        .withStyle(ChatFormatting.GOLD));
            }
        }

        // Oxygen worlds hand out a separate oxygen kit once.
        if (ModGameRules.oxygenMode(player.level()) && !persisted.getBoolean(OXYGEN_KIT_TAG)) {
            persisted.putBoolean(OXYGEN_KIT_TAG, true);
            if (LBMConfig.STARTER_KIT_ENABLED.get()) {
                give(player, LBMConfig.STARTER_KIT_OXYGEN_ITEMS.get());
            }
            player.sendSystemMessage(Component.translatable("message.renvivan.oxygen_welcome")
                    .withStyle(ChatFormatting.AQUA));
        }

        // Writing the compound back keeps both flags when it was newly created above.
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    private static void give(ServerPlayer player, List<? extends String> entries) {
        for (String entry : entries) {
            ItemStack stack = parse(entry);
            if (stack.isEmpty()) {
                continue;
            }
            // Kit tanks are handed out full.
            if (stack.getItem() instanceof OxygenTankItem) {
                OxygenTankItem.fill(stack, Integer.MAX_VALUE);
            }
            // Inventory.add shrinks the stack by whatever it inserts, so only the part that did
            // not fit is dropped.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }

    /** Parses "modid:item [amount]" entries from the configuration. */
    public static ItemStack parse(String entry) {
        // Entries split on any whitespace: "minecraft:bread 16" gives id minecraft:bread and count
        // 16. Tokens after the second are ignored.
        String[] parts = entry.trim().split("\\s+");
        ResourceLocation id = ResourceLocation.tryParse(parts[0]);
        // Malformed or unregistered ids are logged and skipped, so one bad entry does not stop the
        // rest of the kit.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            RenviVan.LOGGER.warn("Starter kit: unknown item '{}'", entry);
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        int count = 1;
        if (parts.length > 1) {
            try {
                // Counts below 1 become 1, and a non-numeric amount keeps the default, so
                // "minecraft:torch x" yields one torch. The count is not capped at the stack size.
                count = Math.max(1, Integer.parseInt(parts[1]));
            } catch (NumberFormatException ignored) {
            }
        }
        // An id that resolves to air still yields an empty stack, which give skips.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
    }
}
