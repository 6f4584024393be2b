/*
 * Stores up to nine tools in an item handler that accepts only non-empty, damageable items with a
 * maximum stack size of one. Every content change marks the block for saving and notifies
 * comparators, which read comparatorSignal. The handler is saved under "tools" and, after loading,
 * passed to MachineBlockEntity.resizeKeepingItems with the nine-slot size.
 */
package com.renvivan.machine;

import com.renvivan.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Tool Crate: a nine-slot store that only accepts tools (damageable
 * items that stack to one), with a comparator signal for how many slots are
 * filled.
 */
public class ToolCrateBlockEntity extends BlockEntity{
    public static final int SLOTS=9;

    private final ItemStackHandler tools=new ItemStackHandler(SLOTS){
        @Override
        public boolean isItemValid(int slot,ItemStack stack){
            return isTool(stack);
        }

        @Override
        protected void onContentsChanged(int slot){
            setChanged();
            if(level!=null){
                // Lets comparators next to the crate read the new comparatorSignal value.
                level.updateNeighbourForOutputSignal(worldPosition,getBlockState().getBlock());
            }
        }
    };

    public ToolCrateBlockEntity(BlockPos pos,BlockState state){
        super(ModBlockEntities.TOOL_CRATE.get(),pos,state);
    }

    public static boolean isTool(ItemStack stack){
        // An empty stack is never a tool, so empty stacks fail this check.
        return !stack.isEmpty()&&stack.isDamageableItem()&&stack.getMaxStackSize()==1;
    }

    public ItemStackHandler tools(){
        return tools;
    }

    /** Comparator strength: 0 empty, else 1 plus the filled-slot ratio up to 15. */
    public int comparatorSignal(){
        int used=0;
        for(int i=0;i<SLOTS;i++){
            if(!tools.getStackInSlot(i).isEmpty()){
                used++;
            }
        }
        // The result runs from 3 to 15 once any slot is filled. One tool gives 1+round(1.56)=3,
        // four give 1+round(6.22)=7, and nine give 15.
        return used==0?0:1+Math.round(14f*used/SLOTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag,HolderLookup.Provider registries){
        super.saveAdditional(tag,registries);
        tag.put("tools",tools.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag,HolderLookup.Provider registries){
        super.loadAdditional(tag,registries);
        tools.deserializeNBT(registries,tag.getCompound("tools"));
        MachineBlockEntity.resizeKeepingItems(tools,SLOTS);
    }
}
