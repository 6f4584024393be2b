/*
 * Wires the economy into server events and the /lbm command. Reload and tag hooks keep
 * PriceRegistry's cached price views current. The post-tick handler drives periodic market
 * recovery and the Announcer, a break handler enforces stall ownership, and login calls
 * Economy.sync. Each command handler converts its double amount argument to a long via
 * Economy.toMills once, and then reads or changes balances through Economy. Announcer state is
 * cleared when the server stops.
 */
package com.renvivan.economy;

import com.renvivan.LBMConfig;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Market recovery once a minute, announcements, price reload hooks, stall protection and commands. */
public final class EconomyEvents {

    private EconomyEvents() {}

    /** Registers the data-driven PriceRegistry so datapacks can edit prices + tags. */
    @SubscribeEvent
    public static void onReloadListeners(AddReloadListenerEvent event) {
        // The one shared INSTANCE is the listener that receives every reload's price files, and
        // its apply step invalidates the cached views itself.
        event.addListener(PriceRegistry.INSTANCE);
    }

    /** When a datapack/server tag changes, drop the resolved tag caches. */
    @SubscribeEvent
    public static void onTags(TagsUpdatedEvent event) {
        // The resolved sell map expands tags into concrete items, so tag membership changes must
        // drop it. Otherwise items priced through a tag would keep their old prices.
        PriceRegistry.INSTANCE.invalidate();
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Once a minute (1200 ticks) the market recovers.
        if (server.getTickCount() % 1200 == 0) {
            Economy.recoverMarket(server);
        }

        // Unlike recovery, the announcer is ticked on every server tick and does its own timing.
        Announcer.tick(server);
    }

