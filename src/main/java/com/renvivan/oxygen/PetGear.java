/*
 * Gives owned animals a three-slot gear inventory (mask, active tank, spare tank), stored as an
 * entity attachment, and handles the ways a pet uses it. The owner right-clicks the pet with a
 * mask or tank, or sneaks with an empty main hand on a tamed pet, to open a menu bound to that pet
 * by its entity id. While the pet is masked, breatheFromTank swaps a charged spare into the empty
 * active slot, drains the active tank, and warns the owner once when air runs out. When the pet
 * dies, everything it wears is dropped.
 */
package com.renvivan.oxygen;

import com.renvivan.item.OxygenTankItem;
import com.renvivan.registry.ModAttachments;
import com.renvivan.registry.ModItems;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/** Work animals can wear an oxygen mask + tank. */
public final class PetGear {
    // Slot layout of the per-pet gear handler.
    public static final int MASK = 0;
    public static final int TANK = 1;
    public static final int SPARE = 2;
    /**
     * hasGear and onDeath loop over this count, and it matches the size of the handler that the
     * PET_GEAR attachment creates.
     */
    public static final int SLOTS = 3;

    private PetGear() {}

    /** The owner of a tamed {@link Animal}, or null if it is wild / unowned. */
    @Nullable
    public static UUID owner(LivingEntity entity) {
        // Both checks are needed: ownable entities that are not animals also give null, so the
        // rest of this class only ever treats animals as pets.
        if (entity instanceof Animal && entity instanceof OwnableEntity o) {
            return o.getOwnerUUID();
        }
        return null;
    }

    public static boolean isPetOf(LivingEntity entity, Player player) {
        // Calling equals on the player's UUID makes a null owner simply give false.
        return player.getUUID().equals(owner(entity));
    }

    public static ItemStackHandler gear(LivingEntity entity) {
        return entity.getData(ModAttachments.PET_GEAR);
    }

    public static boolean hasGear(LivingEntity entity) {
        // getData would attach a fresh empty handler if none existed, so checking hasData first
        // keeps this query from adding one to every animal it looks at.
        if (!entity.hasData(ModAttachments.PET_GEAR)) return false;
        ItemStackHandler gear = gear(entity);
        for (int i = 0; i < SLOTS; i++) {
            if (!gear.getStackInSlot(i).isEmpty()) return true;
        }
        return false;
    }

    public static boolean isMask(ItemStack stack) {
        return stack.is(ModItems.OXYGEN_MASK.get());
    }

    public static boolean isTank(ItemStack stack) {
        return stack.getItem() instanceof OxygenTankItem;
    }

    public static int seconds(LivingEntity entity, int slot) {
        // Gives -1 when there is no attachment or the slot holds no tank, which keeps it apart
        // from a real tank holding 0.
        if (!entity.hasData(ModAttachments.PET_GEAR)) return -1;
        ItemStack stack = gear(entity).getStackInSlot(slot);
        return isTank(stack) ? OxygenTankItem.contents(stack).amount() : -1;
    }

    public static boolean wearsMask(LivingEntity entity) {
        return entity.hasData(ModAttachments.PET_GEAR) && isMask(gear(entity).getStackInSlot(MASK));
    }

    // Tracked so the empty-air warning fires once, not every tick.
    private static final String OUT_KEY = "renvivan_pet_out_of_air";

