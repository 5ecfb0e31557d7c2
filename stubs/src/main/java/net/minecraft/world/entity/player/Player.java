/* Stand-in for the host (Minecraft): a player with inventory, food and experience, written from the mod's callers. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    @Override public float getEyeHeight() { return 1.62F; }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    @Override public Component getDisplayName() { return getName(); }

    public boolean isCreative() { return false; }
    public boolean hasInfiniteMaterials() { return isCreative(); }
    public double blockInteractionRange() { return isCreative() ? 5.0 : 4.5; }
    public double entityInteractionRange() { return 3.0; }
    public float getLuck() { return 0F; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getEquipment(slot); }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setEquipment(slot, stack); }

    /** Counts a statistic; only server players keep statistics (ServerPlayer overrides this). */
    public void awardStat(Stat<?> stat, int amount) {}
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Identifier customStat) { awardStat(Stats.CUSTOM.get(customStat)); }

    public void causeFoodExhaustion(float amount) {
        if (!isCreative()) foodData.addExhaustion(amount);
    }

    /** Eats a food stack: hunger and saturation go up and one item is used. */
    public ItemStack eat(Level level, ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) {
            foodData.eat(food);
            stack.consume(1, this);
        }
        return stack;
    }

    /** Points needed to go from the current level to the next. */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds (or with a negative amount removes) experience points, moving levels as the bar fills or empties. */
    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0) {
            float p = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1 + p / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0;
            }
        }
        while (experienceProgress >= 1) {
            experienceProgress = (experienceProgress - 1) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    /** Adds levels directly (the points total is left as it is, as in the game). */
    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0;
            totalExperience = 0;
        }
    }

    /** Throws a stack into the world in front of (or, randomly, around) the player. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack.copy());
        entity.setPickUpDelay(40);
        stack.setCount(0);
        level().addFreshEntity(entity);
        return entity;
    }
}
