// Stand-in for net.neoforged.neoforge.energy.IEnergyStorage (NeoForge): a store of energy units that accepts inserts.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Returns how much was (or would be, when simulating) accepted. */
    int receiveEnergy(int toReceive, boolean simulate);

    int getEnergyStored();
}
