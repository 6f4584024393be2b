package com.renvivan;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.Host;

/** What a player or an admin does in these tests: join with a client that records chat, click blocks, type commands, send payloads, edit the config. */
final class Play {
    private Play() {}

    private static final Map<ServerPlayer, EmbeddedChannel> CHANNELS = new HashMap<>();

    /** Joins a player whose connection keeps what the server sends; stands it at the world's ground level near the origin. */
    static ServerPlayer join(Host host, String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer p = new ServerPlayer(host.server(), host.overworld(), profile, cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        CHANNELS.put(p, new EmbeddedChannel(connection));
        host.server().getPlayerList().placeNewPlayer(connection, p, cookie);
        p.setPos(0.5, -60, 0.5);
        return p;
    }

    /** The chat and action-bar lines the player received since the last call. */
    static String chat(ServerPlayer p) {
        EmbeddedChannel ch = CHANNELS.get(p);
        List<String> lines = new ArrayList<>();
        for (Object o; (o = ch.readOutbound()) != null; ) if (o instanceof ClientboundSystemChatPacket c) lines.add(c.content().getString());
        return String.join("\n", lines);
    }

    /** Right-clicks the block's top face holding the stack (EMPTY for a bare hand). */
    static InteractionResult use(ServerPlayer p, BlockPos pos, ItemStack held) {
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).relative(Direction.UP, 0.5), Direction.UP, pos, false);
        return p.gameMode.useItemOn(p, p.level(), held, InteractionHand.MAIN_HAND, hit);
    }

    /** Uses a name tag carrying the name on the entity, as a player does from the main hand. */
    static InteractionResult nameTag(ServerPlayer p, Entity target, String name) {
        ItemStack tag = new ItemStack(Items.NAME_TAG);
        tag.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        p.setItemInHand(InteractionHand.MAIN_HAND, tag);
        return p.interactOn(target, InteractionHand.MAIN_HAND);
    }

    /** How many of the item the player carries. */
    static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    /** Places the item at pos by clicking the top of the block below. */
    static void place(ServerPlayer p, BlockPos pos, ItemLike item) {
        use(p, pos.below(), new ItemStack(item));
    }

    /** Runs a command as the player with the given permission level; returns the replies. */
    static String command(ServerPlayer p, int permission, String line) {
        List<String> replies = new ArrayList<>();
        p.server.getCommands().performPrefixedCommand(new CommandSourceStack(p.server, p, permission, c -> replies.add(c.getString())), line);
        return String.join("\n", replies);
    }

    /** Sends a payload from the player's client: encoded and decoded with its registered codec, then handled on the server. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void send(ServerPlayer p, CustomPacketPayload payload) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.TO_SERVER.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), p.server.registryAccess());
        StreamCodec codec = reg.codec();
        codec.encode(buf, payload);
        reg.handler().handle(codec.decode(buf), () -> p);
    }

    /** Edits one key of the server config file as an admin would, then lets the running host notice and reload it. */
    static void config(Host host, Path world, String key, String value) throws IOException, InterruptedException {
        edit(world, key, value);
        Thread.sleep(1100);
        host.tick(1);
    }

    /** Rewrites `key = ...` in the world's renvivan-server.toml, moving its time on so the change is seen. */
    static void edit(Path world, String key, String value) throws IOException {
        Path file = world.resolve("serverconfig/renvivan-server.toml");
        String text = Files.readString(file);
        Matcher m = Pattern.compile("(?m)^(\\s*" + key + " = ).*$").matcher(text);
        if (!m.find()) throw new IllegalArgumentException("no key " + key);
        FileTime was = Files.getLastModifiedTime(file);
        Files.writeString(file, text.substring(0, m.start()) + m.group(1) + value + text.substring(m.end()));
        Files.setLastModifiedTime(file, FileTime.fromMillis(Math.max(System.currentTimeMillis(), was.toMillis() + 2000)));
    }
}
