/*
 * Runs a ranching pass over the animals inside a box placed around the machine or in front of it.
 * Players set the box's placement, width, length and height through the cycle and number controls
 * registered in the constructor. Those values are bounded by limits derived from the installed
 * size and range upgrades, and are clamped again whenever upgrades change, setArea runs or data
 * loads. Each work call shears first, then culls one surplus adult or breeds one pair per species,
 * collects nearby items and reports counts as status. alwaysTick separately outlines the box for
 * the player who asked for a preview.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.renvivan.item.UpgradeItem;
import com.renvivan.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.IShearable;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Ranches the animals inside its work area: feeds pairs to breed, shears
 * shearables, and slaughters surplus adults above the configured keep count,
 * each behind its own option. Breeding is skipped while a species is at its
 * animal cap.
 *
 * <p>Area: centered or in front, widened by range and size upgrades, heightened
 * by the size upgrade. Food is pulled from the input buffer and product stored
 * in the output.
 */
public class RancherBlockEntity extends MachineBlockEntity {

    /** Where the ranch area sits relative to the machine. */
    public enum Area { CENTER, FRONT }

    /**
     * Index order must match the Area enum, because the cycle control maps an index straight to
     * Area.values()[index].
     */
    private static final String[] AREA_NAMES = {"center", "front"};
    private static final int PREVIEW_TICKS = 200;
    /** Default and base maximum height of the area, in blocks. */
    private static final int BASE_HEIGHT = 5;

    /**
     * These dimensions are never read raw for the world: corners() turns them into the box.
     */
    private Area area = Area.CENTER;
    /** Side length along the machine's side, along its facing, and tall, in blocks. */
    private int width;
    private int length;
    private int height = BASE_HEIGHT;
    /**
     * Counts down from PREVIEW_TICKS in alwaysTick; zero means no preview is active.
     */
    private int previewTicks;
    @Nullable
    private UUID previewPlayer;

