package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.GameTestServer;

/** Runs every game test of the mod on the stand-in host's game test server. */
class GameTestsTest {
    @Test
    void allGameTestsPass(@TempDir Path world) throws Exception {
        assertEquals(0, GameTestServer.run(world), "game tests failed (see the lines above)");
    }
}
