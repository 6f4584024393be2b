// Stand-in for net.minecraft.gametest.framework.GameTestSequence (Minecraft): steps of a game test run one after another, waiting, retrying or idling in ticks.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongPredicate;
import org.jetbrains.annotations.Nullable;

public class GameTestSequence {
    private final GameTestInfo info;
    /** Each step gets the current tick and returns true when done; a GameTestAssertException means not yet. */
    private final List<LongPredicate> steps = new ArrayList<>();
    private long lastTick;
    @Nullable private GameTestAssertException lastError;

    GameTestSequence(GameTestInfo info) {
        this.info = info;
        this.lastTick = info.getTick();
    }

    /** Retries the check every tick until it passes. */
    public GameTestSequence thenWaitUntil(Runnable check) {
        steps.add(t -> {
            check.run();
            return true;
        });
        return this;
    }

    /** Runs once; a failed assertion fails the test. */
    public GameTestSequence thenExecute(Runnable action) {
        steps.add(t -> {
            runOrFail(action);
            return true;
        });
        return this;
    }

    /** Waits the given ticks after the previous step, then runs once. */
    public GameTestSequence thenExecuteAfter(int ticks, Runnable action) {
        steps.add(t -> {
            if (t < lastTick + ticks) return false;
            runOrFail(action);
            return true;
        });
        return this;
    }

    public GameTestSequence thenIdle(int ticks) { return thenExecuteAfter(ticks, () -> {}); }

    public void thenSucceed() {
        steps.add(t -> {
            info.succeed();
            return true;
        });
    }

    private void runOrFail(Runnable action) {
        try {
            action.run();
        } catch (GameTestAssertException e) {
            info.fail(e);
        }
    }

    @Nullable GameTestAssertException lastError() { return lastError; }

    /** Runs the steps that are ready this tick, stopping at the first that has to wait. */
    void tickAndContinue(long tick) {
        while (!steps.isEmpty() && !info.isDone()) {
            try {
                if (!steps.get(0).test(tick)) return;
            } catch (GameTestAssertException e) {
                lastError = e;
                return;
            }
            steps.remove(0);
            lastTick = tick;
            lastError = null;
        }
    }
}
