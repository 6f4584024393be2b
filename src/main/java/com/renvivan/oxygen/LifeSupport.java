/*
 * Applies oxygen rules to animals and crops through event handlers, all gated by enabled: the
 * config must be loaded, the life option and the oxygen game rule must be on, and the dimension
 * must not be exempt. Animal breathing is decided on each breathe event from room pressure and
 * PetGear tanks. Crops tagged as needing oxygen are tracked by packed position per dimension.
 * Their growth is vetoed while unpressurised, and a once-a-second tick counts their exposure up,
 * destroys them at the configured limit and counts down when pressure returns. The tracking map
 * lives only in memory and is cleared when the server stops.
 */
package com.renvivan.oxygen;

import com.renvivan.LBMConfig;
import com.renvivan.registry.ModGameRules;
import com.renvivan.rules.ModTags;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Oxygen for non-player life: animals suffocate outside pressurised rooms unless they carry
 * a tank, and oxygen-dependent crops stop growing and wither. Only active when the
 * `lifeNeedsOxygen` option and the oxygen game rule are on.
 */
public final class LifeSupport {
    /** Tracked crop positions per dimension, mapped to seconds spent unpressurised. */
    private static final Map<ResourceKey<Level>, Long2IntOpenHashMap> CROPS = new HashMap<>();

    private LifeSupport() {
    }

    private static boolean enabled(Level level) {
        // Checked first so that the config values below are read only once the spec is loaded.
        if (!LBMConfig.SPEC.isLoaded()) return false;
        if (!LBMConfig.LIFE_NEEDS_OXYGEN.get() || !ModGameRules.oxygenMode(level)) return false;
        // Exempt dimensions are matched by the string form of the dimension id.
        return !LBMConfig.OXYGEN_EXEMPT_DIMENSIONS.get().contains(level.dimension().location().toString());
    }

    @SubscribeEvent
    public static void onBreathe(LivingBreatheEvent event) {
        LivingEntity e = event.getEntity();
        // Only animals, and only on the server, are affected; players and other mobs keep vanilla
        // breathing here.
        if (!(e instanceof Animal) || e.level().isClientSide || !enabled(e.level())) return;
        if (e.getType().is(ModTags.BREATHES_WITHOUT_OXYGEN)) return;
        // Water-breathers in water keep their vanilla logic.
        if (e.isInWater() && e.canBreatheUnderwater()) return;
        // Underwater only a tank helps; on dry land a pressurised room is enough.
        boolean underwater = !event.canBreathe();
        boolean inRoom = OxygenManager.isPressurized(e.level(), BlockPos.containing(e.getEyePosition()));
        // In a pressurised room on dry land, vanilla breathing stands; a worn tank covers every
        // other case.
        if (inRoom && !underwater) return;
        if (PetGear.breatheFromTank(e)) {
            event.setCanBreathe(true); // breathing from the worn tank
            return;
        }
        // Underwater inside a room without a tank, the vanilla drowning verdict is left untouched.
        if (inRoom) return;
        event.setCanBreathe(false);
        // Outside any room with no tank, the animal suffocates, losing the configured amount of
        // air per breathe event.
        event.setConsumeAirAmount(LBMConfig.SUFFOCATION_AIR_LOSS.get());
    }

    private static Long2IntOpenHashMap crops(Level level) {
        return CROPS.computeIfAbsent(level.dimension(), k -> new Long2IntOpenHashMap());
    }

    /** Start tracking a crop. Call sites: planting and CropGrowEvent. */
    public static void track(Level level, BlockPos pos) {
        if (level.isClientSide) return;
        Long2IntOpenHashMap map = crops(level);
        // An existing entry keeps its count, so repeated grow events do not reset a crop's
        // exposure.
        if (!map.containsKey(pos.asLong())) map.put(pos.asLong(), 0);
    }

    /** How many seconds this crop has been unpressurised; 0 if untracked. */
    public static int witherSeconds(Level level, BlockPos pos) {
        // Read-only lookup: unlike crops, it never creates a map for the dimension.
        Long2IntOpenHashMap map = CROPS.get(level.dimension());
        return map == null ? 0 : map.getOrDefault(pos.asLong(), 0);
    }

    /** Starts tracking placed oxygen-dependent blocks. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Tracking starts even while the rules are off, so the crop is known if they are switched
        // on later.
        if (event.getLevel() instanceof ServerLevel level && event.getPlacedBlock().is(ModTags.NEEDS_OXYGEN)) {
            track(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onCropGrow(CropGrowEvent.Pre event) {
        // Grow events also register crops, which picks up ones planted before tracking began,
        // since the map is not saved.
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getState().is(ModTags.NEEDS_OXYGEN)) return;
        track(level, event.getPos());
        if (enabled(level) && !OxygenManager.isPressurized(level, event.getPos())) {
            event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Runs every 20 game ticks, so each count step is one second.
        if (level.getGameTime() % 20 != 0) return; // once a second
        Long2IntOpenHashMap map = CROPS.get(level.dimension());
        if (map == null || map.isEmpty()) return;
        final boolean on = enabled(level);
        final int limit = LBMConfig.CROP_WITHER_SECONDS.get();
        ObjectIterator<Long2IntMap.Entry> it = map.long2IntEntrySet().iterator();
        while (it.hasNext()) {
            Long2IntMap.Entry entry = it.next();
            BlockPos pos = BlockPos.of(entry.getLongKey());
            // Crops in chunks that aren't ticking keep their count.
            if (!level.shouldTickBlocksAt(ChunkPos.asLong(pos))) continue;
            BlockState state = level.getBlockState(pos);
            if (!state.is(ModTags.NEEDS_OXYGEN)) {
                it.remove(); // harvested or vanished: stop tracking
                continue;
            }
            int t = entry.getIntValue();
            // When the rules are off, counts only decay and no crop is destroyed.
            if (on && !OxygenManager.isPressurized(level, pos)) {
                // Example: with a limit of 60, the crop is destroyed on its 60th unpressurised
                // second; a limit of 1 or less destroys it on the first.
                if (++t >= limit) {
                    // The crop is destroyed without drops.
                    level.destroyBlock(pos, false);
                    level.sendParticles(ParticleTypes.SMOKE, pos.getX() + .5, pos.getY() + .3, pos.getZ() + .5,
                            8, .25, .15, .25, 0.01);
                    level.playSound(null, pos, SoundEvents.CROP_BREAK, SoundSource.BLOCKS, 0.6f, 0.6f);
                    it.remove(); // gone; a fresh planting starts a fresh clock
                    continue;
                }
                entry.setValue(t);
                // Ash particles appear every fifth exposed second, as a warning before the crop
                // withers.
                if (t % 5 == 0) {
                    level.sendParticles(ParticleTypes.ASH, pos.getX() + .5, pos.getY() + .4, pos.getZ() + .5,
                            6, .25, .2, .25, 0);
                }
            } else if (t > 0) {
                // Recovery is one second per second, so a crop exposed for 30 seconds needs 30
                // pressurised seconds to reach 0; it stays tracked at 0.
                entry.setValue(t - 1); // pressurised again: slowly forgiven
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static map outlives the server, so clearing it keeps positions from one world out of
        // the next one started in the same process.
        CROPS.clear();
    }
}
