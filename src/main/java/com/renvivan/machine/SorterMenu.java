/*
 * Models the Sorter's screen on both sides. The server constructor wraps the live block entity's
 * filter and buffer, while the client constructor builds fresh local containers that slot syncing
 * fills in. Slots are laid out as filter 0–8, buffer 9, main inventory 10–36 and hotbar 37–45, and
 * clicked and quickMoveStack depend on these indices. The biomass flag, the status and the six
 * face modes travel through an eight-value ContainerData that the server reads live from the block
 * entity. Changes happen only in clickMenuButton, since the client menu holds no sorter.
 */
package com.renvivan.machine;

import com.renvivan.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The Sorter's menu: the nine phantom filter slots, the machine's one-slot
 * buffer as a read-only display, and the player inventory.
 */
public class SorterMenu extends AbstractContainerMenu{
    /**
     * Button 0 toggles biomass matching. For example, RIGHT (ordinal 3) cycles forward with button
     * 16 and backward with button 17.
     */
    public static final int FILTER_Y=38,INV_Y=96,FACE_BUTTON_BASE=10; // face f owns button base+f*2 (cycle), base+f*2+1 (reverse)

    @Nullable
    private final SorterBlockEntity sorter;
    private final BlockPos pos;
    /**
     * Index 0 is the biomass flag, index 1 is the status code, and index 2 plus a face ordinal is
     * that face's mode ordinal.
     */
    private final ContainerData data;

    /** Server side. */
    public SorterMenu(int id,Inventory inv,SorterBlockEntity sorter){
        super(ModMenus.SORTER.get(),id);
        this.sorter=sorter;
        this.pos=sorter.getBlockPos();
        this.data=new ContainerData(){
            @Override
            public int get(int i){
                if(i==0){
                    return sorter.matchBiomass()?1:0;
                }else if(i==1){
                    return sorter.state();
                }
                // Indices from 2 upward map to Face ordinals, so i=7 gives BOTTOM.
                return sorter.mode(SorterBlockEntity.Face.values()[i-2]).ordinal();
            }

            @Override
            public void set(int i,int value){}

            @Override
            public int getCount(){
                return 2+SorterBlockEntity.Face.values().length;
            }
        };
        layout(inv,sorter.filter(),sorter.buffer());
    }

    /** Client side, built from the block pos sent in the buffer. */
    public SorterMenu(int id,Inventory inv,RegistryFriendlyByteBuf buf){
        super(ModMenus.SORTER.get(),id);
        this.sorter=null;
        this.pos=buf.readBlockPos();
        // The size matches the server's data so that addDataSlots registers the same number of
        // slots on both sides.
        this.data=new SimpleContainerData(2+SorterBlockEntity.Face.values().length);
        layout(inv,new SimpleContainer(SorterBlockEntity.FILTER_SLOTS),new ItemStackHandler(1));
    }

    private void layout(Inventory inv,Container filter,IItemHandler buffer){
        for(int i=0;i<SorterBlockEntity.FILTER_SLOTS;i++){
            // Placing and picking up are refused so normal item transfer cannot touch the filter;
            // only clicked changes it.
            addSlot(new Slot(filter,i,8+i*18,FILTER_Y){
                @Override
                public boolean mayPlace(ItemStack stack){
                    return false; // only clicks set phantoms
                }

                @Override
                public boolean mayPickup(Player player){
                    return false;
                }
            });
        }
        // Added right after the nine filters, so this slot's index equals FILTER_SLOTS.
        addSlot(new SlotItemHandler(buffer,0,152,6){
            @Override
            public boolean mayPlace(ItemStack stack){
                return false;
            }

            @Override
            public boolean mayPickup(Player player){
                return false;
            }
        });
        for(int r=0;r<3;r++){
            for(int c=0;c<9;c++){
                // Inventory indices 9–35 form the main grid; hotbar indices 0–8 are added after it
                // at y 154.
                addSlot(new Slot(inv,c+r*9+9,8+c*18,INV_Y+r*18));
            }
        }
        for(int c=0;c<9;c++){
            addSlot(new Slot(inv,c,8+c*18,154));
        }
        addDataSlots(data);
    }

    public BlockPos pos(){
        return pos;
    }

    public boolean matchBiomass(){
        return data.get(0)!=0;
    }

    public int state(){
        return data.get(1);
    }

    public SorterBlockEntity.Mode mode(SorterBlockEntity.Face f){
        final int v=data.get(2+f.ordinal());
        // The value is clamped so an out-of-range number still maps to a valid Mode.
        return SorterBlockEntity.Mode.values()[Math.max(0,
            Math.min(SorterBlockEntity.Mode.values().length-1,v))];
    }

    @Override
    public void clicked(int slotId,int button,ClickType type,Player player){
        if(slotId==SorterBlockEntity.FILTER_SLOTS){
            return; // buffer display, not interactive
        }
        // Clicking a filter slot stores a one-item copy of the carried stack, or clears the slot
        // when the hand is empty. The carried stack itself is left unchanged.
        if(slotId>=0&&slotId<SorterBlockEntity.FILTER_SLOTS){
            final ItemStack carried=getCarried();
            slots.get(slotId).set(carried.isEmpty()?ItemStack.EMPTY:carried.copyWithCount(1));
            return;
        }
        super.clicked(slotId,button,type,player);
    }

    @Override
    public boolean clickMenuButton(Player player,int id){
        // Only the server menu has a sorter, so buttons take effect only there.
        if(sorter==null){
            return false;
        }
        if(id==0){
            sorter.setMatchBiomass(!sorter.matchBiomass());
            return true;
        }
        // Java integer division truncates toward zero. Button 15 gives (15-10)/2=2, which is LEFT,
        // and its odd offset 5%2=1 means reverse. Button 3 gives -3 and is rejected by the
        // id>=BASE check.
        final int f=(id-FACE_BUTTON_BASE)/2;
        if(id>=FACE_BUTTON_BASE&&f<SorterBlockEntity.Face.values().length){
            sorter.cycle(SorterBlockEntity.Face.values()[f],(id-FACE_BUTTON_BASE)%2==1);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player,int index){
        // Indices 0–9 are the filter and the buffer.
        if(index<=SorterBlockEntity.FILTER_SLOTS){
            return ItemStack.EMPTY; // filter and buffer are machine-owned
        }
        final ItemStack stack=slots.get(index).getItem();
        if(stack.isEmpty()){
            return ItemStack.EMPTY;
        }
        // A shift-click adds a one-item copy of the stack to the filter and leaves the player's
        // stack where it is. Returning EMPTY ends the shift-click.
        for(int i=0;i<SorterBlockEntity.FILTER_SLOTS;i++){
            if(ItemStack.isSameItem(slots.get(i).getItem(),stack)){
                return ItemStack.EMPTY; // already listed
            }
        }
        for(int i=0;i<SorterBlockEntity.FILTER_SLOTS;i++){
            // If every filter slot is already taken, nothing is added.
            if(slots.get(i).getItem().isEmpty()){
                slots.get(i).set(stack.copyWithCount(1));
                break;
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player){
        // The server closes the menu once the block entity is removed.
        if(sorter!=null&&sorter.isRemoved()){
            return false;
        }
        // 64 is 8 blocks squared, measured to the block centre.
        return player.distanceToSqr(pos.getCenter())<=64;
    }
}
