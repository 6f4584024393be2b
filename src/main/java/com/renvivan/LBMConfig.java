/*
 * Defines the mod's whole server configuration as one NeoForge ModConfigSpec. A single shared
 * builder defines every option in order, and push and pop calls in static blocks group the options
 * into nested sections. The finished SPEC is built at the end. Each public static field is a
 * handle that other code reads, and get(IntValue, int) returns a fallback while SPEC is not loaded
 * yet. Java runs static field initializers and static blocks in textual order, so a field's
 * section depends only on where it sits between a push and its matching pop. Every push must be
 * popped before build.
 */
package com.renvivan;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class LBMConfig {
    /**
     * Read through PRICE_MODE. The saturation, recovery, floor and shared-market options further
     * down describe themselves as applying to DYNAMIC only.
     */
    public enum PriceMode { DYNAMIC, FLAT }

    /**
     * One builder is shared by every definition. Each define call files its key under whatever
     * section path is pushed at that moment, so the push and pop blocks below must stay balanced
     * and in this order.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    // ---- Rules ----
    static {
        // Opens the rules section. Every field up to the matching pop gets a key under it, for
        // example rules.creativeBypass.
        B.comment("What players are and are not allowed to do by hand.").push("rules");
    }
    public static final ModConfigSpec.BooleanValue CREATIVE_BYPASS = B
            .comment("Creative-mode players ignore all restrictions.")
            .define("creativeBypass", true);
    public static final ModConfigSpec.BooleanValue BLOCK_MANUAL_BREAKING = B
            .comment("Players cannot break blocks by hand. Use the Picker to pick up blocks you placed.",
                    "Blocks in tag renvivan:hand_breakable (cobwebs) can still be broken, but natural ones drop nothing.")
            .define("blockManualBreaking", true);
    public static final ModConfigSpec.BooleanValue BLOCK_PASSIVE_MOB_DAMAGE = B
            .comment("Players cannot hurt non-hostile mobs (animals, villagers...). See tag renvivan:player_attackable for exceptions.")
            .define("blockPassiveMobDamage", true);
    public static final ModConfigSpec.BooleanValue HOSTILE_DROPS_FROM_PLAYER_KILLS = B
            .comment("Hostile mobs killed by a player drop loot. Default false: defend yourself, but loot comes from machines.")
            .define("hostileDropsFromPlayerKills", false);
    /**
     * Has no description of its own and defaults to false, the same default as the drops flag
     * above it.
     */
    public static final ModConfigSpec.BooleanValue HOSTILE_XP_FROM_PLAYER_KILLS = B
            .define("hostileXpFromPlayerKills", false);
    public static final ModConfigSpec.BooleanValue BLOCK_ENVIRONMENTAL_ANIMAL_DROPS = B
            .comment("Animals killed by fire, lava, falling, drowning or player pets drop nothing (closes lava-trap loopholes).")
            .define("blockEnvironmentalAnimalDrops", true);
    public static final ModConfigSpec.BooleanValue ALLOW_FISHING = B
            .define("allowFishing", false);
    public static final ModConfigSpec.BooleanValue BLOCK_HAND_HARVEST = B
            .comment("Block right-click harvesting (sweet berries, glow berries...). See tag renvivan:no_hand_harvest.")
            .define("blockHandHarvest", true);
    public static final ModConfigSpec.BooleanValue BLOCK_HAND_SHEARING = B
            .comment("Players cannot shear sheep (or mooshrooms, snow golems...) by hand. A Rancher with shears does it.")
            .define("blockHandShearing", true);
    public static final ModConfigSpec.BooleanValue PICK_ONLY_OWN_BLOCKS = B
            .comment("The Picker only picks up blocks and machines you placed yourself, not other players'.",
                    "Blocks placed before 0.2.1 have no known owner and stay pickable by anyone.")
            .define("pickOnlyOwnBlocks", true);
    public static final ModConfigSpec.BooleanValue PICKER_HARVESTS_CROPS = B
            .comment("The Picker harvests fully grown crops you planted (normal drops) and replants them with one of the seeds.",
                    "Unripe crops are picked up as one seed. false = the Picker always picks crops up as a seed.")
            .define("pickerHarvestsCrops", true);
    public static final ModConfigSpec.BooleanValue BLOCK_CROP_TRAMPLING = B
            .define("blockCropTrampling", true);
    public static final ModConfigSpec.BooleanValue EXPLOSIONS_BREAK_NATURAL_BLOCKS = B
            .comment("If false, explosions only destroy player-placed blocks (no TNT mining).")
            .define("explosionsBreakNaturalBlocks", false);
    /**
     * The validator only checks that each entry is a String, so the 'modid:block' or 'modid:*'
     * format is not enforced by the spec. The supplier gives newly added elements an empty string.
     * The default wildcard covers every block in the renvivan namespace.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ALWAYS_PICKABLE = B
            .comment("Blocks the Picker can always pick up, even if not tracked as player-placed. Entries: 'modid:block' or 'modid:*'.",
                    "Machines from this mod are always pickable. Tag renvivan:always_pickable also works.")
            .defineListAllowEmpty("alwaysPickable", List.of("renvivan:*"), () -> "", o -> o instanceof String);
    /**
     * Entries are tag ids written without a leading '#', unlike the price and biomass lists. The
     * default holds seven family tags.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLOCK_FAMILY_TAGS = B
            .comment("Block tags whose members count as the same block for the Picker, so a block you placed that changes",
                    "by itself (dirt -> grass, concrete powder -> concrete) is still yours. Copper weathering/waxing is always handled.")
            .defineListAllowEmpty("blockFamilyTags", List.of(
                    "renvivan:families/dirt",
                    "renvivan:families/netherrack",
                    "renvivan:families/concrete",
                    "renvivan:families/mud",
                    "renvivan:families/anvil",
                    "renvivan:families/sponge",
                    "renvivan:families/cauldron"), () -> "", o -> o instanceof String);
    static {
        // Closes rules. If a pop were missing here, every later section would nest under rules and
        // change its key path.
        B.pop();
    }

    // ---- Crafting ----
    static {
        // The crafting section holds a single option.
        B.push("crafting");
    }
    public static final ModConfigSpec.BooleanValue ALLOW_MACHINE_CRAFTING = B
            .comment("Allow crafting machines from gathered materials. If false, machines can only be bought in the Shop.")
            .define("allowMachineCrafting", true);
    static {
        B.pop();
    }

    // ---- Starter kit ----
    static {
        // Sections keep reused key names apart. This section's enabled becomes
        // starter_kit.enabled, while the chunk loader section has its own chunk_loaders.enabled.
        B.push("starter_kit");
    }
    public static final ModConfigSpec.BooleanValue STARTER_KIT_ENABLED = B.define("enabled", true);
    /**
     * Each entry is an item id, a space and a count, so 'renvivan:conveyor 8' stands for
     * eight conveyors. Only the String type is checked here.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> STARTER_KIT_ITEMS = B
            .comment("Given once on first join. Format: 'item_id count'.")
            .defineListAllowEmpty("items", List.of(
                    "renvivan:lumber_machine 1",
                    "renvivan:market_depot 1",
                    "renvivan:conveyor 8",
                    "renvivan:shop_terminal 1",
                    "renvivan:picker 1",
                    "minecraft:bread 16",
                    "minecraft:oak_sapling 4",
                    "minecraft:chest 1"), () -> "", o -> o instanceof String);
    /**
     * Uses the same 'item_id count' format as items. A gamerule, not this config, decides whether
     * the list applies.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> STARTER_KIT_OXYGEN_ITEMS = B
            .comment("Extra items given once when Oxygen Mode (gamerule lbmOxygenMode) is on.")
            .defineListAllowEmpty("oxygenItems", List.of(
                    "renvivan:oxygen_mask 1",
                    "renvivan:oxygen_tank 1",
                    "renvivan:oxygen_generator 1",
                    "renvivan:oxygen_vent 1",
                    "renvivan:airlock_conveyor 2",
                    "minecraft:glass 64",
                    "minecraft:oak_door 1",
                    "minecraft:oak_sapling 16"), () -> "", o -> o instanceof String);
    /**
     * The allowed range is 0 to one billion and the default is 25.0, so a negative starting
     * balance is outside the range.
     */
    public static final ModConfigSpec.DoubleValue STARTING_BALANCE = B
            .defineInRange("startingBalance", 25.0, 0.0, 1_000_000_000.0);
    static {
        B.pop();
    }

    // ---- Economy ----
    static {
        B.comment("Economy. Base prices come from datapacks (data/<namespace>/lbm_prices/*.json).").push("economy");
    }
    public static final ModConfigSpec.EnumValue<PriceMode> PRICE_MODE = B
            .comment("DYNAMIC: sell prices drop the more an item is sold and recover over time. FLAT: prices never change.")
            .defineEnum("priceMode", PriceMode.DYNAMIC);
    /**
     * A plain String with no range or validator, defaulting to "$".
     */
    public static final ModConfigSpec.ConfigValue<String> CURRENCY_SYMBOL = B.define("currencySymbol", "$");
    /**
     * This is a straight multiplier in the range 0 to 1000. At 2.0, an item with a base price of
     * 2.5 sells for 5.0, and 0 makes every sell price zero.
     */
    public static final ModConfigSpec.DoubleValue SELL_PRICE_MULTIPLIER = B
            .comment("Multiplies every sell price.")
            .defineInRange("sellPriceMultiplier", 1.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue BUY_PRICE_MULTIPLIER = B
            .comment("Multiplies every shop price.")
            .defineInRange("buyPriceMultiplier", 1.0, 0.0, 1000.0);
    /**
     * The minimum is 1. With the default of 256, selling 256 units recently halves an item's
     * price.
     */
    public static final ModConfigSpec.DoubleValue SATURATION_SCALE = B
            .comment("DYNAMIC only: how many units sold (recently) halve an item's price.")
            .defineInRange("saturationScale", 256.0, 1.0, 1_000_000.0);
    /**
     * At the default 3 percent, a saturation of 100 recovers by about 3 in the first minute. A
     * value of 0 means saturation never recovers, and 100 lets all of it recover each minute.
     */
    public static final ModConfigSpec.DoubleValue RECOVERY_PERCENT_PER_MINUTE = B
            .comment("DYNAMIC only: percent of market saturation that recovers each minute.")
            .defineInRange("recoveryPercentPerMinute", 3.0, 0.0, 100.0);
    /**
     * The floor is a fraction of the base price. At 0.05, an item with a base price of 10 never
     * sells below 0.5, and 1.0 stops any drop below base.
     */
    public static final ModConfigSpec.DoubleValue MIN_PRICE_FACTOR = B
            .comment("DYNAMIC only: price never falls below this fraction of base price.")
            .defineInRange("minPriceFactor", 0.05, 0.0, 1.0);
    public static final ModConfigSpec.BooleanValue SHARED_MARKET = B
            .comment("DYNAMIC only: true = all players share one market (selling lowers prices for everyone). false = each player has their own.")
            .define("sharedMarket", true);
    public static final ModConfigSpec.BooleanValue UNLOCK_TIERS = B
            .comment("Shop items unlock as a player's lifetime earnings grow.")
            .define("unlockTiers", true);
    public static final ModConfigSpec.BooleanValue ALLOW_PLAYER_PAYMENTS = B
            .comment("Allow /lbm pay between players.")
            .define("allowPlayerPayments", true);
    public static final ModConfigSpec.BooleanValue STALL_TRADES_COUNT_AS_EARNINGS = B
            .comment("Money from Trade Stall trades counts toward lifetime earnings (shop unlocks).",
                    "Default false, so players can't unlock tiers by trading the same items back and forth.")
            .define("stallTradesCountAsEarnings", false);

    /**
     * Shared by ANNOUNCE_PURCHASES and ANNOUNCE_SALES. Declaring a type here does not touch the
     * builder, so it does not affect section layout.
     */
    public enum Announce { ALL, SELF, OFF }

    public static final ModConfigSpec.EnumValue<Announce> ANNOUNCE_PURCHASES = B
            .comment("Chat message when someone buys from the Shop. ALL = everyone sees it, SELF = only the buyer, OFF.")
            .defineEnum("announcePurchases", Announce.ALL);
    public static final ModConfigSpec.EnumValue<Announce> ANNOUNCE_SALES = B
            .comment("Chat message for sales. Depot sales are summarized (see saleSummarySeconds). ALL / SELF / OFF.")
            .defineEnum("announceSales", Announce.SELF);
    /**
     * The interval runs from 1 to 3600 seconds. The default of 30 allows at most two depot
     * summaries per minute.
     */
    public static final ModConfigSpec.IntValue SALE_SUMMARY_SECONDS = B
            .comment("Market Depot sales are collected and reported in chat at most this often.")
            .defineInRange("saleSummarySeconds", 30, 1, 3600);
    /**
     * A leading '#' marks a tag entry. For example, '#minecraft:logs=1.5' prices every log at 1.5,
     * and a value of 0 makes an item unsellable.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SELL_PRICE_OVERRIDES = B
            .comment("Override sell prices without a datapack. Format: 'minecraft:oak_log=2.5' or '#minecraft:logs=1.5'. 0 = cannot be sold.")
            .defineListAllowEmpty("sellPriceOverrides", List.of(), () -> "", o -> o instanceof String);
    /**
     * The three-part form adds an unlock value and a count after the price. A price of 0 takes the
     * entry out of the shop instead of adding it.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BUY_PRICE_OVERRIDES = B
            .comment("Override/add shop entries. Format: 'item=price' or 'item=price,unlock,count'. price 0 removes the item from the shop.")
            .defineListAllowEmpty("buyPriceOverrides", List.of(), () -> "", o -> o instanceof String);
    static {
        B.pop();
    }

    // ---- Machines ----
    static {
        B.push("machines");
    }
    /**
     * The default of 40 ticks is 2 seconds per log with a wooden axe. At the half speed used with
     * no axe, that becomes 80 ticks.
     */
    public static final ModConfigSpec.IntValue LUMBER_TICKS_PER_LOG = B
            .comment("Ticks per log at 1x speed (a wooden axe). No axe = half speed; better axes are faster (toolSpeed).")
            .defineInRange("lumberTicksPerLog", 40, 1, 1200);
    /**
     * Each entry is a tier name, or 'none', followed by '=' and the multiplier. With the default
     * table, a diamond axe at 3x brings the default 40 ticks per log down to about 13.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TOOL_SPEED = B
            .comment("Machine speed multiplier per tool tier (Lumber Machine axes, Miner pickaxes/shovels). 'none' = no tool.",
                    "Modded tiers not listed use their mining speed / 2.")
            .defineListAllowEmpty("toolSpeed", List.of(
                    "none=0.5", "wood=1", "stone=1.5", "iron=2",
                    "gold=2.5", "diamond=3", "netherite=4"), () -> "", o -> o instanceof String);
    /**
     * The bonus adds up per level, so Efficiency III at the default 0.25 adds 75 percent speed.
     */
    public static final ModConfigSpec.DoubleValue EFFICIENCY_BONUS = B
            .comment("Extra machine speed per Efficiency level on the tool (0.25 = +25% per level).")
            .defineInRange("efficiencyBonusPerLevel", 0.25, 0.0, 10.0);
    /**
     * Has no description. The range is 1 to 4096 and the default is 256.
     */
    public static final ModConfigSpec.IntValue LUMBER_MAX_LOGS = B
            .defineInRange("lumberMaxLogs", 256, 1, 4096);
    public static final ModConfigSpec.BooleanValue LUMBER_REPLANT = B
            .comment("Master switch: allow Lumber Machines to replant (each machine also has its own toggle).")
            .define("lumberReplant", true);
    public static final ModConfigSpec.BooleanValue OUT_OF_TOOL_ALERTS = B
            .comment("Tell owners in chat when a machine runs out of tools (each machine also has its own toggle).")
            .define("outOfToolAlerts", true);
    /**
     * With 0, the machine keeps no saplings and passes every one on. With the default of 4, a
     * fifth collected sapling is passed on.
     */
    public static final ModConfigSpec.IntValue LUMBER_SAPLING_RESERVE = B
            .comment("Collected saplings a Lumber Machine keeps for replanting; the rest are passed on.")
            .defineInRange("lumberSaplingReserve", 4, 0, 128);
    /**
     * The default of 100 ticks fertilizes every 5 seconds, and 0 turns this off.
     */
    public static final ModConfigSpec.IntValue LUMBER_GROWTH_BOOST_TICKS = B
            .comment("Lumber Machines fertilize the sapling in front of them every this many ticks (like bone meal). 0 = off.")
            .defineInRange("lumberGrowthBoostTicks", 100, 0, 72000);
    /**
     * Mining time follows hardness, so stone at hardness 1.5 takes 45 ticks with a wooden pickaxe
     * at the default of 30.
     */
    public static final ModConfigSpec.IntValue MINER_BASE_TICKS = B
            .comment("Ticks to mine a block of hardness 1 at 1x speed (a wooden pickaxe). Stone is hardness 1.5.")
            .defineInRange("minerBaseTicks", 30, 1, 1200);
    /**
     * The range is 0 to 8. Following the width pattern in the description, 8 gives a span 17
     * blocks wide.
     */
    public static final ModConfigSpec.IntValue MINER_RADIUS = B
            .comment("1 = 3 wide (3x3 shaft / 3-wide tunnel), 2 = 5 wide...")
            .defineInRange("minerRadius", 1, 0, 8);
    /**
     * With the defaults (radius 1, height 3, length 16), a tunnel is 3 wide, 3 high and 16 deep,
     * which is 144 blocks.
     */
    public static final ModConfigSpec.IntValue MINER_TUNNEL_LENGTH = B
            .comment("Tunnel mode (Miner placed against a wall): how deep it digs.")
            .defineInRange("minerTunnelLength", 16, 1, 128);
    /**
     * The range is 1 to 16 blocks, independent of minerRadius.
     */
    public static final ModConfigSpec.IntValue MINER_TUNNEL_HEIGHT = B
            .comment("Tunnel mode: tunnel height in blocks.")
            .defineInRange("minerTunnelHeight", 3, 1, 16);
    public static final ModConfigSpec.BooleanValue MINER_TOOL_DURABILITY = B
            .define("minerUsesToolDurability", true);
    public static final ModConfigSpec.IntValue HARVESTER_RADIUS = B
            .defineInRange("harvesterRadius", 4, 1, 16);
    /**
     * Intervals are in ticks. The default of 40 is 2 seconds.
     */
    public static final ModConfigSpec.IntValue HARVESTER_INTERVAL = B
            .defineInRange("harvesterInterval", 40, 1, 1200);
    public static final ModConfigSpec.IntValue RANCHER_RADIUS = B
            .defineInRange("rancherRadius", 4, 1, 16);
    /**
     * The default of 60 ticks is 3 seconds between Rancher actions.
     */
    public static final ModConfigSpec.IntValue RANCHER_INTERVAL = B
            .defineInRange("rancherInterval", 60, 1, 1200);
    /**
     * The default of 2 protects the last two adults of each species, and 0 allows slaughtering all
     * of them.
     */
    public static final ModConfigSpec.IntValue RANCHER_KEEP_ADULTS = B
            .comment("Rancher never slaughters below this many adults of a species.")
            .defineInRange("rancherKeepAdults", 2, 0, 64);
    /**
     * The minimum is 2. With the default of 8, breeding stops once a species reaches 8 animals.
     */
    public static final ModConfigSpec.IntValue RANCHER_MAX_ANIMALS = B
            .comment("Rancher breeds (if it has food) until there are this many of a species.")
            .defineInRange("rancherMaxAnimals", 8, 2, 128);
    public static final ModConfigSpec.IntValue SENTRY_RADIUS = B
            .defineInRange("sentryRadius", 6, 1, 24);
    /**
     * The default of 20 ticks is one Sentry action per second.
     */
    public static final ModConfigSpec.IntValue SENTRY_INTERVAL = B
            .defineInRange("sentryInterval", 20, 1, 1200);
    /**
     * With 0, the Sentry deals only the damage of the sword it holds.
     */
    public static final ModConfigSpec.DoubleValue SENTRY_DAMAGE = B
            .comment("Base damage; a sword in the Sentry adds its damage.")
            .defineInRange("sentryDamage", 4.0, 0.0, 1000.0);
    /**
     * Has no description. The range is 0.01 to 1.0 and the default is 0.08.
     */
    public static final ModConfigSpec.DoubleValue CONVEYOR_SPEED = B
            .defineInRange("conveyorSpeed", 0.08, 0.01, 1.0);
    /**
     * The default of 8 ticks is 0.4 seconds per block, so a run of 20 Glass Conveyors takes 160
     * ticks, or 8 seconds.
     */
    public static final ModConfigSpec.IntValue GLASS_CONVEYOR_TICKS_PER_BLOCK = B
            .comment("Ticks a stack takes to cross one Glass Conveyor (20 ticks = 1 second).")
            .defineInRange("glassConveyorTicksPerBlock", 8, 1, 200);
    static {
        B.pop();
    }

    // ---- Chunk loaders ----
    static {
        // The comment passed before push becomes the description of the chunk_loaders section.
        B.comment("Chunk Loaders keep the chunks around them loaded and running while switched on.").push("chunk_loaders");
    }
    public static final ModConfigSpec.BooleanValue CHUNK_LOADERS_ENABLED = B
            .comment("If false, Chunk Loaders do nothing.").define("enabled", true);
    /**
     * With the default of 3, a fourth loader switched on by the same player goes over the limit.
     */
    public static final ModConfigSpec.IntValue CHUNK_LOADER_MAX_PER_PLAYER = B
            .comment("How many Chunk Loaders each player can have switched on at once. 0 = no limit.")
            .defineInRange("maxPerPlayer", 3, 0, 1000);
    /**
     * The upper bound of 3 matches the highest Size Upgrade. A radius of r covers (2r+1) squared
     * chunks, so 3 gives 49 chunks.
     */
    public static final ModConfigSpec.IntValue CHUNK_LOADER_MAX_RADIUS = B
            .comment("Largest radius in chunks (needs Size Upgrades: I = 1 (3x3), II = 2 (5x5), III = 3 (7x7)).")
            .defineInRange("maxRadius", 3, 0, 3);
    static {
        B.pop();
    }

    // ---- Oxygen Mode ----
    static {
        // Opens the oxygen section. Unlike the others, it stays open around the nested realistic
        // section and is popped only after exemptDimensions.
        B.comment("Oxygen Mode. Turn it on per world with the gamerule 'lbmOxygenMode' (shown in Create World > Game Rules).").push("oxygen");
    }
    /**
     * The default of 1200 seconds is 20 minutes of breathing.
     */
    public static final ModConfigSpec.IntValue TANK_CAPACITY = B
            .comment("Oxygen Tank capacity in seconds of breathing.")
            .defineInRange("tankCapacitySeconds", 1200, 10, 1_000_000);
    /**
     * The default of 2400 seconds is 40 minutes, twice the standard tank.
     */
    public static final ModConfigSpec.IntValue LARGE_TANK_CAPACITY = B
            .comment("Large Oxygen Tank capacity in seconds.")
            .defineInRange("largeTankCapacitySeconds", 2400, 10, 1_000_000);
    /**
     * The default of 4800 seconds is 80 minutes, twice the large tank.
     */
    public static final ModConfigSpec.IntValue HUGE_TANK_CAPACITY = B
            .comment("Huge Oxygen Tank capacity in seconds.")
            .defineInRange("hugeTankCapacitySeconds", 4800, 10, 1_000_000);
    /**
     * The default of 120 seconds gives two minutes without a suit after respawning.
     */
    public static final ModConfigSpec.IntValue RESPAWN_GRACE_SECONDS = B
            .comment("After dying, players can breathe for this many seconds without a suit (to get back to base). 0 = off.")
            .defineInRange("respawnGraceSeconds", 120, 0, 3600);
    /**
     * At the default of 2 per tick, a full 300 air lasts 150 ticks, which is 7.5 seconds.
     */
    public static final ModConfigSpec.IntValue SUFFOCATION_AIR_LOSS = B
            .comment("Air bubbles lost per tick without oxygen (vanilla underwater = 1; 300 air total).")
            .defineInRange("suffocationAirLossPerTick", 2, 1, 300);
    /**
     * The limit grows with the vent count. With the default 2048, three vents allow a room of 6144
     * blocks, up to the cap in maxVentsPerRoom.
     */
    public static final ModConfigSpec.IntValue VENT_MAX_VOLUME = B
            .comment("Blocks of air each vent in a room can pressurize: a room with 3 vents can be 3x this big. Bigger = not sealed.")
            .defineInRange("ventMaxVolume", 2048, 8, 65536);
    /**
     * With the defaults, the largest room is 2048 times 8, which is 16384 blocks. At the maximums
     * of 65536 and 64, it is 4,194,304 blocks.
     */
    public static final ModConfigSpec.IntValue MAX_VENTS_PER_ROOM = B
            .comment("Most vents that count toward one room's size (so the biggest room is ventMaxVolume x this).",
                    "Higher allows huge rooms but makes every seal check slower.")
            .defineInRange("maxVentsPerRoom", 8, 1, 64);
    public static final ModConfigSpec.BooleanValue LIFE_NEEDS_OXYGEN = B
            .comment("Animals and crops need breathable air too (a pressurized room, or an exempt dimension).",
                    "Animals outside run out of air and take damage every second until they die; crops wither (see cropWitherSeconds).",
                    "Exceptions: entity tag renvivan:breathes_without_oxygen; crops are block tag renvivan:needs_oxygen.")
            .define("lifeNeedsOxygen", true);
    /**
     * A crop that spent 40 seconds without oxygen needs 40 seconds back in oxygen to recover
     * fully. The default gives 60 seconds before it dies.
     */
    public static final ModConfigSpec.IntValue CROP_WITHER_SECONDS = B
            .comment("Seconds a crop survives without oxygen before it dies. Back in oxygen it recovers 1 second per second; it can't grow while withering.")
            .defineInRange("cropWitherSeconds", 60, 1, 36000);
    /**
     * The minimum is 5 ticks. The default of 40 checks seals every 2 seconds.
     */
    public static final ModConfigSpec.IntValue VENT_SCAN_INTERVAL = B
            .comment("Ticks between seal checks.")
            .defineInRange("ventScanIntervalTicks", 40, 5, 1200);
    /**
     * At the default 1.0, a full 2048-block single-vent room uses 20.48 oxygen per second.
     */
    public static final ModConfigSpec.DoubleValue VENT_OXYGEN_PER_100_BLOCKS = B
            .comment("Oxygen consumed per second per 100 blocks of room volume.")
            .defineInRange("ventOxygenPer100Blocks", 1.0, 0.0, 1000.0);
    /**
     * At the default of 10, an empty 1200-second tank refills in 120 seconds inside a pressurized
     * room.
     */
    public static final ModConfigSpec.IntValue ROOM_TANK_REFILL_PER_SECOND = B
            .comment("Worn tanks refill this many seconds of oxygen per second inside a pressurized room.")
            .defineInRange("roomTankRefillPerSecond", 10, 0, 100_000);
    /**
     * Has no description. The upper bound is Integer.MAX_VALUE and the lower bound is 100.
     */
    public static final ModConfigSpec.IntValue GENERATOR_CAPACITY = B
            .defineInRange("generatorCapacity", 20000, 100, Integer.MAX_VALUE);
    /**
     * At the default of 20, producing 100 units of oxygen takes 2000 FE.
     */
    public static final ModConfigSpec.IntValue GENERATOR_FE_PER_OXYGEN = B
            .comment("Forge Energy per unit of oxygen when powered (works with Mekanism, Thermal, etc). 0 disables FE.")
            .defineInRange("generatorFEPerOxygen", 20, 0, 1_000_000);
    /**
     * A '#' entry covers a whole tag, such as any sapling for 60. Other entries name a single
     * item, such as kelp for 30.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> OXYGEN_BIOMASS = B
            .comment("Items the Oxygen Generator turns into oxygen. Format: 'item=amount' or '#tag=amount'.")
            .defineListAllowEmpty("biomass", List.of(
                    "#minecraft:saplings=60",
                    "#minecraft:leaves=20",
                    "minecraft:kelp=30",
                    "minecraft:dried_kelp=15",
                    "minecraft:wheat=15",
                    "minecraft:wheat_seeds=5",
                    "#minecraft:flowers=15",
                    "minecraft:short_grass=5",
                    "minecraft:sugar_cane=15",
                    "minecraft:bamboo=8",
                    "minecraft:moss_block=40",
                    "minecraft:vine=10",
                    "minecraft:cactus=15",
                    "minecraft:melon_slice=8",
                    "minecraft:pumpkin=30",
                    "minecraft:carrot=10",
                    "minecraft:potato=10",
                    "minecraft:beetroot=10",
                    "minecraft:beetroot_seeds=5",
                    "minecraft:apple=15",
                    "minecraft:sweet_berries=5",
                    "minecraft:stick=2"), () -> "", o -> o instanceof String);
    public static final ModConfigSpec.IntValue STORAGE_TANK_CAPACITY = B
            .comment("Oxygen Storage Tank block capacity.")
            .defineInRange("storageTankCapacity", 50000, 100, Integer.MAX_VALUE);

    // ---- Realistic oxygen (gamerule lbmRealisticOxygen) ----
    static {
        // Nested inside oxygen, so keys here have paths like oxygen.realistic.ventOutputPerSecond.
        B.comment("Used only when the gamerule lbmRealisticOxygen is on.").push("realistic");
    }
    /**
     * A 1000-block room at the default 0.02 needs 20 oxygen per second.
     */
    public static final ModConfigSpec.DoubleValue REALISTIC_PER_BLOCK = B
            .comment("Oxygen per second each block of room air uses.")
            .defineInRange("oxygenPerBlockPerSecond", 0.02, 0.0, 100.0);
    /**
     * That 20-per-second room needs three vents at the default 8 each, since two give only 16.
     */
    public static final ModConfigSpec.DoubleValue REALISTIC_VENT_OUTPUT = B
            .comment("Max oxygen per second one vent can deliver. Rooms needing more need more vents (or splitting).")
            .defineInRange("ventOutputPerSecond", 8.0, 0.01, 100_000.0);
    /**
     * With no upgrades, four generators at the default 6 each, 24 per second in total, cover that
     * same room.
     */
    public static final ModConfigSpec.DoubleValue REALISTIC_GENERATOR_OUTPUT = B
            .comment("Max oxygen per second one generator can produce.")
            .defineInRange("generatorOutputPerSecond", 6.0, 0.01, 100_000.0);
    /**
     * With 0, a generator holds no upgrades. The default of 10 matches the last FIBONACCI level,
     * x144.
     */
    public static final ModConfigSpec.IntValue GENERATOR_MAX_UPGRADES = B
            .comment("How many Speed Upgrades (levels) one Oxygen Generator can hold.")
            .defineInRange("generatorMaxUpgrades", 10, 0, 64);

    /**
     * Read through GENERATOR_UPGRADE_SCALING.
     */
    public enum UpgradeScaling { FIBONACCI, LINEAR }

    public static final ModConfigSpec.EnumValue<UpgradeScaling> GENERATOR_UPGRADE_SCALING = B
            .comment("How Speed Upgrade levels multiply a generator's output.",
                    "FIBONACCI: level 0-10 = x1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144. LINEAR: +generatorUpgradeBonus per level.")
            .defineEnum("generatorUpgradeScaling", UpgradeScaling.FIBONACCI);
    /**
     * At the default 0.5, level 4 under LINEAR gives 1 + 4 × 0.5, which is x3 the base output.
     */
    public static final ModConfigSpec.DoubleValue GENERATOR_UPGRADE_BONUS = B
            .comment("LINEAR scaling only: extra output per Speed Upgrade level, as a fraction of the base (0.5 = +50% each).")
            .defineInRange("generatorUpgradeBonus", 0.5, 0.0, 100.0);
    /**
     * At the default 2.0, a 1000-block room needs 2000 oxygen to pressurize from empty.
     */
    public static final ModConfigSpec.DoubleValue REALISTIC_FILL_PER_BLOCK = B
            .comment("Oxygen needed per block to fill (pressurize) a room from empty. Leaks empty the room.")
            .defineInRange("fillPerBlock", 2.0, 0.0, 100_000.0);
    /**
     * The range is 0.01 to 1.0, so a room can never be breathable at zero pressure.
     */
    public static final ModConfigSpec.DoubleValue REALISTIC_BREATHABLE_PRESSURE = B
            .comment("Room becomes breathable at this pressure (0-1).")
            .defineInRange("breathablePressure", 0.5, 0.01, 1.0);
    static {
        // Closes only realistic, leaving the builder inside oxygen.
        B.pop();
    }

    /**
     * Defined after the realistic pop, so its key is oxygen.exemptDimensions and not part of
     * realistic. Only the String type is checked.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> OXYGEN_EXEMPT_DIMENSIONS = B
            .comment("Dimensions with breathable air even in Oxygen Mode, e.g. 'minecraft:the_nether'.")
            .defineListAllowEmpty("exemptDimensions", List.of(), () -> "", o -> o instanceof String);
    static {
        // Closes oxygen, which returns the builder to the root before build.
        B.pop();
    }

    /**
     * Built after every pop, so all sections above are complete. Anything defined on B after this
     * line would not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = B.build();

    /** Value, or {@code fallback} while the config spec is not loaded yet. */
    public static int get(ModConfigSpec.IntValue value, int fallback) {
        // Calling value.get() before the spec is loaded is not allowed, so early callers get the
        // fallback instead. For example, get(MINER_RADIUS, 1) returns 1 until the config is read,
        // then returns the configured radius.
        return SPEC.isLoaded() ? value.get() : fallback;
    }

    /**
     * The private constructor keeps this holder of static handles from being instantiated.
     */
    private LBMConfig() {}
}
