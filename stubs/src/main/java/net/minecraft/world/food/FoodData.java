/* Stand-in for the host (Minecraft): a player's hunger, saturation and exhaustion, written from the mod's callers. */
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5F;
    private float exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
    public float getSaturationLevel() { return saturationLevel; }

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.min(20, foodLevel + nutrition);
        saturationLevel = Math.min(foodLevel, saturationLevel + nutrition * saturationModifier * 2F);
    }

    public void eat(FoodProperties food) {
        foodLevel = Math.min(20, foodLevel + food.nutrition());
        saturationLevel = Math.min(foodLevel, saturationLevel + food.saturation());
    }

    /** Every 4 points of exhaustion use up one saturation point, or one food point when saturation is gone. */
    public void addExhaustion(float amount) {
        exhaustionLevel = Math.min(40F, exhaustionLevel + amount);
        while (exhaustionLevel >= 4F) {
            exhaustionLevel -= 4F;
            if (saturationLevel > 0) saturationLevel = Math.max(0, saturationLevel - 1);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }

    public boolean needsFood() { return foodLevel < 20; }
}
