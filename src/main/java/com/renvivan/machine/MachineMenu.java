/*
 * Builds the container menu for one machine block, either on the server from the live block entity
 * or on the client from the buffer that writeOpenData fills, so both sides add the same slots in
 * the same order. The slot list is tool at index 0, then inputs, upgrades, 18 output slots, 27
 * inventory slots and 9 hotbar slots, and quickMoveStack relies on that order. Each control's
 * value, max and visibility reach the client as three synced ints. Status text is pushed
 * separately from broadcastChanges whenever it changes. Button clicks and number edits are checked
 * against the server's control list before they run.
 */
package com.renvivan.machine;

import com.renvivan.network.ModNetwork;
import com.renvivan.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/** Shared server/client menu. Layout: machine slots, then player inventory + hotbar. */
public class MachineMenu extends AbstractContainerMenu {

    /** Slot layout positions. */
    public static final int ROW_Y = 40;
    /**
     * Outputs form rows of nine starting here, so with 18 output slots the second row sits at
     * OUTPUT_Y + 18 = 98.
     */
    public static final int OUTPUT_Y = 80;
    /**
     * The three inventory rows sit at 126, 144 and 162, and the hotbar sits below them at INV_Y +
     * 58 = 184.
     */
    public static final int INV_Y = 126;
    public static final int GROUP_X = 44;

    /**
     * Null on the client, and the server-only methods below do nothing when it is null.
     */
    @Nullable
    private final MachineBlockEntity machine;
    private final Player player;
    private final BlockPos pos;
    private final int inputSlots;
    private final int upgradeSlots;
    private final boolean usesTool;
    private final boolean hasOutputs;
    private final String inputLabel;

    /** One control as seen by the client screen: kind, value key, and button labels. */
    public record ClientControl(MachineBlockEntity.ControlType type, String key, String[] names) {}
    /**
     * Kept in the server's control order, because a control's index picks its data ints and its
     * button ids.
     */
    private final List<ClientControl> controls = new ArrayList<>();
    private final ContainerData data;

    /**
     * Starts null, so the first broadcastChanges on the server always sends the status, since
     * equals(null) is false.
     */
    private Component lastSentStatus;

    /** Client-side mirror of the server status, synced via {@link com.renvivan.network.MachineStatusPayload}. */
    public Component clientStatus = Component.empty();

    /** Server-side constructor. */
    public MachineMenu(int id, Inventory inv, MachineBlockEntity machine) {
        super(ModMenus.MACHINE.get(), id);
        this.machine = machine;
        this.player = inv.player;
        this.pos = machine.getBlockPos();
        this.inputSlots = machine.inputHandler().getSlots();
        this.upgradeSlots = machine.upgradeHandler().getSlots();
        this.usesTool = machine.usesTool();
        this.hasOutputs = machine.hasOutputs();
        this.inputLabel = machine.inputLabelKey();
        for (MachineBlockEntity.Control c : machine.controls()) {
            controls.add(new ClientControl(c.type(), c.key(), c.names()));
        }
        // Each get reads the control's suppliers at call time, so every sync sees the machine's
        // current values without copying them.
        List<MachineBlockEntity.Control> server = machine.controls();
        this.data = new ContainerData() {
            @Override
            public int get(int i) {
                // Layout: per control, 3 ints: value, max, visible flag.
                MachineBlockEntity.Control c = server.get(i / 3);
                // Example: index 7 gives control 7 / 3 = 2 and 7 % 3 = 1, which returns that
                // control's max.
                return switch (i % 3) {
                    case 0 -> c.value().getAsInt();
                    case 1 -> c.max().getAsInt();
                    default -> c.visible().getAsBoolean() ? 1 : 0;
                };
            }

            @Override
            public void set(int i, int value) {
                // Values are read from the machine; nothing to store.
            }

            @Override
            public int getCount() {
                return server.size() * 3;
            }
        };
        // Called after data is assigned, because layout registers data as data slots.
        layout(inv, machine.toolHandler(), machine.inputHandler(), machine.upgradeHandler(), machine.outputHandler());
    }

