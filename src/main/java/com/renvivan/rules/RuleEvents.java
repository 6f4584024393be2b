/*
 * Event handlers that enforce the gameplay rules for restricted players, mostly by cancelling or
 * denying vanilla actions according to config switches. They block manual breaking, hand harvest,
 * shearing, crop trampling and damage to passive mobs, and they trim drops, experience and
 * fishing. Placement and break events keep PlacedBlocks up to date, and that record in turn
 * decides which blocks explosions may break and which natural blocks lose their drops. Nearly
 * every handler returns early until the config is loaded.
 */
package com.renvivan.rules;

import com.renvivan.LBMConfig;
import com.renvivan.item.PickerItem;
import com.renvivan.machine.DropCapture;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Shearable;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.IShearable;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.jetbrains.annotations.Nullable;

/**
 * the rules are enforced by the events that fire whenever actions occur,
 * mostly by cancelling them
 */
public final class RuleEvents {

    private RuleEvents() {}

    /**
     * until the config is loaded we dont know which rules to enforce
     */
    private static boolean loaded() {
        return LBMConfig.SPEC.isLoaded();
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Breaking is only blocked when the config switch is on, the player is restricted and the
        // block isn't tagged hand-breakable.
        if (!loaded() || !LBMConfig.BLOCK_MANUAL_BREAKING.get()) return;
        if (!Rules.isRestricted(event.getEntity())) return;
        if (event.getState().is(ModTags.HAND_BREAKABLE)) return;
        event.setCanceled(true);//the break progress never even begins
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Hints are sent from the server only, and only once per click at START, not every tick
        // while held.
        if (event.getLevel().isClientSide) return;
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        if (!loaded() || !LBMConfig.BLOCK_MANUAL_BREAKING.get()) return;
        if (!Rules.isRestricted(event.getEntity())) return;
        Player player = event.getEntity();
        Level level = event.getLevel();
        BlockState state = level.getBlockState(event.getPos());
        if (state.isAir() || state.is(ModTags.HAND_BREAKABLE)) return;
        long now = level.getGameTime();
        long last = player.getPersistentData().getLong("lbm_break_hint");
        // Throttles hints to one per 60 game ticks (3 seconds at 20 ticks per second), e.g.
        // last=100 and now=150 gives 50 < 60, so no message; a missing key reads as 0, so the
        // first click shows a hint.
        if (now - last < 60) return;
        player.getPersistentData().putLong("lbm_break_hint", now);
        // A block the picker could take but that belongs to someone else gets a red message naming
        // the owner instead of the generic hint.
        if (Rules.canPick(player, level, event.getPos(), state) && Rules.ownedByOther(player, level, event.getPos())) {
            player.displayClientMessage(Component.translatable(
                    "message.renvivan.picker.not_yours",
                    ownerName(level, Rules.owner(level, event.getPos()))
            ).withStyle(ChatFormatting.RED), true);
            return;
        }
        // Yellow hint points at the picker when it could take the block, gold hint is for blocks
        // it can't take.
        boolean yours = Rules.canPick(player, level, event.getPos(), state);
        player.displayClientMessage(Component.translatable(
                        yours ? "message.renvivan.hint.use_picker"
                                : "message.renvivan.hint.natural")
                .withStyle(yours ? ChatFormatting.YELLOW : ChatFormatting.GOLD),
                true);
    }


