/* Stand-in for the host (Minecraft): equipment slots with their Inventory indices, written from the mod's callers. */
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(40), FEET(36), LEGS(37), CHEST(38), HEAD(39);

    private final int inventoryIndex;

    EquipmentSlot(int inventoryIndex) { this.inventoryIndex = inventoryIndex; }

    /** Slot index in the player's Inventory (-1 for the main hand, which follows the selected hotbar slot). */
    public int getIndex() { return inventoryIndex; }
    public boolean isArmor() { return inventoryIndex >= 36 && inventoryIndex <= 39; }
}