    public RancherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RANCHER.get(), pos, state, 4, 3,
                new Opt("breed", true), new Opt("slaughter", true),
                new Opt("shear", true));
        // Both sides start at the unupgraded maximum, e.g. radius 4 gives 9.
        width = length = baseSize();
        addCycle("area", AREA_NAMES, () -> area.ordinal(),
                index -> {
                    area = Area.values()[index];
                    setChanged();
                });
        // The upper bound is passed as a method reference, so the control sees the current
        // upgrade-dependent limit rather than a fixed number.
        addNumber("width", 1, this::maxSize, () -> width, v -> {
            width = v;
            setChanged();
        });
        addNumber("length", 1, this::maxSize, () -> length, v -> {
            length = v;
            setChanged();
        });
        addNumber("height", 1, this::maxHeight, () -> height, v -> {
            height = v;
            setChanged();
        });
        addAction("preview_area", this::startPreview);
    }

    /**
     * Twice the configured radius plus one gives an odd side length centred on the machine: radius
     * 4 gives 9.
     */
    private static int baseSize() {
        return 2 * LBMConfig.get(LBMConfig.RANCHER_RADIUS, 4) + 1;
    }

    @Override
    public boolean isValidUpgrade(ItemStack stack) {
        // Accepts every UpgradeItem except the ORE_FILTER kind.
        return stack.getItem() instanceof UpgradeItem upgrade
                && upgrade.kind() != UpgradeItem.Kind.ORE_FILTER;
    }

    /**
     * Returns the highest tier among installed SIZE upgrades, so several size upgrades do not
     * stack; with none installed it returns 0.
     */
    private int sizeTier() {
        int tier = 0;
        for (int i = 0; i < upgrades.getSlots(); i++) {
            if (upgrades.getStackInSlot(i).getItem() instanceof UpgradeItem u
                    && u.kind() == UpgradeItem.Kind.SIZE) {
                tier = Math.max(tier, u.tier());
            }
        }
        return tier;
    }

    /** Largest side length: base plus four per size tier, doubled per range upgrade (up to two). */
    public int maxSize() {
        // The range count is capped at two, so the shift multiplies by at most 4: radius 4, size
        // tier 1 and two range upgrades give (9 + 4) << 2 = 52.
        int range = Math.min(2, countUpgrades(s -> UpgradeItem.is(s, UpgradeItem.Kind.RANGE)));
        return (baseSize() + 4 * sizeTier()) << range;
    }

    /** Tallest the area can be: five base, two per size tier. */
    public int maxHeight() {
        // For example, size tier 2 gives 5 + 4 = 9 blocks.
        return BASE_HEIGHT + 2 * sizeTier();
    }

    /** Speed upgrades cut the cycle time. */
    private float speedMultiplier() {
        // Counts at most three speed upgrades, so the multiplier tops out at 1 + 2.25 = 3.25.
        return 1F + 0.75F * Math.min(3, countUpgrades(s -> UpgradeItem.is(s, UpgradeItem.Kind.SPEED)));
    }

    private void clampDims() {
        // Keeps each side between 1 and the current limit, so removing an upgrade shrinks a stored
        // size; reinserting the upgrade does not restore it.
        width = Math.max(1, Math.min(width, maxSize()));
        length = Math.max(1, Math.min(length, maxSize()));
        height = Math.max(1, Math.min(height, maxHeight()));
    }

    @Override
    protected void onUpgradesChanged() {
        clampDims();
    }

    /**
     * Caller values are not checked here; clampDims forces them into 1..limit before saving.
     */
    public void setArea(Area newArea, int newWidth, int newLength, int newHeight) {
        this.area = newArea;
        this.width = newWidth;
        this.length = newLength;
        this.height = newHeight;
        clampDims();
        setChanged();
    }

    /** The two opposite corners of the ranch area. */
    private BlockPos[] corners() {
        Direction facing = getBlockState().getValue(MachineBlock.FACING);
        // The width runs along the clockwise side of the facing.
        Direction side = facing.getClockWise();
        // The width×length footprint starts just ahead of the machine, or is
        // centred on it.
        BlockPos base = area == Area.FRONT
                ? worldPosition.relative(facing, 1)
                : worldPosition.relative(facing, -(length - 1) / 2);
        // For CENTER with length 9, base is 4 blocks behind (-(8)/2) and front 4 ahead, giving 9
        // blocks. For length 4, Java's truncating division gives -1..2, still 4 blocks. FRONT
        // spans offsets 1..length.
        BlockPos front = area == Area.FRONT
                ? worldPosition.relative(facing, length)
                : worldPosition.relative(facing, length / 2);
        // Width splits the same way: width 9 covers -4..4 to each side, width 4 covers -1..2.
        BlockPos cornerA = base.relative(side, -(width - 1) / 2).below(2);
        // The area starts two blocks below the machine and spans `height` blocks.
        BlockPos cornerB = front.relative(side, width / 2).above(height - 3);
        // Height 5 gives y offsets -2..2; height 1 gives the single layer at -2.
        return new BlockPos[]{cornerA, cornerB};
    }

    /** The ranch's work area, matching {@link #corners()}. */
    public AABB workArea() {
        BlockPos[] c = corners();
        // encapsulatingFullBlocks covers both corner blocks whichever way round they lie, so the
        // box matches the outlined corners.
        return AABB.encapsulatingFullBlocks(c[0], c[1]);
    }

    private void startPreview(ServerPlayer player) {
        previewTicks = PREVIEW_TICKS;
        previewPlayer = player.getUUID();
        player.displayClientMessage(Component.translatable("message.renvivan.preview_area"), true);
    }

    @Override
    protected void alwaysTick(ServerLevel level) {
        // The post-decrement tests the old value, so from 200 an outline is drawn at 200, 190, …
        // 10: twenty outlines over ten seconds.
        if (previewTicks <= 0 || previewTicks-- % 10 != 0) {
            return;
        }
        ServerPlayer player = previewPlayer == null ? null
                : level.getServer().getPlayerList().getPlayer(previewPlayer);
        // The preview is cancelled when the requester is offline or in another dimension, instead
        // of running out its time.
        if (player == null || player.level() != level) {
            previewTicks = 0;
            return;
        }
        BlockPos[] c = corners();
        MachineHelper.outline(level, player, new DustParticleOptions(new Vector3f(0.4F, 0.9F, 0.3F), 1.2F),
                c[0], c[1]);
    }

    @Override
    public boolean isValidTool(ItemStack stack) {
        return stack.getItem() instanceof ShearsItem;
    }

    @Override
    protected boolean usesTool() {
        return true;
    }

    @Override
    protected String toolKey() {
        return "shears";
    }

    @Override
    public boolean isValidInput(ItemStack stack) {
        // Anything that qualifies as a tool is refused as input, even if it carries a food tag.
        return !stack.isEmpty() && !isValidTool(stack)
                && (stack.is(ItemTags.COW_FOOD) || stack.is(ItemTags.SHEEP_FOOD)
                || stack.is(ItemTags.PIG_FOOD) || stack.is(ItemTags.CHICKEN_FOOD)
                || stack.is(ItemTags.RABBIT_FOOD) || stack.is(ItemTags.GOAT_FOOD)
                || stack.is(ItemTags.HORSE_FOOD));
    }

    @Override
    protected int work(ServerLevel level) {
        // Example: a configured interval of 100 with three speed upgrades gives round(100 / 3.25)
        // = 31 ticks; never less than 1.
        int interval = Math.max(1, Math.round(
                LBMConfig.RANCHER_INTERVAL.get() / speedMultiplier()));
        if (outputFull()) {
            setStatus("output_full");
            // Returns a fixed 20 instead of the interval while the output is full, and nothing is
            // sheared, culled or bred.
            return 20;
        }
        AABB area = workArea();

        // Inside the pen only — tamed pets and named animals are never touched.
        List<Animal> animals = level.getEntitiesOfClass(Animal.class, area,
                a -> a.isAlive() && !a.hasCustomName()
                        && (!(a instanceof TamableAnimal tame) || !tame.isTame())
                        && !(a instanceof AbstractHorse horse && horse.isTamed()));
        // The same fake player is used for shearing checks, culling damage and breeding credit.
        FakePlayer fake = MachineHelper.fakePlayer(level, worldPosition, toolStack());
        int shorn = 0;
        int butchered = 0;
        int bred = 0;

        ItemStack shears = toolStack();
        // option(2) gates shearing; the stack is re-read inside the loop so shearing stops if it
        // runs empty.
        if (!shears.isEmpty() && option(2)) {
            for (Animal animal : animals) {
                // Caps shearing at four animals per work call.
                if (shorn >= 4 || shears.isEmpty()) {
                    break;
                }
                if (animal instanceof IShearable shearable
                        && shearable.isShearable(fake, shears, level, animal.blockPosition())) {
                    for (ItemStack drop : shearable.onSheared(fake, shears, level, animal.blockPosition())) {
                        store(drop);
                    }
                    MachineHelper.damageTool(this, level, shears);
                    shorn++;
                }
            }
        }

        // Slaughter surplus adults above the keep count, per species, with the
        // drops captured. Babies are never touched.
        Map<EntityType<?>, List<Animal>> byType = new HashMap<>();
        for (Animal animal : animals) {
            // Groups by exact entity type, so the keep count and the cap apply per species.
            byType.computeIfAbsent(animal.getType(), t -> new ArrayList<>()).add(animal);
        }
        // Both config values are read once per call and shared by every species.
        int keepAdults = LBMConfig.RANCHER_KEEP_ADULTS.get();
        int maxAnimals = LBMConfig.RANCHER_MAX_ANIMALS.get();
        // Per species: cull one surplus adult, otherwise breed a ready pair while
        // under the cap.
        for (List<Animal> group : byType.values()) {
            // Animals in love are never culled.
            List<Animal> adults = group.stream().filter(a -> !a.isBaby()).toList();
            // Culls at most one adult per species per call: with a keep count of 2 and 5 adult
            // cows, reaching 2 takes three calls.
            if (option(1) && adults.size() > keepAdults) {
                Optional<Animal> victim = adults.stream()
                        .filter(a -> !a.isInLove())
                        .findFirst();
                if (victim.isPresent()) {
                    Animal target = victim.get();
                    // Float.MAX_VALUE damage credited to the fake player's attack, inside
                    // DropCapture, so the kill's drops are gathered by the machine.
                    DropCapture.run(this,
                            () -> target.hurt(level.damageSources().playerAttack(fake), Float.MAX_VALUE));
                    butchered++;
                    // A species that lost an animal this call is not also bred this call.
                    continue;
                }
            }
            // The cap counts the whole group, babies included, while the keep count above counts
            // adults only.
            if (option(0) && group.size() < maxAnimals) {
                List<Animal> ready = adults.stream()
                        .filter(a -> a.getAge() == 0 && a.canFallInLove())
                        .toList();
                if (ready.size() >= 2) {
                    Animal a = ready.get(0);
                    Animal b = ready.get(1);
                    // Both animals are fed from what a considers food, which suits the other
                    // animal because every group holds a single type; with fewer than two matching
                    // items nothing is consumed.
                    if (countInput(a::isFood) >= 2) {
                        takeInput(a::isFood);
                        takeInput(a::isFood);
                        a.setInLove(fake);
                        b.setInLove(fake);
                        bred++;
                    }
                }
            }
        }
        // Uses the work box grown by one block on every side, with a filter that accepts every
        // stack.
        vacuum(level, area.inflate(1.0), s -> true);
        if (shorn + butchered + bred > 0) {
            setStatus("ranching", animals.size(), bred, butchered, shorn);
        } else {
            // "watching" means animals were present but this call found nothing to shear, cull or
            // breed.
            setStatus(animals.isEmpty() ? "no_animals" : "watching", animals.size());
        }
        return interval;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stored by enum name, which loadAdditional parses back with valueOf.
        tag.putString("area", area.name());
        tag.putInt("width", width);
        tag.putInt("length", length);
        tag.putInt("height", height);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The saved fields are only read when "width" is present; otherwise the constructor
        // defaults stay.
        if (tag.contains("width")) {
            try {
                area = Area.valueOf(tag.getString("area"));
            } catch (IllegalArgumentException e) {
                // An unrecognised area name falls back to CENTER instead of failing the load.
                area = Area.CENTER;
            }
            width = tag.getInt("width");
            length = tag.getInt("length");
            height = tag.getInt("height");
        }
        // Runs on every load, so saved sizes beyond the current upgrade limits are cut down.
        clampDims();
    }
}
