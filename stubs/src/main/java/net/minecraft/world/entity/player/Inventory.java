/* Stand-in for the host (Minecraft): a player's 36 main slots plus armor and off-hand, written from the mod's callers. */
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    /** Slots 36..40 map to these, in this order (feet, legs, chest, head, off-hand). */
    private static final EquipmentSlot[] EQUIPMENT = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private int selected;
    private int timesChanged;

    public Inventory(Player player) { this.player = player; }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }
    public int getContainerSize() { return INVENTORY_SIZE + EQUIPMENT.length; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = Math.floorMod(slot, 9); }
    public ItemStack getSelectedItem() { return items.get(selected); }
    public void setSelectedItem(ItemStack stack) { items.set(selected, stack); }

    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items.get(slot);
        return equipment.getOrDefault(EQUIPMENT[slot - INVENTORY_SIZE], ItemStack.EMPTY);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else equipment.put(EQUIPMENT[slot - INVENTORY_SIZE], stack);
        setChanged();
    }

    public ItemStack getEquipment(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? getSelectedItem() : equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setEquipment(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) setSelectedItem(stack);
        else equipment.put(slot, stack);
        setChanged();
    }

    /**
     * Moves the stack into the inventory: first onto matching stacks (selected slot and off-hand
     * first), then into empty slots. The given stack shrinks by what went in; returns whether all of it fit.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int[] order = new int[INVENTORY_SIZE + 1];
        order[0] = selected;
        order[1] = INVENTORY_SIZE + 4;
        for (int i = 0, k = 2; i < INVENTORY_SIZE; i++) if (i != selected) order[k++] = i;
        for (int slot : order) {
            ItemStack there = getItem(slot);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int move = Math.min(stack.getCount(), there.getMaxStackSize() - there.getCount());
                if (move > 0) { there.grow(move); stack.shrink(move); }
                if (stack.isEmpty()) break;
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
            }
        }
        setChanged();
        return stack.isEmpty();
    }

    /** Drops every stack into the world (on death) and empties the slots. */
    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (!stack.isEmpty()) {
                player.drop(stack, true, Prediction.SERVER_ONLY);
                if (i < INVENTORY_SIZE) items.set(i, ItemStack.EMPTY);
                else equipment.put(EQUIPMENT[i - INVENTORY_SIZE], ItemStack.EMPTY);
            }
        }
    }

    /** Copies all slots from another inventory (used when a player respawns keeping everything). */
    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, other.getItem(i));
        selected = other.selected;
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public void setChanged() { timesChanged++; }
    public int getTimesChanged() { return timesChanged; }
}
