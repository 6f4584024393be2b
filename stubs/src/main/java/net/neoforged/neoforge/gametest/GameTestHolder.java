// Stand-in for net.neoforged.neoforge.gametest.GameTestHolder (NeoForge): marks a class of game tests and the namespace of their templates.
package net.neoforged.neoforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    /** The mod id the templates belong to. */
    String value();
}
