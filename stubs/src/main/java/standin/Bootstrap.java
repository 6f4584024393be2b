// Stand-in for the game's bootstrap (host entry point): registers the vanilla content before any mod loads.
package standin;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantments;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    /** Initialises each vanilla content class once, in registration order; their static initialisers register the entries. */
    public static synchronized void init() {
        if (done) return;
        done = true;
        for (String name : new String[] {
                "net.minecraft.world.level.block.Blocks",
                "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType",
                "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.inventory.MenuType",
                "net.minecraft.core.component.DataComponents",
                "net.minecraft.sounds.SoundEvents",
                "net.minecraft.core.particles.ParticleTypes",
                "net.minecraft.world.entity.ai.attributes.Attributes",
                "net.minecraft.world.item.crafting.RecipeSerializer",
                "net.minecraft.world.item.crafting.RecipeType"}) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing vanilla content class " + name, e);
            }
        }
        Enchantments.bootstrap();
        DamageTypes.bootstrap();
    }
}
