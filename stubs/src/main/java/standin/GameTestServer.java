// Stand-in for the game test server (NeoForge/Minecraft game test runner): runs every game test of the loaded mods on a host.
package standin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

public final class GameTestServer {
    /** Spacing between test spots, and the world height of each template's floor (the flat world's grass is at -61). */
    private static final int SPACING = 32, FLOOR_Y = -60;

    private record Test(Method method, GameTest spec, String template) {}

    private GameTestServer() {}

    public static void main(String[] args) throws Exception {
        System.exit(run(Files.createTempDirectory("gametest-world")) == 0 ? 0 : 1);
    }

    /** Starts a server in worldDir, runs every game test of the mods on it and returns how many failed. */
    public static int run(Path worldDir) throws Exception {
        Host host = Host.start(worldDir, false);
        try {
            return run(host);
        } finally {
            host.stop();
        }
    }

    static int run(Host host) throws Exception {
        ServerLevel level = host.overworld();
        Map<String, List<Test>> batches = new TreeMap<>();
        List<Class<?>> holders = holders();
        for (Class<?> c : holders) {
            String ns = c.getAnnotation(GameTestHolder.class).value();
            for (Method m : c.getMethods()) {
                GameTest gt = m.getAnnotation(GameTest.class);
                if (gt == null) continue;
                PrefixGameTestTemplate prefix = m.isAnnotationPresent(PrefixGameTestTemplate.class)
                        ? m.getAnnotation(PrefixGameTestTemplate.class) : c.getAnnotation(PrefixGameTestTemplate.class);
                String name = prefix == null || prefix.value() ? c.getSimpleName().toLowerCase() + "." + gt.template() : gt.template();
                String template = name.contains(":") ? name : ns + ":" + name;
                batches.computeIfAbsent(gt.batch(), b -> new ArrayList<>()).add(new Test(m, gt, template));
            }
        }
        int passed = 0, failed = 0, row = 0;
        for (Map.Entry<String, List<Test>> batch : batches.entrySet()) {
            List<Test> tests = batch.getValue();
            tests.sort(Comparator.comparing(t -> t.method().getName()));
            hooks(holders, BeforeBatch.class, batch.getKey(), level);
            List<GameTestInfo> infos = new ArrayList<>();
            for (int i = 0; i < tests.size(); i++) {
                Test t = tests.get(i);
                // Of the @GameTest values only the template, batch, timeout and sky access are
                // read; rotation, setup ticks, the required flag and retry counts are ignored. The
                // test method is called right after its template is placed, and a failing optional
                // test counts as a failure here, unlike in Minecraft's runner.
                BlockPos origin = new BlockPos(i * SPACING, FLOOR_Y, row * SPACING);
                place(level, t.template(), origin, t.spec().skyAccess());
                GameTestInfo info = new GameTestInfo(t.method().getName(), level, origin, t.spec().timeoutTicks());
                infos.add(info);
                try {
                    t.method().invoke(null, new GameTestHelper(info));
                } catch (InvocationTargetException e) {
                    info.fail(e.getCause());
                }
            }
            while (infos.stream().anyMatch(i -> !i.isDone())) {
                host.tick(1);
                infos.forEach(GameTestInfo::tick);
            }
            hooks(holders, AfterBatch.class, batch.getKey(), level);
            for (GameTestInfo info : infos) {
                Throwable e = info.getError();
                if (e == null) passed++;
                else failed++;
                System.out.println((e == null ? "PASS " : "FAIL ") + info.getTestName() + (e == null ? "" : ": " + e));
                if (e != null && !(e instanceof GameTestAssertException)) e.printStackTrace(System.out);
            }
            row++;
        }
        System.out.println(passed + " passed, " + failed + " failed");
        return failed;
    }

    private static void hooks(List<Class<?>> holders, Class<? extends java.lang.annotation.Annotation> kind, String batch, ServerLevel level) throws Exception {
        for (Class<?> c : holders)
            for (Method m : c.getMethods()) {
                Object a = m.getAnnotation(kind);
                String b = a instanceof BeforeBatch bb ? bb.batch() : a instanceof AfterBatch ab ? ab.batch() : null;
                if (batch.equals(b)) m.invoke(null, level);
            }
    }

    /** The classes marked @GameTestHolder in each mod file (the class path root holding a META-INF/neoforge.mods.toml). */
    private static List<Class<?>> holders() throws Exception {
        List<Class<?>> out = new ArrayList<>();
        byte[] mark = ("L" + GameTestHolder.class.getName().replace('.', '/') + ";").getBytes();
        ClassLoader loader = GameTestServer.class.getClassLoader();
        for (URL url : java.util.Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            String s = url.toString();
            URI root = URI.create(s.substring(0, s.length() - "META-INF/neoforge.mods.toml".length()));
            Path dir = s.startsWith("jar:") ? FileSystems.newFileSystem(URI.create(s.substring(0, s.indexOf("!/"))), Map.of()).getPath("/") : Path.of(root);
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    if (!contains(Files.readAllBytes(p), mark)) continue;
                    String name = dir.relativize(p).toString().replace('\\', '/').replace('/', '.');
                    Class<?> c = Class.forName(name.substring(0, name.length() - 6), true, loader);
                    if (c.isAnnotationPresent(GameTestHolder.class) && Modifier.isPublic(c.getModifiers())) out.add(c);
                }
            }
        }
        out.sort(Comparator.comparing(Class::getName));
        return out;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Places data/<ns>/structure/<path>.nbt with its (0,0,0) at origin; without sky access a barrier roof goes over it. */
    private static void place(ServerLevel level, String template, BlockPos origin, boolean skyAccess) throws Exception {
        ResourceLocation id = ResourceLocation.parse(template);
        String file = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        CompoundTag nbt;
        try (InputStream in = GameTestServer.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("Missing test structure " + file);
            nbt = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        }
        List<BlockState> palette = new ArrayList<>();
        for (Tag t : nbt.getList("palette", Tag.TAG_COMPOUND)) palette.add(state((CompoundTag) t));
        // Only the palette and the block positions are used: each block's nbt entry and the
        // template's entities list are skipped, while Minecraft's structure placement also
        // restores block entity data and entities.
        for (Tag t : nbt.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) t;
            ListTag pos = b.getList("pos", Tag.TAG_INT);
            level.setBlock(origin.offset(i(pos, 0), i(pos, 1), i(pos, 2)), palette.get(b.getInt("state")), 3);
        }
        ListTag size = nbt.getList("size", Tag.TAG_INT);
        // Only a barrier roof is placed here; Minecraft's runner also rings the test area with
        // barrier walls and adds the ceiling when sky access is off.
        if (!skyAccess)
            for (int x = 0; x < i(size, 0); x++)
                for (int z = 0; z < i(size, 2); z++) level.setBlock(origin.offset(x, i(size, 1), z), Blocks.BARRIER.defaultBlockState(), 3);
    }

    private static int i(ListTag list, int index) { return ((NumericTag) list.get(index)).getAsInt(); }

    private static BlockState state(CompoundTag entry) {
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(entry.getString("Name"))).defaultBlockState();
        CompoundTag props = entry.getCompound("Properties");
        for (String key : props.getAllKeys()) state = with(state, state.getBlock().getStateDefinition().getProperty(key), props.getString(key));
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }
}
