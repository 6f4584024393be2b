// Stand-in for net.neoforged.neoforge.energy.EnergyStorage (NeoForge): a bounded energy buffer with per-call transfer limits.
package net.neoforged.neoforge.energy;

public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected int capacity;
    protected int maxReceive;

    /**
     * maxExtract is ignored here; NeoForge keeps it as the per-call limit for extractEnergy.
     */
    public EnergyStorage(int capacity, int maxReceive, int maxExtract) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int accepted = Math.max(0, Math.min(capacity - energy, Math.min(maxReceive, toReceive)));
        if (!simulate) energy += accepted;
        return accepted;
    }

    @Override
    public int getEnergyStored() { return energy; }
}