    /**
     * Looks up an online player first, then the server's profile cache, and falls back to "?" for
     * a null id, no server, no cache or an unknown UUID.
     */
    public static String ownerName(Level level, @Nullable UUID id) {
        var server = level.getServer();
        if (id == null || server == null) return "?";
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) return online.getGameProfile().getName();
        return server.getProfileCache() == null ? "?" : server.getProfileCache().get(id)
                .map(GameProfile::getName).orElse("?");
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Breaks done while the picker is working are let through, since the picker breaks blocks
        // on the player's behalf.
        if (!loaded() || !LBMConfig.BLOCK_MANUAL_BREAKING.get() || PickerItem.isPicking()) return;
        if (!Rules.isRestricted(event.getPlayer())) return;
        if (event.getState().is(ModTags.HAND_BREAKABLE)) {
            //natural hand-breakable blocks are destroyed without drops instead of the vanilla break
            if (event.getLevel() instanceof Level level && !PlacedBlocks.isPlayerPlaced(level, event.getPos())) {
                event.setCanceled(true);
                level.destroyBlock(event.getPos(), false, event.getPlayer());
            }
            return;
        }
        // Everything else is cancelled for restricted players, as a backstop to onBreakSpeed.
        event.setCanceled(true);
    }

    //clear the placed marker once the block has actually been broken
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreakAfter(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;
        PlacedBlocks.unmark(level, event.getPos());
    }

    // registers blocks placed by players
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(event.getLevel() instanceof Level level) || level.isClientSide) return;

        // Players that Rules.isRealPlayer rejects still mark the block as placed, just without an
        // owner.
        UUID owner = Rules.isRealPlayer(player) ? player.getUUID() : null;
        // Multi-block placements mark every replaced position, reading the block now in the world
        // at each position rather than the single placed state.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (BlockSnapshot snap : multi.getReplacedBlockSnapshots()) {
                BlockPos p = snap.getPos();
                PlacedBlocks.mark(level, p, level.getBlockState(p).getBlock(), owner);
            }
        } else PlacedBlocks.mark(level, event.getPos(), event.getPlacedBlock().getBlock(), owner);
    }

    /**
     * block right-click harvest of tagged blocks
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!loaded() || !LBMConfig.BLOCK_HAND_HARVEST.get()) return;
        if (!Rules.isRestricted(event.getEntity())) return;
        BlockState state = event.getLevel().getBlockState(event.getPos());
        // Denies using the block but leaves the held item's own use up to the event's other
        // setting.
        if (state.is(ModTags.NO_HAND_HARVEST))
            event.setUseBlock(TriState.FALSE);
    }

    /**
     * block shearing mobs by hand
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!loaded() || !LBMConfig.BLOCK_HAND_SHEARING.get()) return;
        if (!Rules.isRestricted(event.getEntity())) return;
        ItemStack held = event.getItemStack();
        // Shears are recognised either by item class or by the common shears tag.
        boolean shears = held.getItem() instanceof ShearsItem || held.is(Tags.Items.TOOLS_SHEAR);
        // Covers both the NeoForge and the vanilla shearable interfaces.
        if (shears && (event.getTarget() instanceof IShearable || event.getTarget() instanceof Shearable)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            // The message is only sent server-side so it appears once.
            if (!event.getLevel().isClientSide)
                event.getEntity().displayClientMessage(Component.translatable("message.renvivan.hint.no_shearing")
                        .withStyle(ChatFormatting.GOLD), true);
        }
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (!loaded() || !LBMConfig.BLOCK_CROP_TRAMPLING.get()) return;
        // Only trampling by players is stopped; mobs can still trample farmland.
        if (event.getEntity() instanceof Player) event.setCanceled(true);
    }

    /**
     * explosions only break player-placed blocks
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!loaded() || LBMConfig.EXPLOSIONS_BREAK_NATURAL_BLOCKS.get()) return;
        Level level = event.getLevel();
        // Only the block list is filtered; entities in the blast are still hit.
        event.getAffectedBlocks().removeIf(p -> !PlacedBlocks.isPlayerPlaced(level, p));
    }

    //living entities that are neither players nor hostile are protected, unless tagged player_attackable
    private static boolean isProtectedFromPlayers(Entity target) {
        if (!(target instanceof LivingEntity)) return false;
        // Players and hostile mobs are never protected, so they stay attackable.
        if (target instanceof Player || target instanceof Enemy) return false;
        return !target.getType().is(ModTags.PLAYER_ATTACKABLE);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!loaded() || !LBMConfig.BLOCK_PASSIVE_MOB_DAMAGE.get()) return;
        if (!Rules.isRestricted(event.getEntity())) return;
        // Stops the melee swing itself; onDamage below also covers ranged and indirect damage
        // traced back to a player.
        if (isProtectedFromPlayers(event.getTarget())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        if (!loaded() || !LBMConfig.BLOCK_PASSIVE_MOB_DAMAGE.get()) return;
        if (event.getSource().getEntity() instanceof Player p
                && Rules.isRestricted(p) && isProtectedFromPlayers(event.getEntity()))
            event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDrops(LivingDropsEvent event) {
        // Captured drops are handled elsewhere and skip every rule below, even before the config
        // is loaded.
        if (DropCapture.tryCapture(event)) return;
        if (!loaded()) return;
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player) return;

        DamageSource src = event.getSource();
        Entity killer = src.getEntity();
        // Kills by pets count as player kills when the pet's owner is a restricted player.
        boolean byPlayer = isRestrictedPlayer(killer)
                || (killer instanceof OwnableEntity own && isRestrictedPlayer(own.getOwner()));
        //hostile mobs yes or no
        if (victim instanceof Enemy) {
            // Hostile drops depend only on their own switch; non-player and unrestricted kills
            // keep their drops.
            if (byPlayer && !LBMConfig.HOSTILE_DROPS_FROM_PLAYER_KILLS.get()) event.setCanceled(true);
            return;
        }
        //passive mobs killed by restricted players drop nothing
        if (byPlayer && LBMConfig.BLOCK_PASSIVE_MOB_DAMAGE.get()) {
            event.setCanceled(true);
            return;
        }
        // fire, fall, drowning etc alike
        if (killer == null && LBMConfig.BLOCK_ENVIRONMENTAL_ANIMAL_DROPS.get() && isEnvironmental(src))
            event.setCanceled(true);
    }

    private static boolean isRestrictedPlayer(Entity e) {
        return e instanceof Player p && Rules.isRestricted(p);
    }

    private static boolean isEnvironmental(DamageSource src) {
        return src.is(DamageTypeTags.IS_FIRE) || src.is(DamageTypeTags.IS_FALL)
                || src.is(DamageTypeTags.IS_DROWNING) || src.is(DamageTypeTags.IS_FREEZING)
                || src.is(DamageTypeTags.IS_EXPLOSION) || src.is(DamageTypes.IN_WALL)
                || src.is(DamageTypes.CRAMMING) || src.is(DamageTypes.CACTUS)
                || src.is(DamageTypes.SWEET_BERRY_BUSH) || src.is(DamageTypes.FALLING_BLOCK)
                || src.is(DamageTypes.FALLING_ANVIL);
    }

    @SubscribeEvent
    public static void onXp(LivingExperienceDropEvent event) {
        if (!loaded() || LBMConfig.HOSTILE_XP_FROM_PLAYER_KILLS.get()) return;
        // Experience is only removed for hostile mobs killed by restricted players; passive mobs
        // keep their experience here.
        if (event.getEntity() instanceof Enemy && isRestrictedPlayer(event.getAttackingPlayer()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFish(ItemFishedEvent event) {
        if (!loaded() || LBMConfig.ALLOW_FISHING.get()) return;
        // Cancels the catch for restricted players only when fishing is turned off.
        if (Rules.isRestricted(event.getEntity())) event.setCanceled(true);
    }
}
