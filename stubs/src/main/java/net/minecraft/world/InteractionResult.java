/* Stand-in for the host (Minecraft): the outcome of using an item or block, written from the mod's callers. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, FAIL, PASS, TRY_WITH_EMPTY_HAND;

    /** Whether the action happened (so no other handler should run). */
    public boolean consumesAction() { return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME; }
}