    /**
     * True when an owned, masked pet is drawing oxygen from its own tank. A mask alone provides
     * no air; the active tank must hold oxygen, and a charged spare is swapped in when it runs dry.
     */
    public static boolean breatheFromTank(LivingEntity entity) {
        // Wild animals and unmasked pets never draw air, even if they carry tanks.
        if (owner(entity) == null || !wearsMask(entity)) return false;
        ItemStackHandler gear = gear(entity);
        // Active tank empty or missing: swap in the spare if it still holds oxygen.
        if ((OxygenTankItem.contents(gear.getStackInSlot(TANK)).amount() <= 0)
                || !isTank(gear.getStackInSlot(TANK))) {
            ItemStack spare = gear.getStackInSlot(SPARE);
            if (isTank(spare) && OxygenTankItem.contents(spare).amount() > 0) {
                // This may be an empty tank, a non-tank item or an empty stack; it moves to the
                // spare slot so nothing is lost in the swap.
                ItemStack empty = gear.getStackInSlot(TANK);
                gear.setStackInSlot(TANK, spare);
                gear.setStackInSlot(SPARE, empty);
                tellOwner(entity, "message.renvivan.pet.spare", ChatFormatting.GOLD);
            }
        }
        ItemStack tank = gear.getStackInSlot(TANK);
        if (isTank(tank) && OxygenTankItem.contents(tank).amount() > 0) {
            // Clearing the flag re-arms the warning, so it fires again the next time the pet runs
            // dry.
            entity.getPersistentData().remove(OUT_KEY);
            // If called every tick, this drains on ticks 0, 20, 40 and so on, so a tank holding 60
            // lasts about 60 seconds.
            if (entity.tickCount % 20 == 0) {
                OxygenTankItem.drain(tank, 1); // one unit per second
            }
            return true;
        }
        // The flag lives in the entity's persistent data, so the warning is sent once per outage
        // and is not repeated after the entity is saved and loaded.
        if (!entity.getPersistentData().getBoolean(OUT_KEY)) {
            entity.getPersistentData().putBoolean(OUT_KEY, true);
            tellOwner(entity, "message.renvivan.pet.out", ChatFormatting.RED);
        }
        return false;
    }

    private static void tellOwner(LivingEntity entity, String key, ChatFormatting color) {
        UUID owner = owner(entity);
        // getServer is null on the client, so messages go out only on the server, and only when
        // the owner is online.
        if (owner == null || entity.level().getServer() == null) return;
        ServerPlayer player = entity.level().getServer().getPlayerList().getPlayer(owner);
        if (player != null) {
            // Passing true shows the message on the action bar instead of in chat.
            player.displayClientMessage(Component.translatable(key, entity.getName())
                    .withStyle(color), true);
        }
    }

    /** Right-click an owned animal with an oxygen mask or a tank, or a tamed pet with an empty
     *  hand while sneaking, to manage its gear. */
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the pet's owner gets past this, so other players interact with the animal normally.
        if (!(event.getTarget() instanceof Animal pet) || !isPetOf(pet, event.getEntity())) return;
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        boolean gearInHand = isMask(held) || isTank(held);
        // Sneaking with an empty main hand opens the gear menu on a tamed pet.
        boolean sneakEmpty = player.isShiftKeyDown() && held.isEmpty()
                && pet instanceof TamableAnimal && event.getHand() == InteractionHand.MAIN_HAND;
        // Any other interaction is left uncancelled and runs as usual.
        if (!gearInHand && !sneakEmpty) return;

        // Cancelling stops the vanilla interaction, such as feeding or making the pet sit, from
        // also running; sidedSuccess reports success on the client and consume on the server.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        // The menu opens only on the server, and the written entity id lets the client find the
        // same pet to build its side of the menu. The held item is not used up here.
        if (player instanceof ServerPlayer sp) {
            sp.openMenu(new SimpleMenuProvider(
                    (id, inv, p) -> new PetGearMenu(id, inv, pet),
                    Component.translatable("screen.renvivan.pet_gear.title", pet.getName())),
                    buf -> buf.writeVarInt(pet.getId()));
        }
    }

    /** Drops the worn gear when the animal dies; server side only. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Drops happen only on the server, and animals that never had gear attached are skipped.
        if (entity.level().isClientSide || !entity.hasData(ModAttachments.PET_GEAR)) return;
        ItemStackHandler gear = gear(entity);
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = gear.getStackInSlot(i);
            // A copy is dropped and then every slot is cleared, so the gear cannot be dropped
            // twice.
            if (!stack.isEmpty()) entity.spawnAtLocation(stack.copy());
            gear.setStackInSlot(i, ItemStack.EMPTY);
        }
    }
}
