/*
 * Starts one host over a temporary world for the whole class, then checks what the renvivan
 * namespace added to the game and NeoForge registries, the two payload tables, the recipe manager
 * and the game rules, and how the creative tab is filled. The helpers ids and ours narrow a
 * registry or key set to that namespace. ids keeps whatever order the registry's keySet iterates
 * in, and the tab test compares its display list against that order element by element.
 */
package com.renvivan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvivan.registry.ModGameRules;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** What the mod registers while loading, and its creative tab. */
class LoadingTest {
    @TempDir static Path world;
    static Host host;

    @BeforeAll static void start() { host = Host.start(world, false); }
    @AfterAll static void stop() { host.stop(); }

    /**
     * Returns bare paths, such as "miner", rather than full ids. The order is the iteration order
     * of keySet, which List comparisons below depend on.
     */
    static List<String> ids(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("renvivan")).map(ResourceLocation::getPath).toList();
    }

    /**
     * Counts only the renvivan ids in a key set; the payload tables hold other namespaces too.
     */
    static long ours(Set<ResourceLocation> ids) { return ids.stream().filter(id -> id.getNamespace().equals("renvivan")).count(); }

    @Test
    void modRegistersItsContent() {
        assertEquals(18, ids(BuiltInRegistries.BLOCK).size());
        // Each mod block must have an item under the same path. Item.byBlock falls back to the air
        // item for a block without one, whose path "air" would fail the comparison.
        for (String id : ids(BuiltInRegistries.BLOCK)) {
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("renvivan", id));
            assertEquals(id, BuiltInRegistries.ITEM.getKey(Item.byBlock(block)).getPath());
        }
        // 29 items against 18 block items leaves 11 items with no block.
        assertEquals(29, ids(BuiltInRegistries.ITEM).size());
        assertEquals(16, ids(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(7, ids(BuiltInRegistries.MENU).size());
        // List equality also checks order, so these two attachment types must iterate in exactly
        // this order.
        assertEquals(List.of("placed_blocks", "pet_gear"), ids(NeoForgeRegistries.ATTACHMENT_TYPES));
        assertEquals(List.of("machine_shaped"), ids(BuiltInRegistries.RECIPE_SERIALIZER));
        assertEquals(List.of("oxygen"), ids(BuiltInRegistries.DATA_COMPONENT_TYPE));
        assertEquals(List.of("oxygen_suit"), ids(BuiltInRegistries.ARMOR_MATERIAL));
        // Counted per direction, so moving a payload from one table to the other changes both
        // numbers.
        assertEquals(5, ours(PayloadRegistrar.TO_SERVER.keySet()));
        assertEquals(7, ours(PayloadRegistrar.TO_CLIENT.keySet()));
        assertTrue(host.server().getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("renvivan", "miner")).isPresent());
        // game rules, off in a new world
        assertFalse(host.overworld().getGameRules().getBoolean(ModGameRules.OXYGEN_MODE));
        assertFalse(host.overworld().getGameRules().getBoolean(ModGameRules.REALISTIC_OXYGEN));
        // capabilities: a machine offers its automation handler
        BlockPos pos = new BlockPos(0, -60, 0);
        host.overworld().setBlockAndUpdate(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("renvivan", "miner")).defaultBlockState());
        // A non-null handler on the UP side shows the capability is bound to the miner's block
        // entity once the block is placed.
        assertNotNull(host.overworld().getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP));
    }

    @Test
    void creativeTabListsEveryItemInRegistrationOrder() {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("renvivan", "main"));
        assertEquals("RenviVan", tab.getDisplayName().getString());
        // getDisplayItems only holds what buildContents last put in, so the build has to come
        // first.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<String> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).map(i -> BuiltInRegistries.ITEM.getKey(i).getPath()).toList();
        // Equality means every mod item is shown once, nothing else is shown, and the order
        // matches ids.
        assertEquals(ids(BuiltInRegistries.ITEM), shown);
        assertEquals("lumber_machine", BuiltInRegistries.ITEM.getKey(tab.getIconItem().getItem()).getPath());
    }
}
