/* Stand-in for the host (Minecraft): an item stack lying in the world, written from the mod's callers. */
package net.minecraft.world.entity.item;

import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    @Override public void tick() { if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--; }

    /** A player touches the item: once the delay is over, what fits goes into the inventory. */
    public void playerTouch(Player player) {
        if (pickupDelay > 0 || item.isEmpty()) return;
        Item kind = item.getItem();
        int before = item.getCount();
        player.getInventory().add(item);
        if (item.getCount() < before) player.awardStat(Stats.ITEM_PICKED_UP.get(kind), before - item.getCount());
        if (item.isEmpty()) discard();
    }

    @Override public net.minecraft.network.chat.Component getName() { return item.getHoverName(); }
}
