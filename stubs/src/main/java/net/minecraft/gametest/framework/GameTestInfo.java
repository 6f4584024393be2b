// Stand-in for net.minecraft.gametest.framework.GameTestInfo (Minecraft): one running game test: its place, tick count, scheduled work, sequences and outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import org.jetbrains.annotations.Nullable;

public class GameTestInfo {
    private final String testName;
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private long tick;
    private boolean done;
    @Nullable private Throwable error;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> eachTick = new ArrayList<>();
    final List<GameTestSequence> sequences = new ArrayList<>();

    private record Scheduled(long tick, Runnable action) {}

    /** origin is the world position of the template's relative (0, 0, 0). */
    public GameTestInfo(String testName, ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.testName = testName;
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = timeoutTicks;
    }

    public String getTestName() { return testName; }

    public ServerLevel getLevel() { return level; }

    public BlockPos getOrigin() { return origin; }

    public long getTick() { return tick; }

    public boolean isDone() { return done; }

    @Nullable public Throwable getError() { return error; }

    void runAtTickTime(long at, Runnable action) { scheduled.add(new Scheduled(at, action)); }

    void onEachTick(Runnable action) { eachTick.add(action); }

    public void succeed() {
        if (!done) done = true;
    }

    public void fail(Throwable t) {
        if (done) return;
        done = true;
        error = t;
    }

    /** One game tick of the test (the runner calls it after the level ticked): scheduled work, per-tick work, sequences, then the timeout. */
    public void tick() {
        if (done) return;
        // The count goes up once per call, whereas Minecraft works it out from the level's game
        // time since the test started.
        tick++;
        try {
            for (Scheduled s : new ArrayList<>(scheduled)) {
                if (s.tick() != tick) continue;
                scheduled.remove(s);
                s.action().run();
                if (done) return;
            }
            for (Runnable r : new ArrayList<>(eachTick)) {
                r.run();
                if (done) return;
            }
            for (GameTestSequence s : new ArrayList<>(sequences)) {
                s.tickAndContinue(tick);
                if (done) return;
            }
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        if (tick >= timeoutTicks) {
            Throwable last = sequences.stream().map(GameTestSequence::lastError).filter(e -> e != null).findFirst().orElse(null);
            // When no sequence holds an error, Minecraft fails the test with a
            // GameTestTimeoutException carrying this message, not a GameTestAssertException.
            fail(last != null ? last : new GameTestAssertException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
        }
    }
}
