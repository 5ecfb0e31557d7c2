/*
 * Requires the player to hand in a configured amount of a fluid, measured in millibuckets, by
 * submitting filled buckets from their inventory. Submission walks the inventory slot by slot,
 * consumes matching buckets one at a time and credits 1000 per bucket. It gives back an empty
 * bucket for each one and stops once progress reaches the amount. Progress text and title format
 * the numbers with grouping separators.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.mixin.BucketItemAccessor;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class FluidTask extends Task {

    public Identifier fluid = Identifier.withDefaultNamespace("water");
    /**
     * Millibuckets; the default of 1000 equals one bucket.
     */
    public long amount = 1000;

    @Override
    public TaskType<?> type() {
        return TaskTypes.FLUID;
    }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.resource("fluid", ResourceKind.FLUID,
                Identifier.withDefaultNamespace("water"), () -> fluid, v -> fluid = v);
        p.longValue("amount", 1000, 1, Long.MAX_VALUE >> 1, () -> amount, v -> amount = v);
    }

    @Override
    public long maxProgress() {
        return amount;
    }

    @Override
    public boolean canSubmit() {
        return true;
    }

    /** Drains matching buckets from the player's inventory, one at a time, up to the requirement. */
    @Override
    public void submit(TaskContext ctx) {
        var inv = ctx.player().getInventory();
        boolean changed = false;
        // Both loops recheck progress, so submission stops mid-stack once the goal is met and
        // leftover buckets stay in the inventory.
        for (int i = 0; i < inv.getContainerSize() && ctx.progress() < amount; i++) {
            net.minecraft.world.item.ItemStack stack = inv.getItem(i);
            if (stack.getItem() instanceof net.minecraft.world.item.BucketItem bucket
                    && matches(((BucketItemAccessor) bucket).corerpg$getContent())) {
                while (!stack.isEmpty() && ctx.progress() < amount) {
                    stack.shrink(1);
                    // Each bucket credits a full 1000: with amount 1500, two buckets are taken and
                    // progress reaches 2000, which progressText shows as 1,500 / 1,500 mB.
                    ctx.addProgress(1000);
                    net.minecraft.world.item.ItemStack empty =
                            new net.minecraft.world.item.ItemStack(
                                    net.minecraft.world.item.Items.BUCKET);
                    // When the inventory has no room for the empty bucket, it is dropped at the
                    // player instead.
                    if (!inv.add(empty)) {
                        ctx.player().drop(empty, false, net.minecraft.util.Prediction.SERVER_ONLY);
                    }
                    changed = true;
                }
            }
        }
        // Inventory and open menu are synced once after the loop, and only if a bucket was taken.
        if (changed) {
            inv.setChanged();
            ctx.player().containerMenu.broadcastChanges();
        }
    }

    private boolean matches(net.minecraft.world.level.material.Fluid content) {
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(content).equals(fluid);
    }

    @Override
    public Component progressText(long progress) {
        // Progress above the amount is clamped for display; Locale.ROOT gives comma grouping, such
        // as 2,000 / 5,000 mB.
        return Component.literal(
                String.format(java.util.Locale.ROOT, "%,d / %,d mB", Math.min(progress, amount), amount));
    }

    @Override
    protected Component defaultTitle() {
        var f = net.minecraft.core.registries.BuiltInRegistries.FLUID.getValue(fluid);
        // The name uses the block translation key block.<namespace>.<path>, but only when the
        // registry lookup returned non-null; otherwise the raw id is shown.
        Component name = Component.translatable("block." + fluid.getNamespace() + "." + fluid.getPath());
        return Component.translatable("corerpg_quests.task.fluid.title",
                String.format(java.util.Locale.ROOT, "%,d", amount),
                f == null ? Component.literal(fluid.toString()) : name);
    }

    @Override
    protected Icon defaultIcon() {
        var f = net.minecraft.core.registries.BuiltInRegistries.FLUID.getValue(fluid);
        // Uses the fluid's bucket item when it has one other than air, else a plain empty bucket.
        return f != null && f.getBucket() != net.minecraft.world.item.Items.AIR
                ? Icon.of(f.getBucket())
                : Icon.of(net.minecraft.world.item.Items.BUCKET);
    }
}
