// Stand-in for net.minecraft.world.item.TieredItem (Minecraft): an item made of a tool Tier, durability from the tier.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durabilityIfUnset(tier.getUses()));
        this.tier = tier;
    }

    public Tier getTier() { return tier; }
}
