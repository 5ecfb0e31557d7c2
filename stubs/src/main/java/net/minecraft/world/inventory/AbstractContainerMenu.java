/* Stand-in for the host (Minecraft): an open container view whose changes are pushed to the client, written from the mod's callers. */
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    private int stateId;

    /** Marks the menu's contents as sent; the stand-in's client reads the same stacks, so only the revision moves. */
    public void broadcastChanges() { stateId++; }
    public int getStateId() { return stateId; }
}
