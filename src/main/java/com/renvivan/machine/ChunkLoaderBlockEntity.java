/*
 * Force-loads a square of chunks around the block with NeoForge tickets, sized by a radius clamped
 * to the highest SIZE upgrade tier and a config cap. alwaysTick calls sync every 20 ticks. sync
 * decides the wanted radius from the running state, the config and the per-owner limit, then swaps
 * old tickets for new ones and records the loader in a server-wide SavedData ledger keyed by
 * dimension and position. Radius, upgrade and running changes set syncTimer to 20 so the next tick
 * syncs at once. The ticket validator and releaseAll drop tickets and ledger entries, and a
 * preview action outlines the area with particles for one player.
 */
package com.renvivan.machine;

import com.renvivan.LBMConfig;
import com.renvivan.RenviVan;
import com.renvivan.item.UpgradeItem;
import com.renvivan.registry.ModBlockEntities;
import com.renvivan.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.common.world.chunk.TicketHelper;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 周囲のチャンクを強制ロードする機械。
 * 半径は SIZE アップグレードのティアとコンフィグの上限のうち小さい方まで設定できる。
 * 影響範囲は粒子の枠でプレビューできる。
 */
public class ChunkLoaderBlockEntity extends MachineBlockEntity {

    /** チャンク強制ロード用のチケットコントローラ。 */
    public static final TicketController TICKETS = new TicketController(
            RenviVan.id("chunk_loader"), ChunkLoaderBlockEntity::validate);

    /**
     * One draw every 10 ticks gives 20 outlines per preview.
     */
    private static final int PREVIEW_TICKS = 200;

    /** アイテムは出力しない。 */
    @Override
    public boolean hasOutputs() {
        return false;
    }

    /**
     * Radius in chunks as set; 0 loads only the loader's own chunk.
     */
    private int radius;
    /** ワールド上で実際に張っているチケットの半径（-1 = なし）。 */
    private int forcedRadius = -1;
    /**
     * When true, sync reapplies tickets even if the wanted radius equals forcedRadius; loading
     * sets it.
     */
    private boolean resync = true;
    /**
     * Ticks since the last sync; setting it to 20 makes the next alwaysTick sync.
     */
    private int syncTimer;
    /**
     * Remaining preview ticks; 0 means no preview.
     */
    private int previewTicks;
    @Nullable
    private UUID previewPlayer;

