// Stand-in for net.minecraft.gametest.framework.GameTest (Minecraft): marks a static game test method taking a GameTestHelper.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    String template() default "";

    String batch() default "defaultBatch";

    int timeoutTicks() default 100;

    /** When false the test area gets a barrier roof. */
    boolean skyAccess() default false;
}