    /** A stall belongs to its placer: only the owner (or creative) can break it. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Positions without a stall block entity return immediately, so ordinary blocks break with
        // no further checks.
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof TradeStallBlockEntity stall)) return;
        // The break is cancelled only for a non-creative ServerPlayer who is not the owner.
        // Passing true to displayClientMessage shows the refusal on the action bar instead of in
        // chat.
        if (event.getPlayer() instanceof ServerPlayer p
                && !p.isCreative() && !stall.isOwner(p)) {
            event.setCanceled(true);
            p.displayClientMessage(Component.translatable("message.renvivan.stall.not_yours",
                    stall.ownerName()).withStyle(ChatFormatting.RED), true);
        }
    }

    /** Clear announcer state when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        Announcer.clear();
    }

    /** Sync the joining player's economy state. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side player entities trigger a sync, keyed by the player's UUID.
        if (event.getEntity() instanceof ServerPlayer p) Economy.sync(p.server, p.getUUID());
    }

    // ---------- /lbm commands ----------
    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        var d = event.getDispatcher();
        // Permission level 2 gates the balance form that names another player, and the whole admin
        // branch. Brigadier enforces the amount floors before any handler runs: pay needs at least
        // 0.01 and admin set needs at least 0. Admin add has no floor, so a negative amount lowers
        // a balance.
        d.register(Commands.literal("lbm")
                .then(Commands.literal("balance")
                        .executes(c -> showBalance(c.getSource(), c.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .requires(s -> s.hasPermission(2))
                                .executes(c -> showBalance(c.getSource(),
                                        EntityArgument.getPlayer(c, "player")))))
                .then(Commands.literal("pay")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                                        .executes(EconomyEvents::pay))))
                .then(Commands.literal("price").executes(EconomyEvents::price))
                .then(Commands.literal("top").executes(EconomyEvents::top))
                .then(Commands.literal("admin")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.0))
                                                .executes(c -> EconomyEvents.adminSet(c, false)))))
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", DoubleArgumentType.doubleArg())
                                                .executes(c -> EconomyEvents.adminSet(c, true)))))
                        .then(Commands.literal("resetmarket")
                                .executes(c -> {
                                    Economy.resetMarket(c.getSource().getServer());
                                    // Passing true as the broadcast flag also echoes the reset
                                    // message to other operators.
                                    c.getSource().sendSuccess(() -> Component.literal("Market prices reset to base."), true);
                                    return 1;
                                }))));
    }

    /**
     * Shared by the balance command and adminSet. It always returns 1 as the Brigadier success
     * count.
     */
    private static int showBalance(CommandSourceStack src, ServerPlayer p) {
        MinecraftServer s = src.getServer();
        src.sendSuccess(() -> Component.translatable("message.renvivan.balance",
                p.getDisplayName(), Economy.format(Economy.balance(s, p.getUUID())),
                Economy.format(Economy.lifetimeEarnings(s, p.getUUID()))), false);
        return 1;
    }

    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer from = ctx.getSource().getPlayerOrException();
        ServerPlayer to = EntityArgument.getPlayer(ctx, "player");
        MinecraftServer s = ctx.getSource().getServer();
        // Both players are resolved before this check, so a bad player argument fails with a
        // syntax error even when payments are disabled.
        if (!LBMConfig.ALLOW_PLAYER_PAYMENTS.get()) {
            ctx.getSource().sendFailure(Component.translatable("message.renvivan.pay.disabled"));
            return 0;
        }
        // Paying yourself fails silently with no message, because the command target is the same
        // ServerPlayer instance as the sender.
        if (from == to) return 0;
        // The amount is converted once, so the withdrawn and deposited values are the same long.
        long mills = Economy.toMills(DoubleArgumentType.getDouble(ctx, "amount"));
        // Withdrawal comes first and acts as the gate. If it fails, nothing is deposited, so a
        // failed payment cannot create money.
        if (!Economy.withdraw(s, from.getUUID(), mills)) {
            ctx.getSource().sendFailure(Component.translatable("message.renvivan.no_money"));
            return 0;
        }
        Economy.deposit(s, to.getUUID(), mills, false);
        ctx.getSource().sendSuccess(() -> Component.translatable("message.renvivan.pay.sent",
                Economy.format(mills), to.getDisplayName()), false);
        to.sendSystemMessage(Component.translatable("message.renvivan.pay.received",
                Economy.format(mills), from.getDisplayName()).withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int price(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        var held = p.getMainHandItem();
        if (held.isEmpty() || !Economy.canSell(held)) {
            ctx.getSource().sendFailure(Component.translatable("message.renvivan.unsellable"));
            return 0;
        }
        // The base price and the current unit price are doubles, so they are converted to mills
        // for formatting. The quote covers the whole held stack, using the count shown alongside
        // it.
        double base = Economy.baseSellPrice(held.getItem());
        double now = Economy.currentUnitPrice(p.server, held.getItem(), p.getUUID());
        long stack = Economy.quote(p.server, held, p.getUUID());
        ctx.getSource().sendSuccess(() -> Component.translatable("message.renvivan.price",
                held.getHoverName(), Economy.format(Economy.toMills(now)), Economy.format(Economy.toMills(base)),
                held.getCount(), Economy.format(stack)), false);
        return 1;
    }

    private static int top(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer s = ctx.getSource().getServer();
        // All balances are sorted from highest to lowest and cut to the first ten entries.
        var list = Economy.data(s).balances.entrySet().stream()
                .sorted(Map.Entry.<UUID, Long>comparingByValue(Comparator.reverseOrder()))
                .limit(10).toList();
        ctx.getSource().sendSuccess(() -> Component.translatable("message.renvivan.top")
                .withStyle(ChatFormatting.GOLD), false);
        int rank = 1;
        for (var e : list) {
            // Without a profile cache the full UUID is shown. A UUID the cache does not know is
            // shortened to its first 8 characters.
            String name = s.getProfileCache() == null ? e.getKey().toString()
                    : s.getProfileCache().get(e.getKey()).map(GameProfile::getName)
                    .orElse(e.getKey().toString().substring(0, 8));
            // The lambda below needs an effectively final copy of the counter, so the rank is
            // copied before rank is incremented.
            int r = rank++;
            ctx.getSource().sendSuccess(() -> Component.literal(r + ". " + name + "  " + Economy.format(e.getValue())), false);
        }
        return 1;
    }

    private static int adminSet(CommandContext<CommandSourceStack> ctx, boolean add) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
        MinecraftServer s = ctx.getSource().getServer();
        long mills = Economy.toMills(DoubleArgumentType.getDouble(ctx, "amount"));
        // In add mode the new balance is the current balance plus the converted amount. In set
        // mode the converted amount becomes the new absolute balance.
        Economy.set(s, p.getUUID(), add ? Economy.balance(s, p.getUUID()) + mills : mills);
        // The target's updated balance is echoed back to the command sender.
        return showBalance(ctx.getSource(), p);
    }
}