    public ChunkLoaderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CHUNK_LOADER.get(), pos, state, 0, 3);
        // Exposes the radius as a numeric setting from 0 to maxRadius; the setter stores the value
        // and forces a sync.
        addNumber("radius", 0, this::maxRadius, () -> radius, v -> {
            radius = v;
            setChanged();
            syncTimer = 20;
        });
        addAction("preview_area", this::startPreview);
    }

    @Override
    public boolean isValidUpgrade(ItemStack stack) {
        // Only SIZE upgrades are accepted.
        return UpgradeItem.is(stack, UpgradeItem.Kind.SIZE);
    }

    private int sizeTier() {
        // Takes the highest SIZE tier in any slot, not a sum; with none installed it is 0.
        int tier = 0;
        for (int i = 0; i < upgrades.getSlots(); i++) {
            if (upgrades.getStackInSlot(i).getItem() instanceof UpgradeItem u
                    && u.kind() == UpgradeItem.Kind.SIZE) {
                tier = Math.max(tier, u.tier());
            }
        }
        return tier;
    }

    /** アップグレードティアとコンフィグの上限のうち小さい方。 */
    public int maxRadius() {
        // Example: tier 2 with a cap of 3 gives 2.
        return Math.min(sizeTier(), LBMConfig.get(LBMConfig.CHUNK_LOADER_MAX_RADIUS, 3));
    }

    public int radius() {
        return radius;
    }

    public void setRadius(int r) {
        // Clamps to the range from 0 to maxRadius. Example: 5 with a max of 2 stores 2, and -1
        // stores 0.
        radius = Math.max(0, Math.min(r, maxRadius()));
        setChanged();
        syncTimer = 20;
    }

    public int forcedRadius() {
        return forcedRadius;
    }

    /** 入れ替え／取り外しでティアが変わったら半径をクランプして張り直す。 */
    @Override
    protected void onUpgradesChanged() {
        // Only lowers the radius; a higher tier leaves the chosen value unchanged.
        radius = Math.min(radius, maxRadius());
        syncTimer = 20;
    }

    /** 稼働を切り替えたら次の tick で同期する。 */
    @Override
    public void setRunning(boolean value) {
        super.setRunning(value);
        syncTimer = 20;
    }

    @Override
    protected int work(ServerLevel level) {
        return 20;
    }

    /** 20 tick ごとにチケットを同期し、プレビュー中は 10 tick ごとに枠を描く。 */
    @Override
    protected void alwaysTick(ServerLevel level) {
        // Runs every tick whether or not the machine works, so tickets are removed soon after
        // running is turned off.
        if (++syncTimer >= 20) {
            syncTimer = 0;
            sync(level);
        }
        // Post-decrement: it draws at 200, 190, …, 10 and stops at 0.
        if (previewTicks > 0 && previewTicks-- % 10 == 0) {
            drawPreview(level);
        }
    }

    private void sync(ServerLevel level) {
        // -1 means no tickets: stopped, disabled by config or over the owner's limit.
        int want = -1;
        if (isRunning()) {
            if (!LBMConfig.CHUNK_LOADERS_ENABLED.get()) {
                setStatus("chunks.disabled");
            } else if (forcedRadius < 0 && overLimit(level.getServer())) {
                setStatus("chunks.limit", LBMConfig.CHUNK_LOADER_MAX_PER_PLAYER.get());
            } else {
                // Clamped again because the radius may exceed a max that has dropped since.
                want = Math.min(radius, maxRadius());
                // Example: want 2 gives side 5, reported as 25 chunks in a 5 by 5 square.
                int side = 2 * want + 1;
                setStatus("chunks.loading", side * side, side, side);
            }
        }
        if (want == forcedRadius && !resync) {
            return;
        }
        resync = false;
        // The whole old square is removed before the new one is added, so shrinking from 3 to 1
        // frees the outer rings.
        if (forcedRadius >= 0) {
            setTickets(level, forcedRadius, false);
        }
        forcedRadius = want;
        if (want >= 0) {
            setTickets(level, want, true);
        }
        // 持ち主ごとの上限を数えるため、サーバー全体で共通の台帳にも記録する。
        ChunkLoaderData data = ChunkLoaderData.get(level.getServer());
        // The ledger lists only loaders that hold tickets, which is what countFor counts.
        if (want >= 0) {
            data.put(key(level, worldPosition), owner);
        } else {
            data.remove(key(level, worldPosition));
        }
        // Saves forcedRadius so the tickets can still be removed after a reload.
        setChanged();
    }

    /** 持ち主が設定上限ぶん保持中なら true。 */
    private boolean overLimit(MinecraftServer server) {
        int max = LBMConfig.CHUNK_LOADER_MAX_PER_PLAYER.get();
        // A limit of 0 or less turns the check off, and ownerless loaders are never limited.
        if (max <= 0 || owner == null) {
            return false;
        }
        return ChunkLoaderData.get(server).countFor(owner) >= max;
    }

    private void setTickets(ServerLevel level, int r, boolean add) {
        ChunkPos c = new ChunkPos(worldPosition);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Tickets are keyed by this block's position, and the last argument asks for the
                // chunks to tick as well as load.
                TICKETS.forceChunk(level, worldPosition, c.x + dx, c.z + dz, add, true);
            }
        }
    }

    /** 張っているチケットと台帳の記録をすべて外す。 */
    public void releaseAll(ServerLevel level) {
        if (forcedRadius >= 0) {
            setTickets(level, forcedRadius, false);
        }
        forcedRadius = -1;
        ChunkLoaderData.get(level.getServer()).remove(key(level, worldPosition));
    }

    /** チケット検証: チャンクローダーが無くなった位置のチケットを外す。 */
    private static void validate(ServerLevel level, TicketHelper helper) {
        // Copies the keys because removeAllTickets changes the map being iterated.
        for (BlockPos pos : new ArrayList<>(helper.getBlockTickets().keySet())) {
            if (!level.getBlockState(pos).is(ModBlocks.CHUNK_LOADER.get())) {
                helper.removeAllTickets(pos);
                ChunkLoaderData.get(level.getServer()).remove(key(level, pos));
            }
        }
    }

    private static String key(ServerLevel level, BlockPos pos) {
        // Joins the dimension id and the packed position, so equal positions in different
        // dimensions get different keys.
        return level.dimension().location() + "|" + pos.asLong();
    }

    private void startPreview(ServerPlayer player) {
        // A new preview restarts the timer and replaces the previous viewer.
        previewTicks = PREVIEW_TICKS;
        previewPlayer = player.getUUID();
        player.displayClientMessage(
                Component.translatable("message.renvivan.preview_chunks"), true);
    }

    private void drawPreview(ServerLevel level) {
        // The preview ends when the player is offline or in another dimension.
        ServerPlayer p = previewPlayer == null ? null
                : level.getServer().getPlayerList().getPlayer(previewPlayer);
        if (p == null || p.level() != level) {
            previewTicks = 0;
            return;
        }
        ChunkPos c = new ChunkPos(worldPosition);
        // Uses the same clamp as sync, so the outline matches the loaded area while running.
        int r = Math.min(radius, maxRadius());
        // The box covers whole chunks, from the first block of chunk c.x-r to the last block (+15)
        // of chunk c.x+r, and from one block below to four above the loader. Example: chunk 0 with
        // r 1 gives x from -16 to 31.
        BlockPos a = new BlockPos((c.x - r) * 16, worldPosition.getY() - 1, (c.z - r) * 16);
        BlockPos b = new BlockPos((c.x + r) * 16 + 15,
                worldPosition.getY() + 4, (c.z + r) * 16 + 15);
        MachineHelper.outline(level, p, new DustParticleOptions(new Vector3f(0.6f, 0.3f, 0.9f), 1.5f), a, b);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("radius", radius);
        tag.putInt("forcedRadius", forcedRadius);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        radius = tag.getInt("radius");
        // A tag without the key is treated as holding no tickets.
        forcedRadius = tag.contains("forcedRadius") ? tag.getInt("forcedRadius") : -1;
        // Makes the first sync after loading reapply tickets even though the radii match.
        resync = true;
    }

    /**
     * 稼働中のチャンクローダーと持ち主をサーバー全体で記録する台帳。
     */
    public static final class ChunkLoaderData extends SavedData {
        public static final String NAME = "renvivan_chunk_loaders";
        public static final SavedData.Factory<ChunkLoaderData> FACTORY =
                new SavedData.Factory<>(ChunkLoaderData::new, ChunkLoaderData::load);

        /** key → owner（owner は null の場合あり）。 */
        private final Map<String, UUID> active = new HashMap<>();

        public static ChunkLoaderData get(MinecraftServer server) {
            // Always kept in the overworld's data storage, so there is one ledger for all
            // dimensions.
            return server.overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
        }

        public static ChunkLoaderData load(CompoundTag tag, HolderLookup.Provider provider) {
            ChunkLoaderData d = new ChunkLoaderData();
            CompoundTag list = tag.getCompound("active");
            for (String k : list.getAllKeys()) {
                CompoundTag e = list.getCompound(k);
                // An entry without a UUID loads as a null owner.
                d.active.put(k, e.hasUUID("owner") ? e.getUUID("owner") : null);
            }
            return d;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            CompoundTag list = new CompoundTag();
            active.forEach((k, owner) -> {
                CompoundTag e = new CompoundTag();
                // A null owner is saved as an empty compound so the key still survives.
                if (owner != null) {
                    e.putUUID("owner", owner);
                }
                list.put(k, e);
            });
            tag.put("active", list);
            return tag;
        }

        void put(String key, @Nullable UUID owner) {
            // containsKey tells a stored null owner from a missing key; setDirty is skipped when
            // nothing changes.
            if (active.containsKey(key) && Objects.equals(active.get(key), owner)) {
                return;
            }
            active.put(key, owner);
            setDirty();
        }

        void remove(String key) {
            // Marks the data dirty only when an entry was really removed.
            if (active.containsKey(key)) {
                active.remove(key);
                setDirty();
            }
        }

        /** 持ち主の保持数（上限チェック用）。 */
        public int countFor(UUID owner) {
            int n = 0;
            for (UUID o : active.values()) {
                // Calling equals on owner means null entries never match; owner itself must not be
                // null.
                if (owner.equals(o)) {
                    n++;
                }
            }
            return n;
        }

    }
}
