/*
 * Builds the rows of text the server sends for a vent's oxygen report, each row being a label, a
 * value and a colour. It first rescans the clicked vent and, for a sealed non-leader vent, reports
 * on the room's leader instead. Sections are added in a fixed order and stop early on a leak, an
 * oversized room, an unsealed room or a disabled oxygen mode. Otherwise the report gathers supply
 * figures from the room's stores, computes balance, run time and growth limits, and ends with a
 * to-do list. Small helpers build translation keys, headings, rows and number and time strings.
 */
package com.renvivan.oxygen;

import com.renvivan.LBMConfig;
import com.renvivan.network.OxygenReportPayload;
import com.renvivan.registry.ModGameRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Server-side rows of the oxygen report for a vent's room.
 */
public final class OxygenReport {
    /**
     * Row colours: HEAD is used for section headings, and GOOD, BAD and WARN mark whether a figure
     * is acceptable.
     */
    private static final int HEAD = 0x1A3A6E;
    private static final int TEXT = 0x404040;
    private static final int GOOD = 0x2E7D32;
    private static final int BAD = 0xC62828;
    private static final int WARN = 0xB26A00;

    private OxygenReport() {
    }

    /** Builds the rows for the vent that was clicked (or its room's leader). */
    public static List<OxygenReportPayload.Line> build(OxygenVentBlockEntity clicked) {
        List<OxygenReportPayload.Line> out = new ArrayList<>();
        Level level = clicked.getLevel();
        if (level == null) {
            return out;
        }
        //Fresh scan before reporting
        clicked.scan();
        OxygenVentBlockEntity vent = clicked;
        // Figures are taken from the leader. If the leader's position holds no vent block entity,
        // the report stays on the clicked vent without an assisting row.
        if (clicked.sealed() && !clicked.isLeader()) {
            BlockPos lead = clicked.leaderPos();
            if (level.getBlockEntity(lead) instanceof OxygenVentBlockEntity l) {
                out.add(row(t("assisting", lead.getX(), lead.getY(), lead.getZ()), Component.empty(), TEXT));
                vent = l;
                vent.scan();
            }
        }
        boolean oxygenMode = ModGameRules.oxygenMode(level);
        boolean realistic = vent.realisticMode();
        int perVent = LBMConfig.VENT_MAX_VOLUME.get();
        int maxVents = LBMConfig.MAX_VENTS_PER_ROOM.get();
        int maxVolume = vent.volumeLimit();
        int volume = vent.volume();
        int ventsInRoom = vent.ventsInRoom();
        out.add(heading("room"));
        // A leak is checked first, and the leak report shows only the leak position, because size
        // and supply figures are left out for a leaking room.
        if (vent.leakPos() != null) {
            BlockPos leak = vent.leakPos();
            out.add(row(t("status"), t("status.leak"), BAD));
            out.add(row(t("fix.leak", leak.getX(), leak.getY(), leak.getZ()), Component.empty(), BAD));
            return out;
        }
        if (vent.tooLarge()) {
            out.add(row(t("vents"), Component.literal(String.valueOf(ventsInRoom)), TEXT));
            if (vent.sizeUnknown()) {
                out.add(row(t("status"), t("status.too_large_unknown", perVent * maxVents), BAD));
                out.add(row(t("fix.too_large_cap", perVent * maxVents, maxVents), Component.empty(), BAD));
            } else {
                // For example, with a volume of 2500, perVent 1000 and 2 vents, ceil(2.5) gives 3
                // vents needed, so 1 more is required. The simple fix is shown only if that stays
                // within maxVents; otherwise the capped-size message is shown.
                int need = (int) Math.ceil(volume / (double) perVent) - ventsInRoom;
                out.add(row(t("status"), t("status.too_large", volume, maxVolume), BAD));
                out.add(row(need > 0 && ventsInRoom + need <= maxVents
                        ? t("fix.too_large", need, perVent)
                        : t("fix.too_large_cap", perVent * maxVents, maxVents), Component.empty(), BAD));
            }
            return out;
        }
        if (!vent.sealed()) {
            //Not sealed: only the status is shown
            out.add(row(t("status"), t("status.blocked"), BAD));
            return out;
        }
        // A room counts as safe only when it is pressurised and not switched off; switched off
        // takes precedence in both the text and the colour.
        boolean safe = vent.isPressurized() && !vent.switchedOff();
        out.add(row(t("status"),
                vent.switchedOff() ? t("status.switched_off") : safe ? t("status.breathable") : t("status.not_breathable"),
                vent.switchedOff() ? WARN : safe ? GOOD : BAD));
        out.add(row(t("size"), t("size.value", volume, maxVolume), TEXT));
        out.add(row(t("size.how"), t("size.formula", ventsInRoom, perVent), 0x707070));
        out.add(row(t("vents"), Component.literal(String.valueOf(ventsInRoom)), TEXT));
        if (!oxygenMode) {
            out.add(row(t("no_oxygen_mode"), Component.empty(), WARN));
            return out;
        }
        double upkeep = vent.upkeepPerSecond();
        // Upkeep per block comes from the realistic setting or, in the simple mode, from the
        // per-100-blocks setting divided by 100.
        double perBlock = realistic ? LBMConfig.REALISTIC_PER_BLOCK.get() : LBMConfig.VENT_OXYGEN_PER_100_BLOCKS.get() / 100D;
        double make = 0D;
        int generators = 0;
        int emptyGenerators = 0;
        int tanks = 0;
        long stored = 0L;
        long biomass = 0L;
        // potentialRate is summed for every generator, fuelled or not, while empty ones are also
        // counted separately. Stored oxygen is summed over every OxygenStore, generators included.
        for (BlockPos s : vent.stores()) {
            BlockEntity be = level.getBlockEntity(s);
            if (be instanceof OxygenGeneratorBlockEntity g) {
                generators++;
                if (!g.hasFuel()) {
                    emptyGenerators++;
                }
                make += g.potentialRate();
                biomass += g.biomassOxygen();
            } else if (be instanceof OxygenStorageTankBlockEntity) {
                tanks++;
            }
            if (be instanceof OxygenStore st) {
                stored += st.oxygen();
            }
        }
        out.add(heading("oxygen"));
        out.add(row(t("uses"), t("per_second", f(upkeep)), TEXT));
        out.add(row(t("uses.how"), t("uses.formula", volume, f3(perBlock)), 0x707070));
        out.add(row(t("makes"), t("makes.value", f(make), generators), make >= upkeep ? GOOD : BAD));
        if (emptyGenerators > 0) {
            out.add(row(t("makes.empty"), Component.literal(String.valueOf(emptyGenerators)), BAD));
        }
        double net = make - upkeep;
        out.add(row(t("balance"), t("per_second", (net >= 0 ? "+" : "") + f(net)), net >= 0 ? GOOD : BAD));
        out.add(row(t("stored"), t("stored.value", stored, tanks, biomass), TEXT));
        // Skipped at zero upkeep to avoid dividing by zero. A run time under 600 seconds is shown
        // as a warning.
        if (upkeep > 0D) {
            out.add(row(t("lasts"), Component.literal(time((stored + biomass) / upkeep)),
                    (stored + biomass) / upkeep < 600D ? WARN : TEXT));
        }
        double ventOut = LBMConfig.REALISTIC_VENT_OUTPUT.get();
        double genBase = LBMConfig.REALISTIC_GENERATOR_OUTPUT.get();
        int vents = vent.ventCount();
        if (realistic) {
            double target = vent.fillTargetAmount();
            out.add(row(t("pressure"),
                    t("pressure.value", Math.round(vent.pressure() * 100D),
                            Math.round(LBMConfig.REALISTIC_BREATHABLE_PRESSURE.get() * 100D)),
                    vent.isPressurized() ? GOOD : WARN));
            // Net fill rate is the last delivered amount minus upkeep. The time-to-full row
            // appears only when more than half a unit is missing, and a rate of 0.01 or less reads
            // as never.
            double filling = vent.lastDelivered() - upkeep;
            if (target - vent.fill() > 0.5D && !vent.switchedOff()) {
                out.add(row(t("full_in"), filling > 0.01D
                        ? Component.literal(time((target - vent.fill()) / filling))
                        : t("full_in.never"), filling > 0.01D ? TEXT : BAD));
            }
            out.add(row(t("vent_output"), t("vent_output.value", vents, f(ventOut), f(vents * ventOut)),
                    vents * ventOut >= upkeep ? GOOD : BAD));
        }
        out.add(heading("grow"));
        //The smallest of the limits is how much the room can still grow
        int byVolume = maxVolume - volume;
        int grow = byVolume;
        out.add(row(t("grow.volume"), t("blocks", byVolume), TEXT));
        if (ventsInRoom < maxVents) {
            out.add(row(t("grow.per_vent", perVent), Component.empty(), 0x707070));
        }
        if (realistic) {
            // For example, if 2 vents at 0.5 each deliver 1.0 and perBlock is 0.002, vents can
            // hold 500 blocks. With a volume of 600 this gives -100, so grow turns negative and
            // the total row reports 100 over.
            int byVents = (int) Math.floor(vents * ventOut / perBlock) - volume;
            int byGenerators = (int) Math.floor(make / perBlock) - volume;
            out.add(row(t("grow.vents"), t("blocks", byVents), byVents >= 0 ? TEXT : BAD));
            out.add(row(t("grow.generators"), t("blocks", byGenerators), byGenerators >= 0 ? TEXT : BAD));
            grow = Math.min(grow, Math.min(byVents, byGenerators));
        } else if (make > 0D) {
            int byGenerators = (int) Math.floor(make / perBlock) - volume;
            out.add(row(t("grow.generators"), t("blocks", byGenerators), byGenerators >= 0 ? TEXT : BAD));
            grow = Math.min(grow, byGenerators);
        }
        out.add(row(t("grow.total"), grow >= 0 ? t("blocks", grow) : t("grow.over", -grow), grow >= 0 ? GOOD : BAD));
        out.add(heading("todo"));
        boolean anything = false;
        if (realistic) {
            //Vents needed to cover the upkeep, minus those already present
            int ventsShort = Math.max(0, (int) Math.ceil(upkeep / ventOut - 1e-9) - vents);
            if (ventsShort > 0) {
                out.add(row(t("todo.vents", ventsShort), Component.empty(), BAD));
                anything = true;
            }
        }
        // Only the first matching problem is listed: no supply at all, then all generators empty
        // with less than 600 seconds of stored upkeep, then output below upkeep.
        if (generators == 0 && tanks == 0) {
            out.add(row(t("todo.no_supply"), Component.empty(), BAD));
            anything = true;
        } else if (generators > 0 && emptyGenerators == generators && stored < upkeep * 600D) {
            out.add(row(t("todo.biomass"), Component.empty(), BAD));
            anything = true;
        } else if (make < upkeep) {
            double missing = upkeep - make;
            if (realistic) {
                int moreGens = (int) Math.ceil(missing / genBase - 1e-9);
                int upgrades = upgradesNeeded(level, vent, upkeep - make);
                out.add(row(upgrades > 0
                        ? t("todo.generators_or_upgrades", moreGens, upgrades)
                        : t("todo.generators", moreGens), Component.empty(), BAD));
            } else {
                // The shortfall is divided by the average output of fuelled generators. For
                // example, 6 made by 3 fuelled generators with 5 missing gives ceil(5/2) = 3. With
                // no fuelled generator, 1 is suggested.
                double avg = generators - emptyGenerators > 0 ? make / (generators - emptyGenerators) : 0D;
                int moreGens = avg > 0D ? (int) Math.ceil(missing / avg - 1e-9) : 1;
                out.add(row(t("todo.generators", moreGens), Component.empty(), BAD));
            }
            anything = true;
        }
        if (!anything) {
            out.add(row(t("todo.none"), Component.empty(), GOOD));
        }
        return out;
    }

