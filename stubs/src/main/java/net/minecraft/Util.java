// Stand-in for net.minecraft.Util (Minecraft): small general helpers.
package net.minecraft;

import java.util.function.Consumer;

public final class Util {
    private Util() {}

    /** Runs the initializer on the object and returns it. */
    public static <T> T make(T object, Consumer<? super T> init) {
        init.accept(object);
        return object;
    }
}
