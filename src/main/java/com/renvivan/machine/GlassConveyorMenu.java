/*
 * Backs the face configuration screen for one conveyor. The server instance reads the six modes
 * live through a read-only ContainerData, and the client instance receives them in a plain data
 * array. Button clicks sent back to the server cycle one face. The client constructor must read
 * the buffer in the order writeOpenData writes it: position first, then the clicked face.
 */
package com.renvivan.machine;

import com.renvivan.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Client and server state of the per-face configuration screen, which edits
 * all six faces of a glass conveyor.
 *
 * <p>The modes are a {@link ContainerData} mirror of the block entity; button
 * {@code side * 2 + 0/1} cycles/reverses face {@code side}. There is no item
 * slot, so {@link #quickMoveStack} returns {@code EMPTY}.
 */
public class GlassConveyorMenu extends AbstractContainerMenu {

    /**
     * Null on the client, where the menu only mirrors data.
     */
    @Nullable
    private final GlassConveyorBlockEntity tube;
    private final BlockPos pos;
    /** The face that was clicked to open the menu. */
    public final int clickedFace;
    private final ContainerData data;

    /** Server side: mirrors the live modes. */
    public GlassConveyorMenu(int id, Inventory inv, GlassConveyorBlockEntity tube, Direction clicked) {
        super(ModMenus.GLASS_CONVEYOR.get(), id);
        this.tube = tube;
        this.pos = tube.getBlockPos();
        this.clickedFace = clicked.get3DDataValue();
        this.data = new ContainerData() {
            @Override public int get(int i) { return tube.mode(Direction.from3DDataValue(i)).ordinal(); }
            // Writes are ignored; modes change only through clickMenuButton.
            @Override public void set(int i, int value) { }
            @Override public int getCount() { return 6; }
        };
        addDataSlots(data);
    }

    /** Client side; modes arrive through the data slots. */
    public GlassConveyorMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.GLASS_CONVEYOR.get(), id);
        this.tube = null;
        this.pos = buf.readBlockPos();
        this.clickedFace = buf.readVarInt();
        // Starts at zero, which mode reads as INPUT until the server's values arrive.
        this.data = new SimpleContainerData(6);
        addDataSlots(data);
    }

    /** Open data for the client: position and clicked face. */
    public static void writeOpenData(RegistryFriendlyByteBuf buf, BlockPos pos, Direction clicked) {
        buf.writeBlockPos(pos);
        buf.writeVarInt(clicked.get3DDataValue());
    }

    public BlockPos pos() { return pos; }

    public GlassConveyorBlockEntity.Mode mode(Direction d) {
        int v = data.get(d.get3DDataValue());
        // Out-of-range values are clamped to the first or last mode instead of throwing.
        return GlassConveyorBlockEntity.Mode.values()[
                Math.max(0, Math.min(GlassConveyorBlockEntity.Mode.values().length - 1, v))];
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids 0 to 11 cover six faces with two buttons each; on the client, with no block entity,
        // every click is refused.
        if (tube == null || id < 0 || id >= 12) return false;
        // Id 7 cycles face 3, SOUTH, backwards, and id 6 cycles it forwards.
        tube.cycle(Direction.from3DDataValue(id / 2), id % 2 == 1);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (tube != null && tube.isRemoved()) return false;
        // 64 is 8 blocks squared, measured to the block's centre.
        return player.distanceToSqr(pos.getCenter()) <= 64.0;
    }
}