    /**
     * Speed upgrades the room's fuelled generators need to cover {@code missing},
     * each step upgrading the generator with the best additional output.
     */
    private static int upgradesNeeded(Level level, OxygenVentBlockEntity vent, double missing) {
        // Each fuelled generator's upgrade level is held in a one-element array, so raising
        // best[0] updates the list entry in place.
        List<int[]> gens = new ArrayList<>();
        for (BlockPos s : vent.stores()) {
            if (level.getBlockEntity(s) instanceof OxygenGeneratorBlockEntity g && g.hasFuel()) {
                gens.add(new int[]{Math.min(g.speedUpgrades(), OxygenGeneratorBlockEntity.maxUpgrades())});
            }
        }
        int max = OxygenGeneratorBlockEntity.maxUpgrades();
        int count = 0;
        // Greedy loop: each pass spends one upgrade on the generator whose next level adds the
        // most output, until the shortfall is covered.
        while (missing > 1e-9) {
            int[] best = null;
            double bestGain = 0D;
            for (int[] g : gens) {
                if (g[0] >= max) {
                    continue;
                }
                double gain = OxygenGeneratorBlockEntity.rateAt(g[0] + 1) - OxygenGeneratorBlockEntity.rateAt(g[0]);
                if (gain > bestGain) {
                    bestGain = gain;
                    best = g;
                }
            }
            if (best == null) {
                return 0; //Even with everything upgraded it is not enough
            }
            best[0]++;
            missing -= bestGain;
            count++;
        }
        return count;
    }

