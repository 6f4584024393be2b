/*
 * Routes items from a one-slot buffer out through the block's six faces, deciding for each stack
 * whether it goes to a MATCH face or a REST face. Neighbours can insert into the buffer only on
 * faces set to INPUT, through handlerFor. Every second tick, serverTick tests the buffered stack
 * with matches and tries each face of the wanted mode in rotated order until one neighbour accepts
 * some items. The face modes, the filter and the biomass toggle are changed by the menu through
 * setMode, cycle and setMatchBiomass, and saved and loaded as ordinals and item lists.
 */
package com.renvivan.machine;

import com.renvivan.oxygen.Biomass;
import com.renvivan.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The Sorter: each of its six faces has a {@link Mode}. Items arrive in a
 * one-slot buffer through {@link Mode#INPUT} faces, are tested against the
 * {@linkplain #filter 9-slot list}, and are pushed out on one face:
 * matches to a {@link Mode#MATCH} face, anything else to a
 * {@link Mode#REST} face. The search starts after the face that last
 * accepted, so several output faces share the flow.
 */
public class SorterBlockEntity extends BlockEntity {
    public static final int FILTER_SLOTS = 9;

    /** The six faces, relative to the direction the block faces. */
    public enum Face{FRONT,BACK,LEFT,RIGHT,TOP,BOTTOM}

    /** What a face does. */
    public enum Mode{OFF,INPUT,MATCH,REST}

    /** Status shown in the GUI. */
    public static final int OK=0,
        NO_TARGET_REST=1,
        NO_TARGET_MATCH=2,
        FULL=3,
        NO_SIDE_REST=4, // nothing configured to receive the rest
        NO_SIDE_MATCH=5; // item matches but no match-faces

    /**
     * Items in the filter are only compared by item type in matches and are never moved.
     * setChanged is forwarded so that editing the filter marks the block entity for saving.
     */
    private final SimpleContainer filter=new SimpleContainer(FILTER_SLOTS){
        @Override
        public void setChanged(){
            super.setChanged();
            SorterBlockEntity.this.setChanged();
        }

        @Override
        public int getMaxStackSize(){
            return 1; // phantom slots act as boolean "yes" flags
        }
    };
    /**
     * This is the only real inventory. onContentsChanged marks the block dirty so the buffered
     * stack is saved.
     */
    private final ItemStackHandler buffer=new ItemStackHandler(1){
        @Override
        protected void onContentsChanged(int slot){
            SorterBlockEntity.this.setChanged();
        }
    };
    /**
     * The array is indexed by Face.ordinal(), so its order has to follow the Face enum.
     */
    private final Mode[] modes={Mode.REST,Mode.INPUT,Mode.MATCH,Mode.INPUT,Mode.INPUT,Mode.INPUT}; // default: rest out the front, matches out the left, all other faces take input

    private boolean matchBiomass;
    /**
     * Counts ticks in serverTick and is reset to 0 when it reaches 2.
     */
    private int timer;
    /**
     * Holds the status code from the last serverTick pass that did work.
     */
    private int state;
    /**
     * Face ordinal where the next output search starts, set to one past the face that last
     * accepted.
     */
    private int roundRobin;

    public SorterBlockEntity(BlockPos pos,BlockState state){
        super(ModBlockEntities.SORTER.get(),pos,state);
    }

    public SimpleContainer filter(){
        return filter;
    }

    public ItemStackHandler buffer(){
        return buffer;
    }

    public boolean matchBiomass(){
        return matchBiomass;
    }

    public void setMatchBiomass(boolean v){
        matchBiomass=v;
        setChanged();
    }

    public int state(){
        return state;
    }

    public Mode mode(Face f){
        return modes[f.ordinal()];
    }

    public void setMode(Face f,Mode m){
        // The neighbour update and the capability invalidation make attached blocks query
        // handlerFor again, because whether a side exposes the buffer depends on its mode.
        modes[f.ordinal()]=m;
        setChanged();
        if(level!=null){
            level.updateNeighborsAt(worldPosition,getBlockState().getBlock());
        }
        invalidateCapabilities();
    }

    public void cycle(Face f,boolean back){
        final int n=Mode.values().length;
        // Adding n-1 modulo n steps back one without going negative. With four modes, stepping
        // back from OFF (0) gives (0+3)%4=3, REST, and stepping forward from REST gives (3+1)%4=0,
        // OFF.
        setMode(f,Mode.values()[(mode(f).ordinal()+(back?n-1:1))%n]);
    }

    public Direction facing(){
        return getBlockState().getValue(SorterBlock.FACING);
    }

    /** The world direction a face points to, based on where the block faces. */
    public Direction toWorld(Face f){
        // LEFT is counter-clockwise of the facing, so a sorter facing NORTH has LEFT=WEST and
        // RIGHT=EAST. TOP and BOTTOM ignore the facing.
        final Direction d=facing();
        return switch(f){
            case FRONT->d;
            case BACK->d.getOpposite();
            case LEFT->d.getCounterClockWise();
            case RIGHT->d.getClockWise();
            case TOP->Direction.UP;
            case BOTTOM->Direction.DOWN;
        };
    }

    public Face toFace(Direction side){
        // Works as the inverse of toWorld by searching the faces. TOP is returned only when no
        // face maps to side.
        for(Face f:Face.values()){
            if(toWorld(f)==side){
                return f;
            }
        }
        return Face.TOP;
    }

    /**
     * Faces next to a conveyor flowing into the Sorter, or a glass conveyor
     * outputting into it, become inputs.
     */
    public void autoInputs(){
        // Runs only on the server, because setMode triggers world updates.
        if(level==null||level.isClientSide){
            return;
        }
        for(Face f:Face.values()){
            final Direction d=toWorld(f);
            final BlockState n=level.getBlockState(worldPosition.relative(d));
            // && binds tighter than ||, so there are two cases. One is a ConveyorBlock or
            // AirlockConveyorBlock whose FACING points back at the sorter. The other is a glass
            // conveyor whose side toward the sorter is in OUTPUT mode.
            final boolean pushesIn=(n.getBlock() instanceof ConveyorBlock
                ||n.getBlock() instanceof AirlockConveyorBlock)
                &&n.hasProperty(HorizontalDirectionalBlock.FACING)
                &&n.getValue(HorizontalDirectionalBlock.FACING)==d.getOpposite()
                ||level.getBlockEntity(worldPosition.relative(d))
                    instanceof GlassConveyorBlockEntity tube
                &&tube.mode(d.getOpposite())==GlassConveyorBlockEntity.Mode.OUTPUT;
            // Faces are only ever switched to INPUT, never back. Faces that are already INPUT are
            // skipped, which avoids redundant neighbour updates.
            if(pushesIn&&mode(f)!=Mode.INPUT){
                setMode(f,Mode.INPUT);
            }
        }
    }

    /** True when the item should take a {@link Mode#MATCH} face. */
    public boolean matches(ItemStack stack){
        // The biomass toggle is checked first, so any stack with a positive Biomass value matches
        // even when the filter is empty.
        if(matchBiomass&&Biomass.value(stack)>0){
            return true;
        }
        for(int i=0;i<FILTER_SLOTS;i++){
            final ItemStack f=filter.getItem(i);
            // isSameItem compares the item type only, so differences in damage or other data still
            // match. Empty filter slots are skipped.
            if(!f.isEmpty()&&ItemStack.isSameItem(f,stack)){
                return true;
            }
        }
        return false;
    }

    /**
     * The neighbour-facing capability. Only {@link Mode#INPUT} faces (and the
     * null side) expose the buffer; all other faces expose nothing.
     */
    @Nullable
    public IItemHandler handlerFor(@Nullable Direction side){
        // A null side always gets the buffer, whatever the face modes are.
        if(side==null){
            return buffer;
        }
        return mode(toFace(side))==Mode.INPUT?buffer:null;
    }

    /** Acts every second tick. */
    public void serverTick(){
        // Because of the pre-increment, timer reaches 2 on every second call, which then resets
        // it.
        if(level==null||++timer<2){
            return;
        }
        timer=0;
        final ItemStack s=buffer.getStackInSlot(0);
        if(s.isEmpty()){
            state=OK;
            return;
        }
        final boolean match=matches(s);
        final Mode want=match?Mode.MATCH:Mode.REST;
        boolean anySide=false,anyTarget=false;
        final Face[] faces=Face.values();
        for(int k=0;k<faces.length;k++){
            // For example, roundRobin=3 visits RIGHT, TOP, BOTTOM, FRONT, BACK and LEFT in that
            // order.
            final Face f=faces[(roundRobin+k)%faces.length]; // rotate starting points
            if(mode(f)!=want){
                continue;
            }
            anySide=true;
            final Direction out=toWorld(f);
            final IItemHandler target=level.getCapability(Capabilities.ItemHandler.BLOCK,
                worldPosition.relative(out),out.getOpposite());
            if(target==null){
                continue;
            }
            anyTarget=true;
            // A copy is inserted for real, not simulated, and the buffer is replaced only when the
            // count changed. If 24 of 64 items are taken, the remaining 40 stay buffered and the
            // tick ends.
            final ItemStack rest=ItemHandlerHelper.insertItemStacked(target,s.copy(),false);
            if(rest.getCount()!=s.getCount()){
                buffer.setStackInSlot(0,rest);
                // The next tick starts after this face, so an accept on BOTTOM (ordinal 5) wraps
                // to FRONT (0).
                roundRobin=(f.ordinal()+1)%faces.length;
                state=OK;
                return;
            }
        }
        state=!anySide?(match?NO_SIDE_MATCH:NO_SIDE_REST)
            :!anyTarget?(match?NO_TARGET_MATCH:NO_TARGET_REST):FULL;
    }

    @Override
    protected void saveAdditional(CompoundTag tag,HolderLookup.Provider registries){
        super.saveAdditional(tag,registries);
        // The filter is copied into a list so that ContainerHelper can write it as a nested tag.
        final NonNullList<ItemStack> list=NonNullList.withSize(FILTER_SLOTS,ItemStack.EMPTY);
        for(int i=0;i<FILTER_SLOTS;i++){
            list.set(i,filter.getItem(i));
        }
        final CompoundTag f=new CompoundTag();
        ContainerHelper.saveAllItems(f,list,registries);
        tag.put("filter",f);
        tag.put("buffer",buffer.serializeNBT(registries));
        tag.putBoolean("biomass",matchBiomass);
        // Modes are saved as ordinals in Face order, so reordering either enum changes what stored
        // arrays mean.
        final int[] m=new int[modes.length];
        for(int i=0;i<m.length;i++){
            m[i]=modes[i].ordinal();
        }
        tag.putIntArray("faces",m);
    }

    @Override
    protected void loadAdditional(CompoundTag tag,HolderLookup.Provider registries){
        super.loadAdditional(tag,registries);
        final NonNullList<ItemStack> list=NonNullList.withSize(FILTER_SLOTS,ItemStack.EMPTY);
        // A missing "filter" key yields an empty compound, which leaves every filter slot empty.
        ContainerHelper.loadAllItems(tag.getCompound("filter"),list,registries);
        for(int i=0;i<FILTER_SLOTS;i++){
            filter.setItem(i,list.get(i));
        }
        buffer.deserializeNBT(registries,tag.getCompound("buffer"));
        matchBiomass=tag.getBoolean("biomass");
        final int[] m=tag.getIntArray("faces");
        // Only a full six-entry array is applied. Each value is clamped into Mode's range, so 7
        // becomes REST and -1 becomes OFF.
        if(m.length==modes.length){
            for(int i=0;i<m.length;i++){
                modes[i]=Mode.values()[Math.max(0,Math.min(Mode.values().length-1,m[i]))];
            }
        }else if(tag.getBoolean("right")){ // older tag without per-face modes
            // Without a full faces array, a true "right" flag makes LEFT an input and RIGHT the
            // match face. Otherwise the current modes are kept.
            modes[Face.LEFT.ordinal()]=Mode.INPUT;
            modes[Face.RIGHT.ordinal()]=Mode.MATCH;
        }
    }
}
