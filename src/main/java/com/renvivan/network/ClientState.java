/*
 * Holds the client's copy of state pushed by the server in static fields: wallet values, oxygen
 * flags and the pet list. Each group is written by its own sync payload's handler and read by
 * client code.
 */
package com.renvivan.network;

import java.util.List;

/** Client-side cache refreshed by the sync payloads. */
public final class ClientState {

    private ClientState() {}

    public static long balance;
    public static long lifetime;
    public static String currency = "$";
    public static boolean balanceKnown;

    public static boolean oxygenMode;
    public static boolean pressurized;
    public static boolean breathable;
    public static int emergencySeconds;

    /**
     * Starts as an empty immutable list, so readers never see null before the first pet sync.
     */
    public static List<PetOxygenPayload.Pet> pets = List.of();

    /** Clears the cached state; the currency symbol is kept. */
    public static void reset() {
        lifetime = 0L;
        balance = 0L;
        breathable = false;
        pressurized = false;
        oxygenMode = false;
        balanceKnown = false;
        emergencySeconds = 0;
        pets = List.of();
    }
}
