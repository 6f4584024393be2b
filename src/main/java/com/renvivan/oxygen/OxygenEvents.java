/*
 * Applies the oxygen rules to players through game events. On the server, onBreathe decides each
 * breathing tick whether air comes from a pressurized dry room, the respawn grace, or a worn tank,
 * and otherwise makes the player suffocate. onPlayerTick works out the same conditions every 10
 * ticks and sends them to the client. The client half of onBreathe then uses the flags in
 * ClientState, so the local air bar drops in step with the server. The grace end time lives in the
 * player's persistent data and is set on respawn. Block changes, server ticks and server shutdown
 * are passed on to OxygenManager.
 */
package com.renvivan.oxygen;

import com.renvivan.LBMConfig;
import com.renvivan.item.OxygenTankItem;
import com.renvivan.network.ClientState;
import com.renvivan.network.ModNetwork;
import com.renvivan.network.OxygenStatusPayload;
import com.renvivan.network.PetOxygenPayload;
import com.renvivan.registry.ModGameRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class OxygenEvents {

    /** Absolute game time (ticks) until which a player is granted free air. */
    private static final String GRACE_KEY = "renvivan_emergency_air_until";

    private OxygenEvents() {}

    /**
     * Whether a player is subject to oxygen on {@code p}'s current level. Creative and spectator
     * players never are; dimensions listed in {@link LBMConfig#OXYGEN_EXEMPT_DIMENSIONS} are exempt.
     */
    public static boolean applies(Player p) {
        if (p.isCreative() || p.isSpectator()) return false;
        Level level = p.level();
        // With the game rule off, no player needs oxygen anywhere, whatever the dimension list
        // says.
        if (!ModGameRules.oxygenMode(level)) return false;
        // The dimension's namespaced id, as a string, is matched exactly against the configured
        // exempt list.
        String dim = level.dimension().location().toString();
        return !LBMConfig.OXYGEN_EXEMPT_DIMENSIONS.get().contains(dim);
    }

    @SubscribeEvent
    public static void onBreathe(LivingBreatheEvent event) {
        // Only players are handled; other living entities keep their normal breathing.
        if (!(event.getEntity() instanceof Player player)) return;

        // Client side: mirror the synced oxygen state so the local player's air bar drops.
        if (player.level().isClientSide) {
            // Only the local player is changed on the client, and only while the last synced flags
            // say oxygen mode is on and the air is not breathable.
            if (player.isLocalPlayer() && ClientState.oxygenMode
                    && !ClientState.breathable && !player.isCreative() && !player.isSpectator()) {
                event.setCanBreathe(false);
                // When the client config is not loaded, a fixed loss of 2 air per tick is used
                // instead of the configured value.
                event.setConsumeAirAmount(LBMConfig.SPEC.isLoaded() ? LBMConfig.SUFFOCATION_AIR_LOSS.get() : 2);
            }
            return;
        }

        // The config must be loaded because the steps below read LBMConfig values.
        if (!(player instanceof ServerPlayer sp) || !LBMConfig.SPEC.isLoaded() || !applies(sp)) return;

        // canBreathe() here means "not submerged".
        boolean water = !event.canBreathe();
        // The room test uses the block at the player's eyes, so standing in a doorway with the
        // head outside counts as outside.
        BlockPos eye = BlockPos.containing(sp.getEyePosition());
        boolean pressurized = OxygenManager.isPressurized(sp.level(), eye);

        // Pressurized dry room and respawn grace: full air, nothing spent.
        if (pressurized && !water) return;
        // Grace gives air only on dry land; underwater the player falls through to the tank like
        // anyone else.
        if (!water && graceTicks(sp) > 0) return;

        ItemStack tank = OxygenTankItem.wornTank(sp);
        // A worn tank holding zero oxygen counts the same as no tank, apart from the message shown
        // below.
        if (!tank.isEmpty() && OxygenTankItem.contents(tank).amount() > 0) {
            event.setCanBreathe(true);
            // The contents are checked before draining, so the last unit still gives air on every
            // tick until the drain that empties it.
            if (sp.tickCount % 20 == 0) OxygenTankItem.drain(tank, 1); // one unit per second
            return;
        }

        // Out of everything: suffocate.
        event.setCanBreathe(false);
        event.setConsumeAirAmount(LBMConfig.SUFFOCATION_AIR_LOSS.get());
        // Every 60 ticks, the action bar says whether there is no tank at all or the tank is
        // empty.
        if (sp.tickCount % 60 == 0) {
            sp.displayClientMessage(Component.translatable(tank.isEmpty()
                            ? "message.renvivan.no_air" : "message.renvivan.tank_empty")
                    .withStyle(ChatFormatting.RED), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs on the server every 10 ticks and only once the config is loaded.
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.tickCount % 10 != 0
                || !LBMConfig.SPEC.isLoaded()) return;
        boolean enabled = applies(sp);
        boolean pressurized = enabled && OxygenManager.isPressurized(sp.level(), BlockPos.containing(sp.getEyePosition()));
        ItemStack tank = OxygenTankItem.wornTank(sp);
        int grace = enabled ? graceTicks(sp) : 0;
        // When oxygen does not apply, breathable is true, so the client never blocks breathing;
        // water is not part of this flag, so vanilla drowning still works.
        boolean breathable = !enabled || pressurized || grace > 0
                || (!tank.isEmpty() && OxygenTankItem.contents(tank).amount() > 0);
        // Grace is sent in whole seconds, rounded down: 599 ticks are sent as 29.
        ModNetwork.send(sp, new OxygenStatusPayload(enabled, pressurized, breathable, grace / 20));
        // Since this method only runs on multiples of 10 ticks, pet data goes out on every other
        // run.
        if (enabled && sp.tickCount % 20 == 0) ModNetwork.send(sp, petStatus(sp));
        // Nudge the player when the grace is about to run out.
        int seconds = grace / 20;
        // Checked once per 20 ticks, so each 30- and 10-second threshold normally matches only one
        // check; no warning is given inside a pressurized room.
        if (grace > 0 && sp.tickCount % 20 == 0 && (seconds == 30 || seconds == 10) && !pressurized) {
            sp.displayClientMessage(Component.translatable("message.renvivan.emergency_warning",
                    OxygenTankItem.formatTime(seconds)).withStyle(ChatFormatting.GOLD), true);
        }
    }

    /**
     * The nearby pets owned by {@code sp} worth reporting: those wearing gear, and, when life needs
     * oxygen, those outside a pressurized room.
     */
    private static PetOxygenPayload petStatus(ServerPlayer sp) {
        List<PetOxygenPayload.Pet> pets = new ArrayList<>();
        boolean life = LBMConfig.LIFE_NEEDS_OXYGEN.get();
        // Searches a box around the player's bounding box, grown by 96 blocks on every side, for
        // living animals that PetGear counts as this player's pets.
        for (Animal animal : sp.serverLevel().getEntitiesOfClass(
                Animal.class,
                sp.getBoundingBox().inflate(96),
                p -> p.isAlive() && PetGear.isPetOf(p, sp))) {
            // Like the player check, this tests the block at the pet's eyes.
            boolean protectedInRoom = OxygenManager.isPressurized(animal.level(),
                    BlockPos.containing(animal.getEyePosition()));
            boolean gear = PetGear.hasGear(animal);
            // Without gear, a pet only matters when it needs air and has none around it.
            if (!gear && (protectedInRoom || !life)) continue;
            pets.add(new PetOxygenPayload.Pet(animal.getName(), PetGear.wearsMask(animal),
                    PetGear.seconds(animal, PetGear.TANK), PetGear.seconds(animal, PetGear.SPARE), protectedInRoom));
            // Keep the synced payload bounded.
            if (pets.size() >= 6) break;
        }
        return new PetOxygenPayload(pets);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawns after leaving the End are skipped, and so are players the oxygen rules do not
        // apply to.
        if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer sp)
                || !LBMConfig.SPEC.isLoaded() || !applies(sp)) return;
        startGrace(sp);
    }

    /** Starts the respawn oxygen grace on the player. */
    public static void startGrace(ServerPlayer sp) {
        int seconds = LBMConfig.RESPAWN_GRACE_SECONDS.get();
        // Zero or a negative value turns grace off, and any grace already stored is left as it is.
        if (seconds <= 0) return;
        // Stores an absolute end time. The multiply is done in long so large second counts cannot
        // overflow int.
        sp.getPersistentData().putLong(GRACE_KEY, sp.level().getGameTime() + seconds * 20L);
        sp.sendSystemMessage(Component.translatable("message.renvivan.emergency_air",
                        OxygenTankItem.formatTime(seconds)).withStyle(ChatFormatting.GOLD));
    }

    /** Remaining respawn-grace ticks (0 when none). */
    public static int graceTicks(ServerPlayer sp) {
        // A missing key reads as 0, which is always in the past, so a player without grace gets 0
        // below.
        long until = sp.getPersistentData().getLong(GRACE_KEY);
        // Clamped into the int range and never negative: an end of 1200 at game time 1000 gives
        // 200 ticks, and at 1300 it gives 0.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, until - sp.level().getGameTime()));
    }

    // Re-check rooms when blocks change.
    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        // Only server levels pass changes on; block updates on the client are ignored.
        if (event.getLevel() instanceof ServerLevel level) {
            OxygenManager.onBlockChanged(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        OxygenManager.processReleases();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // OxygenManager.clear runs when the server stops.
        OxygenManager.clear();
    }
}
