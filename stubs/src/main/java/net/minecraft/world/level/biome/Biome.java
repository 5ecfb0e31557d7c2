/* Stand-in for the host (Minecraft): a biome (only its climate is kept), written from the mod's callers. */
package net.minecraft.world.level.biome;

public final class Biome {
    private final float temperature, downfall;

    public Biome(float temperature, float downfall) {
        this.temperature = temperature;
        this.downfall = downfall;
    }

    public float getBaseTemperature() { return temperature; }
    public float getDownfall() { return downfall; }
}
