// Stand-in for the client of a client run (host entry point): Minecraft with one local player joined to the integrated server, packets and payloads both ways, frames and screenshots.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientRun implements ClientGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientRun.class);
    /** The window at GUI scale 2 of 960x540. */
    public static final int GUI_WIDTH = 480, GUI_HEIGHT = 270;
    private static final int RENDER_DISTANCE = 64;
    // there is no light engine or hurt overlay here: world-space renderers get full light and no overlay
    private static final int FULL_BRIGHT = 0xF000F0, NO_OVERLAY = 0xA0000;

    private final Host host;
    public final Minecraft minecraft;
    public final ClientLevel level;
    public final LocalPlayer player;
    /** System chat and action-bar lines the client received, oldest first. */
    public final List<Component> chat = new ArrayList<>();
    /** Particles the server sent, as they arrived (the stand-in client shows none). */
    public final List<ClientboundLevelParticlesPacket> particles = new ArrayList<>();
    public final Camera camera = new Camera();
    public final ItemRenderer itemRenderer = new ItemRenderer();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;
    private final EmbeddedChannel clientChannel, serverChannel;
    private final Connection connection;
    public int mouseX = -1, mouseY = -1;
    public float partialTick;

    private ClientRun(Host host) {
        this.host = host;
        ServerLevel overworld = host.overworld();
        String name = "Player";
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        minecraft = new Minecraft(GUI_WIDTH, GUI_HEIGHT);
        level = new ClientLevel(Level.OVERWORLD, overworld.registryAccess());
        minecraft.level = level;
        minecraft.gameMode = new MultiPlayerGameMode(this::serverPlayer);
        player = new LocalPlayer(level, profile, minecraft.gameMode);
        minecraft.player = player;
        renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(itemRenderer));

        // the client's end reads packets into this listener; the server's end hands each written packet to it
        Connection clientSide = new Connection(PacketFlow.CLIENTBOUND);
        clientSide.setListener(this);
        clientChannel = new EmbeddedChannel(clientSide);
        connection = new Connection(PacketFlow.SERVERBOUND);
        connection.channels.addAll(PayloadRegistrar.TO_CLIENT.keySet());
        serverChannel = new EmbeddedChannel(new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                try {
                    clientChannel.writeInbound(msg);
                    promise.setSuccess();
                } catch (RuntimeException e) {
                    LOGGER.error("Client failed to handle {}", msg, e);
                    promise.setFailure(e);
                }
            }
        }, connection);

        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer sp = new ServerPlayer(host.server(), overworld, profile, cookie.clientInformation());
        PacketDistributor.localServerPlayer = sp;
        PacketDistributor.localClientPlayer = player;
        host.server().getPlayerList().placeNewPlayer(connection, sp, cookie);
        player.setId(sp.getId());
        level.addFreshEntity(player);
        sendChunks(overworld);
        syncPlayer(sp);
    }

    /** Joins the local player to the host's server and opens the client on it. */
    public static ClientRun attach(Host host) { return new ClientRun(host); }

    /** The local player's server side (a new one after a respawn). */
    public ServerPlayer serverPlayer() { return host.server().getPlayerList().getPlayer(player.getUUID()); }

    /** What joining sends: every block that differs from the client's own flat chunks, then each block entity's update tag. */
    private void sendChunks(ServerLevel from) {
        ServerPlayer sp = serverPlayer();
        for (LevelChunk c : new ArrayList<>(from.getChunks())) {
            int x0 = c.getPos().getMinBlockX(), z0 = c.getPos().getMinBlockZ();
            for (int s = 0; s < c.getSectionsCount(); s++) {
                if (c.isSectionEmpty(s)) continue;
                int y0 = c.getMinBuildHeight() + s * 16;
                for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x0 + 15, y0 + 15, z0 + 15))) {
                    BlockState state = c.getBlockState(p);
                    if (!state.equals(level.getBlockState(p))) sp.connection.send(new ClientboundBlockUpdatePacket(p.immutable(), state));
                }
            }
            for (BlockEntity be : new ArrayList<>(c.getBlockEntities().values())) sp.connection.send(ClientboundBlockEntityDataPacket.create(be));
        }
    }

    /** The player's own state the server keeps its client up to date with: position, sneaking and inventory. */
    private void syncPlayer(ServerPlayer sp) {
        player.setPos(sp.position());
        player.setShiftKeyDown(sp.isShiftKeyDown());
        Inventory from = sp.getInventory(), to = player.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++)
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
        to.selected = from.selected;
    }

    /** One client tick, after the server's: player sync, a menu the server closed, the level's client tickers, the screen. */
    public void tick() {
        ServerPlayer sp = serverPlayer();
        if (sp == null) return;
        // The death screen's Respawn button: a dead local player comes back at the world spawn.
        if (sp.isDeadOrDying()) sp = host.server().getPlayerList().respawn(sp, false, Entity.RemovalReason.KILLED);
        PacketDistributor.localServerPlayer = sp;
        syncPlayer(sp);
        AbstractContainerMenu open = player.containerMenu;
        if (open != null && (sp.containerMenu == null || sp.containerMenu.containerId != open.containerId)) {
            player.containerMenu = null;
            minecraft.setScreen(null);
        }
        level.tick();
        level.setGameTime(sp.level().getGameTime());
        minecraft.tick();
    }

    // ---- packets from the server

    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        level.setBlock(packet.pos(), packet.blockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = level.getBlockEntity(packet.getPos());
        if (be != null && be.getType() == packet.getType() && !packet.getTag().isEmpty())
            be.loadWithComponents(packet.getTag().copy(), level.registryAccess());
    }

    @Override
    public void handleParticleEvent(ClientboundLevelParticlesPacket packet) {
        particles.add(packet);
    }

    @Override
    public void handleSystemChat(ClientboundSystemChatPacket packet) {
        chat.add(packet.content());
        // The console is this client's display: what the player is shown is printed.
        System.out.println("[" + (packet.overlay() ? "Action bar" : "Chat") + "] " + packet.content().getString());
    }

    /** Builds the client menu from the extra data through the menu type's factory and opens its bound screen. */
    @Override
    public void handleOpenScreen(ClientboundOpenScreenPacket packet) {
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(packet.extraData().copy(), level.registryAccess());
        AbstractContainerMenu menu = packet.type().create(packet.containerId(), player.getInventory(), data);
        if (!MenuScreens.create(packet.type(), minecraft, menu, packet.title())) LOGGER.warn("No screen for menu {}", packet.type());
    }

    @Override
    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu m = player.containerMenu;
        if (m == null || m.containerId != packet.containerId()) return;
        for (int i = 0; i < packet.items().size() && i < m.slots.size(); i++) m.setItem(i, 0, packet.items().get(i).copy());
        m.setCarried(packet.carriedItem().copy());
        for (int i = 0; i < packet.data().length; i++) m.setData(i, packet.data()[i]);
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        AbstractContainerMenu m = player.containerMenu;
        if (m == null) return;
        if (packet.containerId() == -1) m.setCarried(packet.item().copy());
        else if (m.containerId == packet.containerId() && packet.slot() < m.slots.size()) m.setItem(packet.slot(), 0, packet.item().copy());
    }

    @Override
    public void handleContainerSetData(ClientboundContainerSetDataPacket packet) {
        AbstractContainerMenu m = player.containerMenu;
        if (m != null && m.containerId == packet.containerId()) m.setData(packet.id(), packet.value());
    }

    // ---- frames

    /** Draws a frame: the screen, then the HUD layers, then world-space rendering recorded into the frame's buffers. */
    public BufferedImage frame() {
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        buffers.drawn.clear();
        itemRenderer.drawn.clear();
        BufferedImage frame = minecraft.renderFrame(mouseX, mouseY, partialTick);
        renderLevel(buffers);
        return frame;
    }

    /** Block entity renderers for the block entities in range, then the level stage event, seen from the player's eyes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderLevel(MultiBufferSource.BufferSource buffers) {
        Vec3 cam = player.getEyePosition();
        camera.setPosition(cam);
        for (LevelChunk c : new ArrayList<>(level.getChunks())) {
            for (BlockEntity be : new ArrayList<>(c.getBlockEntities().values())) {
                BlockEntityRenderer r = renderers.get(be.getType());
                BlockPos p = be.getBlockPos();
                if (r == null || p.getCenter().distanceToSqr(cam) > RENDER_DISTANCE * RENDER_DISTANCE) continue;
                PoseStack pose = new PoseStack();
                pose.translate(p.getX() - cam.x, p.getY() - cam.y, p.getZ() - cam.z);
                r.render(be, partialTick, pose, buffers, FULL_BRIGHT, NO_OVERLAY);
            }
        }
        // the camera looks along the world axes, so the model-view holds no rotation
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, camera, new Matrix4f()));
    }

    /** Draws a new frame and writes it as a PNG. */
    public void screenshot(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(frame(), "png", file.toFile());
    }

    // ---- the local player's actions

    /** Right-clicks a block face with the main hand, as the server's game mode runs it. */
    public InteractionResult use(BlockPos pos, Direction face) {
        ServerPlayer sp = serverPlayer();
        Vec3 hit = pos.getCenter().add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return sp.gameMode.useItemOn(sp, sp.level(), sp.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** Starts hitting a block face (left button held): the server's game mode digs it from then on. */
    public void hit(BlockPos pos, Direction face) { serverPlayer().gameMode.startDestroyBlock(pos, face); }

    /** Right-clicks with the main hand at nothing (into the air): the held item's own use. */
    public InteractionResult useItem() {
        ServerPlayer sp = serverPlayer();
        return sp.gameMode.useItem(sp, sp.level(), sp.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** Right-clicks an entity with the main hand. */
    public InteractionResult interact(Entity target) { return serverPlayer().interactOn(target, InteractionHand.MAIN_HAND); }

    public void sneak(boolean down) { serverPlayer().setShiftKeyDown(down); }

    /** Holds or releases Shift for the GUI. */
    public void shift(boolean down) {
        if (down) minecraft.keyPress(InputConstants.KEY_LSHIFT);
        else minecraft.keyRelease(InputConstants.KEY_LSHIFT);
    }

    /** Moves the mouse there and clicks the left button. */
    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        minecraft.mouseClick(x, y, 0);
    }

    /** The open screen's widgets, in the order it added them. */
    public List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        if (minecraft.screen != null) for (GuiEventListener c : minecraft.screen.children()) if (c instanceof AbstractWidget w) out.add(w);
        return out;
    }

    /** Clicks a widget near its top left corner. */
    public void click(AbstractWidget w) { click(w.getX() + 2, w.getY() + 2); }

    /** Clicks the first visible, active widget whose text contains the given text; false when there is none. */
    public boolean clickWidget(String text) {
        for (AbstractWidget w : widgets()) {
            if (w.visible && w.active && w.getMessage().getString().contains(text)) {
                click(w);
                return true;
            }
        }
        return false;
    }

    /** Clicks the middle of a menu slot of the open container screen. */
    public void clickSlot(int index) {
        AbstractContainerScreen<?> s = (AbstractContainerScreen<?>) minecraft.screen;
        Slot slot = s.getMenu().getSlot(index);
        click(s.getGuiLeft() + slot.x + 8, s.getGuiTop() + slot.y + 8);
    }

    public void key(int key) {
        minecraft.keyPress(key);
        minecraft.keyRelease(key);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) minecraft.charTyped(c);
    }

    /** Opens the mod's config screen through the factory it registered. */
    public boolean openConfig(ModContainer container) {
        return container.getCustomExtension(IConfigScreenFactory.class).map(f -> {
            minecraft.setScreen(f.createScreen(container, null));
            return true;
        }).orElse(false);
    }

    /** Leaves the world: the client posts LoggingOut and drops its level, and the server removes the player. */
    public void leave() {
        ServerPlayer sp = serverPlayer();
        minecraft.disconnect();
        if (sp != null) {
            if (sp.containerMenu != null) sp.closeContainer();
            host.server().getPlayerList().remove(sp);
        }
        PacketDistributor.localServerPlayer = null;
        PacketDistributor.localClientPlayer = null;
        serverChannel.close();
        clientChannel.close();
    }
}