    /**
     * All report keys share the report.renvivan.oxygen prefix.
     */
    private static Component t(String key, Object... args) {
        return Component.translatable("report.renvivan.oxygen." + key, args);
    }

    private static OxygenReportPayload.Line heading(String key) {
        return new OxygenReportPayload.Line(t("head." + key), Component.empty(), HEAD);
    }

    private static OxygenReportPayload.Line row(Component label, Component value, int color) {
        return new OxygenReportPayload.Line(label, value, color);
    }

    private static String f(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String f3(double v) {
        // Three decimals with trailing zeros and then a bare dot removed, so 0.050 becomes "0.05"
        // and 2.000 becomes "2".
        return String.format(Locale.ROOT, "%.3f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Anything above 356 400 seconds (99 hours) is capped as "> 99 h". For example, 3725 seconds
     * gives "1 h 2 min" and 125 seconds gives "2 min 5 s".
     */
    static String time(double seconds) {
        if (seconds > 356_400D) {
            return "> 99 h";
        }
        // Negative or tiny times round and clamp to "0 s".
        long s = Math.max(0L, Math.round(seconds));
        if (s >= 3600) {
            return (s / 3600) + " h " + ((s % 3600) / 60) + " min";
        }
        if (s >= 60) {
            return (s / 60) + " min " + (s % 60) + " s";
        }
        return s + " s";
    }
}
