/*
 * Sends mob drops into a machine while that machine runs an action: run sets a static collector
 * around the action. While that collector is set, tryCapture takes a LivingDropsEvent for a kill
 * by a FakePlayer, stores copies of the drops in the machine and cancels the event.
 */
package com.renvivan.machine;

import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 機械が FakePlayer で倒したエンティティのドロップを、その機械に取り込む。
 * run の実行中だけ有効。
 */
public final class DropCapture {

    @Nullable
    private static MachineBlockEntity collector;

    private DropCapture() {
    }

    public static void run(MachineBlockEntity machine, Runnable action) {
        // Restores the previous collector in finally, so nested runs put back the outer machine
        // even if the action throws.
        MachineBlockEntity prev = collector;
        collector = machine;
        try {
            action.run();
        } finally {
            collector = prev;
        }
    }

    /** FakePlayer が倒した場合はドロップを取り込み、イベントをキャンセルする。 */
    public static boolean tryCapture(LivingDropsEvent event) {
        if (collector == null) {
            return false;
        }
        if (event.getSource().getEntity() instanceof FakePlayer) {
            for (ItemEntity drop : event.getDrops()) {
                collector.store(drop.getItem().copy());
            }
            event.setCanceled(true);
            return true;
        }
        return false;
    }
}
