// Stand-in for net.minecraft.gametest.framework.GameTestAssertException (Minecraft): a failed game test assertion.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
