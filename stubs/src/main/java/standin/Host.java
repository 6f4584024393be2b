// Stand-in for the mod loader and the server launcher (host entry point): loads the mods, starts a server in a world folder, ticks it, runs console commands, stops and saves.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Host {
    private static final Logger LOGGER = LoggerFactory.getLogger(Host.class);
    private static final List<ModContainer> MODS = new ArrayList<>();
    /** Mod entry classes not constructed yet (client entries wait for a client run). */
    private static final Map<Class<?>, ModContainer> PENDING = new LinkedHashMap<>();
    private static boolean booted, clientBooted;

    private final MinecraftServer server;
    private final Path configDir;
    private final Map<ModConfig, Long> configTimes = new LinkedHashMap<>();
    private long nextConfigCheck;
    @Nullable private ClientRun client;

    /** Loads the mods once per JVM, then starts a new server in worldDir (with the local client when asked). */
    public static Host start(Path worldDir, boolean client) {
        boot(client);
        return new Host(worldDir, client);
    }

    private static synchronized void boot(boolean client) {
        if (!booted) {
            booted = true;
            Bootstrap.init();
            for (Path root : DataLoader.roots()) {
                Path toml = root.resolve("META-INF/neoforge.mods.toml");
                if (!Files.isRegularFile(toml)) continue;
                try (Reader r = Files.newBufferedReader(toml)) {
                    List<Config> mods = TomlFormat.instance().createParser().parse(r).get("mods");
                    for (Config m : mods) {
                        ModContainer c = new ModContainer(m.get("modId"), BusBuilder.builder().build());
                        MODS.add(c);
                        for (Class<?> entry : entries(root, c.getModId())) PENDING.put(entry, c);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + toml, e);
                }
            }
            construct(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
            List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.ARMOR_MATERIAL,
                    BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU,
                    NeoForgeRegistries.ATTACHMENT_TYPES, BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.CREATIVE_MODE_TAB));
            for (Registry<?> r : BuiltInRegistries.REGISTRY) if (!order.contains(r)) order.add(r);
            for (Registry<?> r : order) postModBus(new RegisterEvent(r.key(), r));
            postModBus(new RegisterCapabilitiesEvent());
            postModBus(new RegisterTicketControllersEvent());
            postModBus(new RegisterPayloadHandlersEvent());
            for (ModContainer c : MODS) {
                System.out.println("Registered by " + c.getModId() + ":");
                for (Registry<?> r : order) {
                    List<String> ids = r.keySet().stream().filter(id -> id.getNamespace().equals(c.getModId())).map(id -> id.getPath()).toList();
                    if (!ids.isEmpty()) System.out.println("  " + r.key().location() + " (" + ids.size() + "): " + String.join(" ", ids));
                }
            }
        }
        if (client && !clientBooted) {
            clientBooted = true;
            // A JVM that first ran without the client and later with it ends up with entries
            // constructed for both sides, which FML never does, since one process there has one
            // side.
            construct(Dist.CLIENT);
            postModBus(new RegisterMenuScreensEvent());
            postModBus(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    /** The classes under root annotated @Mod(modId), loaded without initialising them. */
    private static List<Class<?>> entries(Path root, String modId) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path f : walk.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                if (!new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("Lnet/neoforged/fml/common/Mod;")) continue;
                String name = root.relativize(f).toString().replace('\\', '/').replace('/', '.');
                try {
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader());
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) out.add(c);
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.warn("Cannot load {}: {}", name, e.toString());
                }
            }
        }
        return out;
    }

    /** Constructs the pending entries meant for this side; the constructor gets the mod bus, container and side it asks for. */
    private static void construct(Dist dist) {
        for (var it = PENDING.entrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            if (!Arrays.asList(e.getKey().getAnnotation(Mod.class).dist()).contains(dist)) continue;
            it.remove();
            ModContainer c = e.getValue();
            Constructor<?> k = e.getKey().getConstructors()[0];
            Object[] args = Arrays.stream(k.getParameterTypes())
                    .map(t -> t == IEventBus.class ? c.getEventBus() : t == ModContainer.class ? c : t == Dist.class ? dist : null).toArray();
            try {
                k.newInstance(args);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Failed to construct mod entry " + e.getKey().getName(), ex.getCause() != null ? ex.getCause() : ex);
            }
            System.out.println("Constructed " + e.getKey().getName() + " for mod " + c.getModId() + " (" + dist + ")");
        }
    }

    private static void postModBus(Event event) {
        for (ModContainer c : MODS) c.getEventBus().post(event);
    }

    public static List<ModContainer> mods() { return MODS; }

    private Host(Path worldDir, boolean withClient) {
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + worldDir, e);
        }
        server = new MinecraftServer(worldDir);
        configDir = worldDir.resolve("serverconfig");
        for (ModContainer c : MODS) for (ModConfig cfg : c.getConfigs()) {
            if (cfg.getType() != ModConfig.Type.SERVER) continue;
            boolean fresh = !Files.exists(configDir.resolve(cfg.getFileName()));
            cfg.load(configDir);
            configTimes.put(cfg, modified(cfg));
            System.out.println("Config " + configDir.resolve(cfg.getFileName()) + (fresh ? " written with defaults" : " read"));
        }
        System.out.println("Data: " + DataLoader.load(server));
        // Of NeoForge's server lifecycle events only ServerStoppedEvent (in stop) is posted;
        // ServerAboutToStartEvent, ServerStartingEvent, ServerStartedEvent and ServerStoppingEvent
        // never fire, so handlers for them don't run.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        WorldStorage.load(server);
        if (withClient) {
            client = ClientRun.attach(this);
            // the HUD layers go into this client's own layer list
            postModBus(new RegisterGuiLayersEvent(client.minecraft.gui));
        }
        System.out.println("Server started in " + worldDir + (withClient ? " with the local client (player " + client.player.getGameProfile().getName() + ")" : ""));
    }

    public MinecraftServer server() { return server; }

    public ServerLevel overworld() { return server.overworld(); }

    public List<ServerPlayer> players() { return server.getPlayerList().getPlayers(); }

    @Nullable
    public ClientRun client() { return client; }

    /** Joins a player by name (offline id), with a connection that has no client behind it. */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, cookie.clientInformation());
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, cookie);
        return player;
    }

    /** n server ticks, each followed by a client tick on a client run; the config files are checked for changes once a second. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Config changes are found by comparing file modification times, at most once a second
            // and only while ticking, rather than by the file watcher NeoForge uses.
            if (System.currentTimeMillis() >= nextConfigCheck) {
                nextConfigCheck = System.currentTimeMillis() + 1000;
                configTimes.replaceAll((cfg, time) -> {
                    if (modified(cfg) == time) return time;
                    System.out.println("Config " + cfg.getFileName() + " changed, reloading");
                    cfg.load(configDir);
                    return modified(cfg);
                });
            }
            server.tickServer(() -> true);
            if (client != null) client.tick();
        }
    }

    private long modified(ModConfig cfg) {
        try {
            return Files.getLastModifiedTime(configDir.resolve(cfg.getFileName())).toMillis();
        } catch (IOException e) {
            return -1;
        }
    }

    /** Runs a console line as the server console (permission 4), or on a client run as the local player (the world's owner, also 4); returns the replies. */
    public String command(String line) {
        List<String> replies = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack(server, client != null ? client.serverPlayer() : null, 4, c -> replies.add(c.getString()));
        try {
            server.getCommands().performPrefixedCommand(source, line);
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", line, e);
            replies.add("An unexpected error occurred trying to execute that command: " + e);
        }
        return String.join("\n", replies);
    }

    /** Stops the server: the players leave (and are saved), the world is saved, ServerStoppedEvent, the server configs unload. */
    public void stop() {
        if (client != null) client.leave();
        for (ServerPlayer p : new ArrayList<>(players())) server.getPlayerList().remove(p);
        WorldStorage.save(server);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        configTimes.keySet().forEach(cfg -> cfg.getSpec().acceptConfig(null));
    }

    /** The README's start command: [--client] [--world DIR]; command lines on standard input, `stop` or end of input stops. */
    public static void main(String[] args) throws Exception {
        boolean withClient = false;
        Path world = Path.of("run", "world");
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--client")) withClient = true;
            else if (args[i].equals("--world") && i + 1 < args.length) world = Path.of(args[++i]);
        }
        Host host = start(world, withClient);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (IOException e) {
                LOGGER.warn("Console closed: {}", e.toString());
            }
            lines.add("stop");
        }, "Server console");
        console.setDaemon(true);
        console.start();
        System.out.println("Type commands" + (withClient ? " (run as " + host.client.player.getGameProfile().getName() + ")" : "") + "; `stop` or end of input stops.");
        long next = System.nanoTime();
        for (boolean running = true; running; ) {
            for (String line; running && (line = lines.poll()) != null; ) {
                line = line.trim();
                if (line.equals("stop") || line.equals("/stop")) running = false;
                else if (!line.isEmpty()) {
                    String replies = host.command(line);
                    // On a client run the replies reach the local player's chat, which the client prints.
                    if (!replies.isEmpty() && host.client == null) System.out.println(replies);
                }
            }
            if (!running) break;
            host.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            // When a tick runs late, the schedule restarts from now, so the lost time is dropped
            // instead of being made up by back-to-back ticks as Minecraft's server loop does for
            // short lags.
            if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            else next = System.nanoTime();
        }
        System.out.println("Stopping the server");
        host.stop();
        System.out.println("Saved " + world + " after " + host.server.getTickCount() + " ticks");
    }
}
