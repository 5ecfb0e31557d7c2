/*
 * Tracks whether a player has the required items, either by counting what they carry or by taking
 * them at hand-in. consumes() picks the mode by resolving the task's Tristate against the chapter
 * setting and then the book default. That result drives triggers, recheck, canSubmit and the
 * tooltip. In carry mode, inventory events and recheck call detect, which raises progress from an
 * inventory scan. In hand-in mode, submit removes matching stacks. With onlyFromCrafting set, only
 * crafts count and submitting is disabled.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Tristate;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Have the items — carried in inventory (not consumed) or turned in. */
public class ItemTask extends ItemCriteriaTask {

    /** DEFAULT inherits the chapter/book {@code consume_items} setting. */
    public Tristate consumeItems = Tristate.DEFAULT;
    /** Progress comes only from the craft trigger. */
    public boolean onlyFromCrafting = false;

    @Override public TaskType<?> type() { return TaskTypes.ITEM; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p);
        p.enumValue("consume_items", Tristate.class, Tristate.DEFAULT, () -> consumeItems, v -> consumeItems = v);
        p.bool("only_from_crafting", false, () -> onlyFromCrafting, v -> onlyFromCrafting = v);
    }

    public boolean consumes() {
        // The chain is task setting, then chapter setting, then book default; a task with no quest
        // resolves DEFAULT against false.
        boolean chapterDefault = quest != null ? quest.chapter().consumeItems.get(book().defaultConsumeItems) : false;
        return consumeItems.get(chapterDefault);
    }

    @Override public Set<TriggerKind> triggers() {
        if (onlyFromCrafting) return EnumSet.of(TriggerKind.CRAFT);
        // Hand-in mode returns no trigger kinds, so progress there comes only from submit.
        return consumes() ? EnumSet.noneOf(TriggerKind.class) : EnumSet.of(TriggerKind.INVENTORY);
    }

    @Override public void onTrigger(TaskContext ctx, TriggerEvent event) {
        if (event instanceof TriggerEvent.Craft craft) {
            // The craft amount is added as is, with no minimum of 1.
            if (test(craft.stack())) ctx.addProgress(craft.amount());
        } else if (event instanceof TriggerEvent.Inventory) {
            detect(ctx);
        }
    }

    @Override public void recheck(TaskContext ctx) {
        // Only carry mode rescans; hand-in and craft-only progress is never recomputed here.
        if (!onlyFromCrafting && !consumes()) detect(ctx);
    }

    private void detect(TaskContext ctx) {
        long carried = countCarried(ctx.player());
        // Progress only rises: with count 10 and progress 6, carrying 4 changes nothing and
        // carrying 15 sets 10.
        if (carried > ctx.progress()) ctx.setProgress(Math.min(carried, count));
    }

    /** How many matching items the player carries right now. */
    public long countCarried(ServerPlayer player) {
        long total = 0;
        for (ItemStack stack : allSlots(player.getInventory())) {
            if (test(stack)) total += stack.getCount();
        }
        return total;
    }

    @Override public boolean canSubmit() { return consumes() && !onlyFromCrafting; }

    @Override public void submit(TaskContext ctx) {
        long needed = count - ctx.progress();
        // A task already at or past count takes nothing.
        if (needed <= 0) return;
        Inventory inventory = ctx.player().getInventory();
        long taken = 0;
        for (ItemStack stack : allSlots(inventory)) {
            // The loop stops once enough is taken, so later slots stay untouched.
            if (taken >= needed) break;
            if (test(stack)) {
                // Takes only what is still needed, e.g. 20 from a stack of 64; the value is at
                // most the stack's int count, so the cast does not truncate.
                int take = (int) Math.min(stack.getCount(), needed - taken);
                stack.shrink(take);
                taken += take;
            }
        }
        if (taken > 0) {
            // The inventory is marked changed and the open menu is broadcast after shrinking; a
            // partial hand-in, e.g. 5 of 20, still adds 5.
            inventory.setChanged();
            ctx.player().containerMenu.broadcastChanges();
            ctx.addProgress(taken);
        }
    }

    @Override public Component submitLabel() { return Component.translatable("corerpg_quests.task.hand_in"); }

    @Override public void addTooltip(List<Component> lines) {
        super.addTooltip(lines);
        if (canSubmit()) lines.add(Component.translatable("corerpg_quests.task.item.consumes"));
        if (onlyFromCrafting) lines.add(Component.translatable("corerpg_quests.task.item.only_from_crafting"));
    }

    /**
     * Armour goes feet to head and then the offhand, all after the main slots, so hand-ins draw
     * from the main inventory first.
     */
    private static final EquipmentSlot[] EQUIPMENT_ORDER = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND
    };

    /** Non-equipment slots in scan order followed by the armour and offhand, as a new list. */
    public static List<ItemStack> allSlots(Inventory inventory) {
        // The extra 5 capacity is for the four armour slots and the offhand.
        List<ItemStack> list = new ArrayList<>(inventory.getNonEquipmentItems().size() + 5);
        list.addAll(inventory.getNonEquipmentItems());
        for (EquipmentSlot slot : EQUIPMENT_ORDER) list.add(inventory.player.getItemBySlot(slot));
        return list;
    }
}
