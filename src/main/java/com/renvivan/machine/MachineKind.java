/*
 * Lists each kind of machine and makes its matching block entity for a position and block state.
 */
package com.renvivan.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public enum MachineKind {
	LUMBER,
	MINER,
	HARVESTER,
	RANCHER,
	SENTRY,
	CHUNK_LOADER;

	public BlockEntity create(
			BlockPos pos, BlockState state) {
		// The switch expression has no default, so a new constant will not compile until it gets a
		// case.
		return switch (this) {
			case LUMBER -> new LumberMachineBlockEntity(pos, state);
			case MINER -> new MinerBlockEntity(pos, state);
			case HARVESTER -> new HarvesterBlockEntity(pos, state);
			case RANCHER -> new RancherBlockEntity(pos, state);
			case SENTRY -> new SentryBlockEntity(pos, state);
			case CHUNK_LOADER -> new ChunkLoaderBlockEntity(pos, state);
		};
	}
}
