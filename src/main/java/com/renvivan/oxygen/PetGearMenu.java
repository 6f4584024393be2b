/*
 * The pet gear menu: the pet's mask, tank and spare slots, then the owner's inventory grid and
 * hotbar. The server side works on the pet's gear attachment; the client side, which finds the
 * pet by the entity id sent in the buffer, gets a plain three-slot handler filled by slot sync.
 * The mask slot takes masks only and the two tank slots take tanks only, so a shift-click puts a
 * mask on or a tank in. The seconds shown under the tanks are read from the synced slots.
 */
package com.renvivan.oxygen;

import com.renvivan.item.OxygenTankItem;
import com.renvivan.machine.HandlerMenu;
import com.renvivan.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public class PetGearMenu extends HandlerMenu {

    /** The x positions of the mask, tank and spare slots. */
    public static final int[] SLOT_X = {44, 80, 116};
    public static final int GEAR_Y = 36, INV_Y = 84;

    @Nullable
    private final Entity pet;

    /** Server side. */
    public PetGearMenu(int id, Inventory inv, Animal pet) {
        super(ModMenus.PET_GEAR.get(), id);
        this.pet = pet;
        layout(inv, PetGear.gear(pet));
    }

    /** Client side; the pet is found by the entity id the server wrote. */
    public PetGearMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.PET_GEAR.get(), id);
        this.pet = inv.player.level().getEntity(buf.readVarInt());
        layout(inv, new ItemStackHandler(PetGear.SLOTS));
    }

    private void layout(Inventory inv, IItemHandler gear) {
        for (int i = 0; i < PetGear.SLOTS; i++) {
            addSlot(new SlotItemHandler(gear, i, SLOT_X[i], GEAR_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return getSlotIndex() == PetGear.MASK ? PetGear.isMask(stack) : PetGear.isTank(stack);
                }
            });
        }
        addPlayerInventory(inv, INV_Y);
    }

    public int tankSeconds() {
        return seconds(PetGear.TANK);
    }

    public int spareSeconds() {
        return seconds(PetGear.SPARE);
    }

    /** Oxygen left in the tank in that gear slot, or -1 when it holds none. */
    private int seconds(int slot) {
        ItemStack stack = slots.get(slot).getItem();
        return PetGear.isTank(stack) ? OxygenTankItem.contents(stack).amount() : -1;
    }

    @Override
    public boolean stillValid(Player player) {
        // The pet must be alive, owned by this player and within 8 blocks.
        return pet instanceof Animal animal && animal.isAlive() && PetGear.isPetOf(animal, player)
                && player.distanceToSqr(animal) <= 64.0;
    }
}