    /** Client-side constructor, sized by the open-data payload. */
    public MachineMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.MACHINE.get(), id);
        this.machine = null;
        this.player = inv.player;
        this.pos = buf.readBlockPos();
        this.inputSlots = buf.readVarInt();
        this.upgradeSlots = buf.readVarInt();
        this.usesTool = buf.readBoolean();
        this.hasOutputs = buf.readBoolean();
        this.inputLabel = buf.readUtf();
        // These reads must follow writeOpenData field for field, or every later value is misread.
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            // The type travels as an enum ordinal, so ControlType must have the same order on both
            // sides.
            MachineBlockEntity.ControlType type = MachineBlockEntity.ControlType.values()[buf.readVarInt()];
            String key = buf.readUtf();
            String[] names = null;
            int nn = buf.readVarInt();
            // A count of zero leaves names null, so a null array or an empty array on the server
            // both arrive as null.
            if (nn > 0) {
                names = new String[nn];
                for (int j = 0; j < nn; j++) names[j] = buf.readUtf();
            }
            controls.add(new ClientControl(type, key, names));
        }
        // Sized n * 3 to match the server's getCount, so the synced ints land at the same indices.
        this.data = new SimpleContainerData(n * 3);
        // The client may not have this block entity loaded, and in that case the filters below
        // accept every stack.
        MachineBlockEntity clientBe = inv.player.level().getBlockEntity(pos) instanceof MachineBlockEntity m ? m : null;
        layout(inv,
                new FilteredHandler(1, s -> clientBe == null || clientBe.isValidTool(s)),
                new FilteredHandler(inputSlots, s -> clientBe == null || clientBe.isValidInput(s)),
                new FilteredHandler(upgradeSlots, s -> clientBe == null || clientBe.isValidUpgrade(s)),
                new net.neoforged.neoforge.items.ItemStackHandler(MachineBlockEntity.OUTPUT_SLOTS));
    }

    /** Sent to the client before opening. */
    public static void writeOpenData(RegistryFriendlyByteBuf buf, MachineBlockEntity m) {
        // This field order must match the reads in the client constructor exactly.
        buf.writeBlockPos(m.getBlockPos());
        buf.writeVarInt(m.inputHandler().getSlots());
        buf.writeVarInt(m.upgradeHandler().getSlots());
        buf.writeBoolean(m.usesTool());
        buf.writeBoolean(m.hasOutputs());
        buf.writeUtf(m.inputLabelKey());
        buf.writeVarInt(m.controls().size());
        for (MachineBlockEntity.Control c : m.controls()) {
            buf.writeVarInt(c.type().ordinal());
            buf.writeUtf(c.key());
            String[] names = c.names();
            // A null names array is written as count 0.
            buf.writeVarInt(names == null ? 0 : names.length);
            if (names != null) for (String s : names) buf.writeUtf(s);
        }
    }

    /** Client-side slot handler that accepts only stacks passing the given filter. */
    private static final class FilteredHandler extends net.neoforged.neoforge.items.ItemStackHandler {
        private final java.util.function.Predicate<ItemStack> filter;
        FilteredHandler(int size, java.util.function.Predicate<ItemStack> filter) {
            super(size);
            this.filter = filter;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return filter.test(stack);
        }
    }

    /** X of the first upgrade slot: after the inputs, with an 8px gap when there are any. */
    public int upgradeX() {
        // Example: with 3 inputs this gives 44 + 54 + 8 = 106, and with no inputs the upgrades
        // start at 44.
        return GROUP_X + inputSlots * 18 + (inputSlots > 0 ? 8 : 0);
    }

    private void layout(Inventory inv, net.neoforged.neoforge.items.ItemStackHandler tool,
                        net.neoforged.neoforge.items.ItemStackHandler input,
                        net.neoforged.neoforge.items.ItemStackHandler upgrades,
                        net.neoforged.neoforge.items.ItemStackHandler output) {
        // Bogus coordinates hide inactive slots; inventory grid starts at x=8.
        this.addSlot(new SlotItemHandler(tool, 0, usesTool ? 8 : -10000, usesTool ? ROW_Y : -10000) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean isActive() {
                return usesTool;
            }
        });
        for (int i = 0; i < input.getSlots(); i++) {
            this.addSlot(new SlotItemHandler(input, i, GROUP_X + i * 18, ROW_Y));
        }
        for (int i = 0; i < upgrades.getSlots(); i++) {
            this.addSlot(new SlotItemHandler(upgrades, i, upgradeX() + i * 18, ROW_Y));
        }
        for (int i = 0; i < output.getSlots(); i++) {
            // Output slot i sits at x 8 + (i % 9) * 18 and y OUTPUT_Y + (i / 9) * 18, so i = 10 is
            // at (26, 98). mayPlace always returns false, so players can only take items out.
            this.addSlot(new SlotItemHandler(output, i, hasOutputs ? 8 + (i % 9) * 18 : -10000,
                    OUTPUT_Y + (i / 9) * 18) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }

                @Override
                public boolean isActive() {
                    return hasOutputs;
                }
            });
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Inventory indices start at 9 because indices 0 to 8 are the hotbar, which is
                // added next.
                this.addSlot(new Slot(inv, c + r * 9 + 9, 8 + c * 18, INV_Y + r * 18));
            }
        }
        for (int c = 0; c < 9; c++) {
            this.addSlot(new Slot(inv, c, 8 + c * 18, INV_Y + 58));
        }
        // Registers each data int as a data slot, so the container sync carries control values to
        // the client.
        this.addDataSlots(data);
    }

    public int inputSlots() {
        return inputSlots;
    }

    public int upgradeSlots() {
        return upgradeSlots;
    }

    public boolean usesTool() {
        return usesTool;
    }

    public boolean hasOutputs() {
        return hasOutputs;
    }

    public String inputLabel() {
        return inputLabel;
    }

    public List<ClientControl> controls() {
        return controls;
    }

    /**
     * Control k uses data indices 3k for value, 3k + 1 for max and 3k + 2 for the visible flag.
     */
    public int value(int control) {
        return data.get(control * 3);
    }

    public int max(int control) {
        return data.get(control * 3 + 1);
    }

    public boolean visible(int control) {
        return data.get(control * 3 + 2) != 0;
    }

    public BlockPos pos() {
        return pos;
    }

    /** Button clicks route to the control action (action id = control * 2 + button). */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Acts only on the server. The control is id / 2 and the button is id % 2, so id 5 means
        // button 1 of control 2.
        if (machine == null || !(player instanceof ServerPlayer sp)) return false;
        int c = id / 2;
        if (c < 0 || c >= machine.controls().size()) return false;
        MachineBlockEntity.Control control = machine.controls().get(c);
        // Clicks on a hidden control are refused even if the client sends them.
        if (!control.visible().getAsBoolean()) return false;
        control.click().click(id % 2, sp);
        return true;
    }

    /** Sets a visible number control's value through its setter. */
    public void setValue(ServerPlayer player, int control, int value) {
        // Out-of-range indices, non-NUMBER controls, controls without a setter and hidden controls
        // are all ignored with no reply.
        if (machine == null || control < 0 || control >= machine.controls().size()) return;
        MachineBlockEntity.Control c = machine.controls().get(control);
        if (c.type() != MachineBlockEntity.ControlType.NUMBER || c.setter() == null) return;
        if (!c.visible().getAsBoolean()) return;
        c.setter().accept(value);
    }

    @Override
    public void broadcastChanges() {
        // Slots and data sync first. The status is then compared with the last one sent, so a
        // payload goes out only when the status changes.
        super.broadcastChanges();
        if (machine != null && player instanceof ServerPlayer sp
                && !machine.status().equals(lastSentStatus)) {
            lastSentStatus = machine.status();
            ModNetwork.send(sp, new com.renvivan.network.MachineStatusPayload(containerId, lastSentStatus));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        // Slot layout: 0 tool, then inputs, upgrades, outputs, then player inv + hotbar.
        int inputsEnd = 1 + inputSlots;
        int upgradesEnd = inputsEnd + upgradeSlots;
        int machineEnd = upgradesEnd + MachineBlockEntity.OUTPUT_SLOTS;
        int invEnd = machineEnd + 36;

        if (index < machineEnd) {
            // Machine -> player inventory (outputs included).
            if (!this.moveItemStackTo(stack, machineEnd, invEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Player -> first fitting slot: tool, inputs, upgrades.
            boolean moved = (this.slots.get(0).isActive() && this.slots.get(0).mayPlace(stack)
                    && this.moveItemStackTo(stack, 0, 1, false))
                    || (inputSlots > 0 && this.slots.get(1).mayPlace(stack)
                    && this.moveItemStackTo(stack, 1, inputsEnd, false))
                    || (upgradeSlots > 0 && this.slots.get(inputsEnd).mayPlace(stack)
                    && this.moveItemStackTo(stack, inputsEnd, upgradesEnd, false));
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }
        // An emptied source slot is cleared. A partly moved stack only marks the slot changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning the pre-move copy tells the caller something moved, so the caller may call
        // again.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the block entity is removed or the player is more than 8 blocks
        // from the block centre, since 8 * 8 = 64.
        if (machine != null && machine.isRemoved()) return false;
        return player.distanceToSqr(pos.getCenter()) <= 64.0;
    }
}
