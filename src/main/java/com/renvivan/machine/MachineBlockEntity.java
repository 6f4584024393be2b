/*
 * Runs a machine on the server: while running, serverTick counts down a cooldown and calls the
 * subclass's work, whose return value sets the next delay. Every tick it also calls alwaysTick,
 * restocks an empty tool from neighbours every 40 ticks, and pushes output outward every 10 ticks.
 * The machine holds four inventories: a one-slot tool, input, upgrades and an 18-slot output. GUI
 * controls built in the constructor read and change this entity's fields through suppliers and
 * click handlers. saveAdditional and loadAdditional persist everything and keep each handler at
 * the slot count the subclass gave.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public abstract class MachineBlockEntity extends BlockEntity {
	public static final int OUTPUT_SLOTS = 18;

	/**
	 * One-slot tool inventory. insertItem checks isValidTool, but setStackInSlot (used by
	 * restockTool and acceptFromPlayer) does not run that check.
	 */
	protected final ItemStackHandler tool = new ItemStackHandler(1) {
		@Override
		protected void onContentsChanged(int slot) {
			// A tool arriving by any path ends the out-of-tools spell.
			if (!getStackInSlot(0).isEmpty()) toldOutOfTools = false;
			// Marks the block entity dirty so the change is saved.
			setChanged();
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return isValidTool(stack);
		}

		@Override
		public int getSlotLimit(int slot) {
			return 1;
		}
	};

	/**
	 * Built in the constructor because its size comes from the inputSlots argument.
	 */
	protected final ItemStackHandler input;
	protected final ItemStackHandler upgrades;
	/**
	 * No isItemValid override, so insertOutput and store accept any item here.
	 */
	protected final ItemStackHandler output = new ItemStackHandler(OUTPUT_SLOTS) {
		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};

	private final IItemHandler automation;

	@Nullable
	protected UUID owner;
	private static final int START_DELAY = 20;
	/**
	 * Ticks left before the next work call; held at 20 while stopped.
	 */
	private int cooldown = START_DELAY;
	private boolean running;
	private int pushTimer;
	private int restockTimer;
	/**
	 * Stops repeat messages, so the owner is told once per empty spell; cleared when a tool is
	 * present or found.
	 */
	private boolean toldOutOfTools;
	private boolean toolAlerts = true;
	protected Component status = Component.translatable("status.renvivan.stopped");

	public enum ControlType { TOGGLE, CYCLE, NUMBER, ACTION }

	public interface ClickHandler {
		void click(int button, ServerPlayer player);
	}

	/**
	 * value and max drive the display, and click receives the button index. Only addNumber
	 * supplies a setter, which lets a value be set directly rather than stepped.
	 */
	public record Control(ControlType type, String key, String[] names,
						  IntSupplier value, IntSupplier max, ClickHandler click,
						  BooleanSupplier visible,
						  @Nullable IntConsumer setter) {
		/**
		 * Shorthand for a control that is always visible and has no setter.
		 */
		Control(ControlType type, String key, String[] names,
				IntSupplier value, IntSupplier max, ClickHandler click) {
			this(type, key, names, value, max, click, () -> true, null);
		}

		@Nullable
		@Override
		public IntConsumer setter() {
			return setter;
		}
	}

	/** Hide the most recently added control unless this holds. */
	protected void showOnlyWhen(BooleanSupplier condition) {
		// Records are immutable, so the last control is swapped for a copy with the new condition.
		// Call this right after an add method. The constructor always adds the running toggle, so
		// the list is never empty here.
		var c = controls.remove(controls.size() - 1);
		controls.add(new Control(c.type(), c.key(), c.names(), c.value(),
				c.max(), c.click(), condition, c.setter()));
	}

	public record Opt(String key, boolean defaultValue) {}

	private final List<Control> controls = new ArrayList<>();

	protected void addCycle(String key, String[] names, IntSupplier get, IntConsumer set) {
		// Button 1 steps back by adding names.length - 1 before the modulo; any other button steps
		// forward. With 3 names at value 0, button 1 gives (0+2)%3 = 2 and another button gives 1.
		controls.add(new Control(ControlType.CYCLE, key, names, get, () -> names.length - 1,
				(button, player) ->
						set.accept((get.getAsInt() + (button == 1 ? names.length - 1 : 1)) % names.length)));
	}

	protected void addNumber(String key, int min, IntSupplier max, IntSupplier get, IntConsumer set) {
		controls.add(new Control(ControlType.NUMBER, key, null, get, max,
				(button, player) -> {
					// Shift makes the step 4. With min 0, max 10 and value 8, shift with button 1
					// gives 12, clamped to 10; another button gives 4.
					int step = player.isShiftKeyDown() ? 4 : 1;
					int v = get.getAsInt() + (button == 1 ? step : -step);
					set.accept(Math.max(min, Math.min(max.getAsInt(), v)));
				},
				() -> true,
				v -> set.accept(Math.max(min, Math.min(max.getAsInt(), v)))));
	}

	protected void addAction(String key, Consumer<ServerPlayer> action) {
		// Action controls show value and max as 0 and ignore which button was pressed.
		controls.add(new Control(ControlType.ACTION, key, null,
				() -> 0, () -> 0, (button, player) -> action.accept(player)));
	}

	/**
	 * Returns the live list, so callers see the controls that subclasses add after construction.
	 */
	public List<Control> controls() {
		return controls;
	}

	// ---- Per-type configuration ----

	private final Opt[] optionDefs;
	/**
	 * Indexed in parallel with optionDefs; option i is stored under optionDefs[i].key().
	 */
	private final boolean[] options;

	/**
	 * Machines built this way have zero upgrade slots.
	 */
	protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int inputSlots, Opt... opts) {
		this(type, pos, state, inputSlots, 0, opts);
	}

	protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
								 int inputSlots, int upgradeSlots, Opt... opts) {
		super(type, pos, state);
		this.optionDefs = opts;
		this.options = new boolean[opts.length];
		// Defaults are filled before the toggle controls below can read the array.
		for (int i = 0; i < opts.length; i++) options[i] = opts[i].defaultValue();
		this.input = new ItemStackHandler(inputSlots) {
			@Override
			protected void onContentsChanged(int slot) {
				setChanged();
			}

			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				return isValidInput(stack);
			}
		};
		this.upgrades = new ItemStackHandler(upgradeSlots) {
			@Override
			protected void onContentsChanged(int slot) {
				setChanged();
				// Runs after setChanged so the subclass can react to the new upgrade contents.
				onUpgradesChanged();
			}

			@Override
			public boolean isItemValid(int slot, ItemStack stack) {
				return isValidUpgrade(stack);
			}
		};
		this.automation = new AutomationHandler();

		// Standard controls: run toggle, tool alerts (tool machines only), then one toggle per option.
		controls.add(new Control(ControlType.TOGGLE, "running", null,
				() -> running ? 1 : 0, () -> 1,
				(button, player) -> setRunning(!running)));
		// usesTool runs here inside the base constructor, so an override sees its subclass's own
		// fields still unassigned.
		if (usesTool()) {
			controls.add(new Control(ControlType.TOGGLE, "tool_alerts", null,
					() -> toolAlerts ? 1 : 0, () -> 1,
					(button, player) -> { toolAlerts = !toolAlerts; setChanged(); }));
		}
		// Control order is the run toggle, then tool alerts, then one toggle per option, then
		// whatever the subclass adds.
		for (int i = 0; i < opts.length; i++) {
			// A final copy of the index is needed for the lambdas to capture.
			final int idx = i;
			controls.add(new Control(ControlType.TOGGLE, opts[i].key(), null,
					() -> options[idx] ? 1 : 0, () -> 1,
					(button, player) -> toggleOption(idx)));
		}
	}

	// ---- Hooks ----

	protected abstract int work(ServerLevel level);

	public boolean isValidTool(ItemStack stack) {
		return false;
	}

	public boolean hasOutputs() {
		return true;
	}

	/**
	 * Gates the tool-alert control, periodic restocking, toolChanged restocking and outOfTools.
	 */
	protected boolean usesTool() {
		return false;
	}

	public boolean isValidInput(ItemStack stack) {
		return false;
	}

	/** Lang key for the input slot label in the GUI. */
	public String inputLabelKey() {
		return "screen.renvivan.input";
	}

	/** Whether a stack may be loaded into the upgrade slots. */
	public boolean isValidUpgrade(ItemStack stack) {
		return false;
	}

	protected void onUpgradesChanged() {
	}

	/**
	 * Called every server tick after the work step, whether or not the machine is running.
	 */
	protected void alwaysTick(ServerLevel level) {
	}

	// ---- Ticking ----

	public void serverTick() {
		// On the client side nothing ticks.
		if (!(level instanceof ServerLevel sl)) return;
		if (!running) {
			// Replaces the status only when a different message is showing.
			if (!status.getContents().equals(STOPPED.getContents())) {
				status = STOPPED;
			}
			cooldown = START_DELAY;
		} else if (--cooldown <= 0) {
			// work returns the delay before its next call, and it is raised to at least 1. A
			// return of 0 gives 1, so work runs again next tick.
			cooldown = Math.max(1, work(sl));
		}
		alwaysTick(sl);
		// The timer advances only while the tool slot is empty and resets after each attempt, so a
		// restock is tried every 40 ticks.
		if (usesTool() && toolStack().isEmpty() && ++restockTimer >= 40) {
			restockTimer = 0;
			restockTool(sl);
		}
		// Output is pushed every 10 ticks even while the machine is stopped.
		if (++pushTimer >= 10) {
			pushTimer = 0;
			pushOutputs(sl);
		}
	}

	private static final Component STOPPED = Component.translatable("status.renvivan.stopped");

	/** Push output into any adjacent inventory that isn't another machine. */
	private void pushOutputs(ServerLevel level) {
		for (var d : Direction.values()) {
			var np = worldPosition.relative(d);
			// Neighbouring machines are skipped, so they never feed each other's output.
			if (level.getBlockEntity(np) instanceof MachineBlockEntity) continue;
			// The neighbour's handler is asked for on the side that faces this machine.
			var target = level.getCapability(Capabilities.ItemHandler.BLOCK, np, d.getOpposite());
			if (target == null) continue;
			for (int i = 0; i < output.getSlots(); i++) {
				var s = output.getStackInSlot(i);
				if (s.isEmpty()) continue;
				// A copy is offered. The slot is written back only when something moved, which
				// also fires onContentsChanged and setChanged.
				var rest = ItemHandlerHelper.insertItemStacked(target, s.copy(), false);
				if (rest.getCount() != s.getCount()) output.setStackInSlot(i, rest);
			}
		}
	}

	// ---- Tools ----

	public ItemStack toolStack() {
		return tool.getStackInSlot(0);
	}

	/** Call after the tool slot changes; restocks it if it ran empty. */
	protected void toolChanged() {
		setChanged();
		// Refills right away from neighbours when the tool slot has just gone empty.
		if (usesTool() && toolStack().isEmpty() && level instanceof ServerLevel sl) restockTool(sl);
	}

	/** Lang key suffix of the tool item this machine wants, without namespace. */
	protected String toolKey() {
		return "tool";
	}

	public boolean outOfTools() {
		return usesTool() && toolStack().isEmpty();
	}

	/** Take one tool from an adjacent non-machine inventory; chat-notify the owner once when none is found. */
	public void restockTool(ServerLevel level) {
		// A present tool ends any out-of-tools spell and skips the search.
		if (!toolStack().isEmpty()) {
			toldOutOfTools = false;
			return;
		}
		for (var d : Direction.values()) {
			var np = worldPosition.relative(d);
			if (level.getBlockEntity(np) instanceof MachineBlockEntity) continue;
			var src = level.getCapability(Capabilities.ItemHandler.BLOCK, np, d.getOpposite());
			if (src == null) continue;
			// The first valid tool found wins, checking neighbours in Direction.values() order and
			// their slots in index order. Only one item is taken.
			for (int i = 0; i < src.getSlots(); i++) {
				var s = src.getStackInSlot(i);
				if (!s.isEmpty() && isValidTool(s)) {
					var got = src.extractItem(i, 1, false);
					if (!got.isEmpty()) {
						tool.setStackInSlot(0, got);
						setChanged();
						return;
					}
				}
			}
		}
		// Both the per-machine toggle and the config flag must allow alerts. Before the config
		// spec loads, the flag counts as on.
		boolean alertsOn = toolAlerts && (!LBMConfig.SPEC.isLoaded() || LBMConfig.OUT_OF_TOOL_ALERTS.get());
		if (!toldOutOfTools && alertsOn && running && owner != null) {
			// The latch is set before the player lookup, so an offline owner is not messaged later
			// in the same spell.
			toldOutOfTools = true;
			ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
			if (player != null) {
				player.sendSystemMessage(Component.translatable("message.renvivan.out_of_tools",
						getBlockState().getBlock().getName(),
						worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
						Component.translatable("tool.renvivan." + toolKey()))
						.withStyle(ChatFormatting.GOLD));
			}
		}
	}

	// ---- Output handling ----

	public boolean outputFull() {
		// True only when no slot is empty. Stacks below their maximum size still count as full.
		for (int i = 0; i < output.getSlots(); i++) {
			if (output.getStackInSlot(i).isEmpty()) return false;
		}
		return true;
	}

	/** Insert into output; returns the leftover that didn't fit. */
	public ItemStack insertOutput(ItemStack stack) {
		// Tries slots in order, merging into matching stacks, and stops as soon as nothing is
		// left.
		var rest = stack;
		for (int i = 0; i < output.getSlots() && !rest.isEmpty(); i++) {
			rest = output.insertItem(i, rest, false);
		}
		return rest;
	}

	/** Insert into output, spilling any overflow into the world. */
	public void store(ItemStack stack) {
		var rest = insertOutput(stack);
		// Overflow pops out above the block. With no level the leftover is not placed anywhere.
		if (!rest.isEmpty() && level != null) {
			Block.popResource(level, worldPosition.above(), rest);
		}
	}

	protected ItemStack takeOutput(Predicate<ItemStack> match) {
		for (int i = 0; i < output.getSlots(); i++) {
			var s = output.getStackInSlot(i);
			// Removes exactly one item from the first matching output slot.
			if (!s.isEmpty() && match.test(s)) return output.extractItem(i, 1, false);
		}
		return ItemStack.EMPTY;
	}

	protected ItemStack takeOutput(Item item) {
		return takeOutput(s -> s.is(item));
	}

	// ---- Input helpers ----

	protected ItemStack takeInput(Predicate<ItemStack> match) {
		for (int i = 0; i < input.getSlots(); i++) {
			var s = input.getStackInSlot(i);
			// Removes exactly one item from the first matching input slot, or returns EMPTY when
			// none match.
			if (!s.isEmpty() && match.test(s)) return input.extractItem(i, 1, false);
		}
		return ItemStack.EMPTY;
	}

	protected int countInput(Predicate<ItemStack> match) {
		int n = 0;
		for (int i = 0; i < input.getSlots(); i++) {
			var s = input.getStackInSlot(i);
			// Sums item counts, not slots, across every matching input stack.
			if (!s.isEmpty() && match.test(s)) n += s.getCount();
		}
		return n;
	}

	protected int countUpgrades(Predicate<ItemStack> match) {
		int n = 0;
		for (int i = 0; i < upgrades.getSlots(); i++) {
			var s = upgrades.getStackInSlot(i);
			if (!s.isEmpty() && match.test(s)) n += s.getCount();
		}
		return n;
	}

	// ---- Item pickup ----

	/** Pull matching unowned item entities in range into output; stops once output is full. */
	protected void vacuum(ServerLevel level, AABB box,
						  Predicate<ItemStack> filter) {
		for (var e : level.getEntitiesOfClass(ItemEntity.class, box,
				q -> q.isAlive() && q.getOwner() == null && !MachineHelper.onConveyor(q) && filter.test(q.getItem()))) {
			var rest = insertOutput(e.getItem().copy());
			// An entity that fit entirely is removed; otherwise it keeps the leftover count.
			if (rest.isEmpty()) e.discard();
			else e.setItem(rest);
			// Stops once no output slot is empty. An entity taken in part can be the last one
			// handled.
			if (outputFull()) break;
		}
	}

	// ---- Inventory access ----

	public List<ItemStack> allStacks() {
		var list = new ArrayList<ItemStack>();
		// Copies from tool, input, upgrades and output in that order, skipping empty slots.
		for (var h : new ItemStackHandler[]{tool, input, upgrades, output}) {
			for (int i = 0; i < h.getSlots(); i++) {
				if (!h.getStackInSlot(i).isEmpty()) list.add(h.getStackInSlot(i).copy());
			}
		}
		return list;
	}

	public int storedCount() {
		int n = 0;
		for (int i = 0; i < output.getSlots(); i++) {
			// Counts items, not occupied slots.
			n += output.getStackInSlot(i).getCount();
		}
		return n;
	}

	/** Load the held item as the tool, or into the input or upgrade slots. */
	public void acceptFromPlayer(Player player, InteractionHand hand) {
		var held = player.getItemInHand(hand);
		// The tool check comes first, so an item valid as both tool and input becomes the tool.
		// split(1) removes that single item from the hand.
		if (isValidTool(held)) {
			var old = tool.getStackInSlot(0);
			tool.setStackInSlot(0, held.split(1));
			// The replaced tool goes to the player's inventory, or is dropped when the inventory
			// is full.
			if (!old.isEmpty() && !player.getInventory().add(old)) {
				player.drop(old, false);
			}
			player.displayClientMessage(Component.translatable("message.renvivan.tool_installed", toolStack().getHoverName()), true);
		} else if (isValidInput(held) || isValidUpgrade(held)) {
			// Input wins over upgrades when an item is valid for both.
			var target = isValidInput(held) ? input : upgrades;
			var rest = held.copy();
			for (int i = 0; i < target.getSlots() && !rest.isEmpty(); i++) {
				rest = target.insertItem(i, rest, false);
			}
			// The hand keeps only what did not fit. The message shows even when nothing fit.
			held.setCount(rest.getCount());
			player.displayClientMessage(Component.translatable("message.renvivan.input_loaded"), true);
		}
	}

	/** Hand output contents to the player; if output was empty, hand back the tool instead. */
	public void giveContentsTo(Player player) {
		boolean any = false;
		for (int i = 0; i < output.getSlots(); i++) {
			var s = output.getStackInSlot(i);
			if (!s.isEmpty()) {
				any = true;
				var copy = s.copy();
				// Each slot is cleared before its copy goes to the player.
				output.setStackInSlot(i, ItemStack.EMPTY);
				if (!player.getInventory().add(copy)) player.drop(copy, false);
			}
		}
		// The tool is returned only when the output held nothing.
		if (!any && !toolStack().isEmpty()) {
			var t = toolStack().copy();
			tool.setStackInSlot(0, ItemStack.EMPTY);
			if (!player.getInventory().add(t)) player.drop(t, false);
			player.displayClientMessage(Component.translatable("message.renvivan.tool_removed"), true);
		}
	}

	// ---- State ----

	protected void setStatus(String key, Object... args) {
		status = Component.translatable("status.renvivan." + key, args);
	}

	public boolean isRunning() {
		return running;
	}

	/** Set the running flag; resets the work cooldown and shows "starting" when switched on. */
	public void setRunning(boolean value) {
		// Setting the current value does nothing. Switching either way resets the cooldown, so
		// work first runs 20 ticks after a start.
		if (running == value) return;
		running = value;
		cooldown = START_DELAY;
		if (running) setStatus("starting");
		setChanged();
	}

	public boolean option(int i) {
		// An out-of-range index reads as false.
		return i >= 0 && i < options.length && options[i];
	}

	public void setOption(int i, boolean value) {
		// Out-of-range or unchanged values return before onOptionChanged fires.
		if (i < 0 || i >= options.length || options[i] == value) return;
		options[i] = value;
		setChanged();
		onOptionChanged(i);
	}

	/** Fires after an option flips. */
	protected void onOptionChanged(int i) {
	}

	public void toggleOption(int i) {
		setOption(i, !option(i));
	}

	public Component status() {
		return status;
	}

	public ItemStackHandler toolHandler() {
		return tool;
	}

	public ItemStackHandler inputHandler() {
		return input;
	}

	public ItemStackHandler upgradeHandler() {
		return upgrades;
	}

	public ItemStackHandler outputHandler() {
		return output;
	}

	public void setOwner(UUID owner) {
		this.owner = owner;
		setChanged();
	}

	@Nullable
	public UUID getOwner() {
		return owner;
	}

	/** Handler for automation: slot 0 = tool, then inputs, then outputs; only outputs can be extracted. */
	public IItemHandler automationHandler() {
		return automation;
	}

	private final class AutomationHandler implements IItemHandler {
		@Override
		public int getSlots() {
			// With 2 input slots, slot 0 is the tool, 1–2 are inputs and 3–20 are outputs, 21 in
			// all.
			return 1 + input.getSlots() + output.getSlots();
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			if (slot == 0) return tool.getStackInSlot(0);
			slot--;
			if (slot < input.getSlots()) return input.getStackInSlot(slot);
			return output.getStackInSlot(slot - input.getSlots());
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			// Tool inserts go through the tool handler, so its check and its limit of 1 still
			// apply.
			if (slot == 0) return tool.insertItem(0, stack, simulate);
			slot--;
			if (slot < input.getSlots()) return input.insertItem(slot, stack, simulate);
			// Output slots refuse insertion and return the stack unchanged.
			return stack;
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			// Moves the index to output numbering. With 2 inputs, slot 3 becomes output 0, and the
			// tool and input slots give EMPTY.
			slot -= 1 + input.getSlots();
			if (slot < 0) return ItemStack.EMPTY;
			return output.extractItem(slot, amount, simulate);
		}

		@Override
		public int getSlotLimit(int slot) {
			// Reports 64 for every input and output slot, whatever the inner handler allows.
			return slot == 0 ? 1 : 64;
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			if (slot == 0) return isValidTool(stack);
			return slot - 1 < input.getSlots() && isValidInput(stack);
		}
	}

	// ---- Persistence ----

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// The owner key is written only when one is set.
		if (owner != null) tag.putUUID("owner", owner);
		tag.put("tool", tool.serializeNBT(registries));
		tag.put("input", input.serializeNBT(registries));
		tag.put("upgrades", upgrades.serializeNBT(registries));
		tag.put("output", output.serializeNBT(registries));
		var opts = new CompoundTag();
		// Options are saved under their keys, not their positions.
		for (int i = 0; i < options.length; i++) opts.putBoolean(optionDefs[i].key(), options[i]);
		tag.put("options", opts);
		tag.putBoolean("running", running);
		tag.putBoolean("toolAlerts", toolAlerts);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		owner = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
		loadHandler(tool, tag, "tool", registries);
		loadHandler(input, tag, "input", registries);
		loadHandler(upgrades, tag, "upgrades", registries);
		loadHandler(output, tag, "output", registries);
		// A missing key loads as false, so the machine starts stopped.
		running = tag.getBoolean("running");
		// Tool alerts default to on when the tag has no key.
		toolAlerts = !tag.contains("toolAlerts") || tag.getBoolean("toolAlerts");
		var opts = tag.getCompound("options");
		for (int i = 0; i < options.length; i++) {
			// Options missing from the tag keep the defaults set in the constructor.
			if (opts.contains(optionDefs[i].key())) options[i] = opts.getBoolean(optionDefs[i].key());
		}
	}

	/** Load into a handler of the current size, keeping the subclass's slot count authoritative. */
	private static void loadHandler(ItemStackHandler h, CompoundTag tag, String key, HolderLookup.Provider registries) {
		// The size is taken before deserializing, because the saved data can resize the handler.
		int size = h.getSlots();
		if (tag.contains(key)) h.deserializeNBT(registries, tag.getCompound(key));
		resizeKeepingItems(h, size);
	}

	public static void resizeKeepingItems(ItemStackHandler h, int size) {
		if (h.getSlots() == size) return;
		var old = new ArrayList<ItemStack>();
		for (int i = 0; i < h.getSlots(); i++) old.add(h.getStackInSlot(i).copy());
		h.setSize(size);
		// Extra slots are cut off. Loading 4 saved slots into a size of 2 keeps slots 0–1 and
		// loses the items in 2–3.
		for (int i = 0; i < Math.min(size, old.size()); i++) h.setStackInSlot(i, old.get(i));
	}
}
