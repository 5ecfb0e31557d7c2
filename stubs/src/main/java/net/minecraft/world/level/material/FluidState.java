/* Stand-in for the host (Minecraft): the fluid in a block (a source of some fluid, or nothing), written from the mod's callers. */
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return amount == 0; }
    public boolean is(Fluid fluid) { return type == fluid; }

    @Override public String toString() { return "FluidState{" + type + "}"; }
}
