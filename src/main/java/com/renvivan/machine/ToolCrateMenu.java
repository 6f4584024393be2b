/*
 * The tool crate's menu: its nine tool-only slots in one row, then the player's inventory grid
 * and hotbar. The server side works on the crate's own handler; the client side gets a handler
 * with the same tool filter, filled by slot sync. Shift-click moves tools into the crate and
 * anything from the crate back to the player.
 */
package com.renvivan.machine;

import com.renvivan.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

public class ToolCrateMenu extends HandlerMenu {

    public static final int CRATE_Y = 20, INV_Y = 51;

    @Nullable
    private final ToolCrateBlockEntity crate;
    private final BlockPos pos;

    /** Server side. */
    public ToolCrateMenu(int id, Inventory inv, ToolCrateBlockEntity crate) {
        super(ModMenus.TOOL_CRATE.get(), id);
        this.crate = crate;
        this.pos = crate.getBlockPos();
        layout(inv, crate.tools());
    }

    /** Client side, built from the block pos sent in the buffer. */
    public ToolCrateMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.TOOL_CRATE.get(), id);
        this.crate = null;
        this.pos = buf.readBlockPos();
        layout(inv, new ItemStackHandler(ToolCrateBlockEntity.SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return ToolCrateBlockEntity.isTool(stack);
            }
        });
    }

    private void layout(Inventory inv, IItemHandler tools) {
        for (int i = 0; i < ToolCrateBlockEntity.SLOTS; i++) {
            addSlot(new SlotItemHandler(tools, i, 8 + i * 18, CRATE_Y));
        }
        addPlayerInventory(inv, INV_Y);
    }

    @Override
    public boolean stillValid(Player player) {
        if (crate != null && crate.isRemoved()) return false;
        return player.distanceToSqr(pos.getCenter()) <= 64.0;
    }
}
