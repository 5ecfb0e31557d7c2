/*
 * Polls the player and adds progress while their line of sight lands on a matching block or
 * entity. The first poll where it doesn't resets progress to zero, so only an unbroken stretch of
 * looking counts. Progress is measured in ticks up to ticks. isObserving does the geometry: block
 * mode asks player.pick for the first block hit, and entity mode sweeps entities along the view
 * ray and rejects any hit that a nearer block hides. defineProps ties each editable field to the
 * schema through getter and setter lambdas.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Ref;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Look at a block or entity (continuously) for a certain number of ticks. */
public class ObservationTask extends Task {
    public enum Target implements StringRepresentable {
        BLOCK("block"), ENTITY("entity");

        private final String name;
        Target(String name) { this.name = name; }
        @Override public String getSerializedName() { return name; }
    }

    /**
     * Picks which of block or entity isObserving tests; the Ref for the other target is ignored.
     */
    public Target target = Target.BLOCK;
    public Ref block = new Ref(Identifier.withDefaultNamespace("enchanting_table"), false);
    /**
     * When null, any pickable non-spectator entity in view counts, because the final check at the
     * end of isObserving accepts it.
     */
    public Ref entity = null;
    public int ticks = 60;
    public double range = 0;       // 0 = vanilla interaction range

    @Override public TaskType<?> type() { return TaskTypes.OBSERVATION; }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.enumValue("target", Target.class, Target.BLOCK, () -> target, v -> target = v);
        p.ref("block", ResourceKind.BLOCK, () -> block, v -> block = v);
        p.ref("entity", ResourceKind.ENTITY, () -> entity, v -> entity = v);
        // The lower bound of 1 keeps maxProgress above zero.
        p.integer("ticks", 60, 1, 72000, () -> ticks, v -> ticks = v);
        p.decimal("range", 0, 0, 128, () -> range, v -> range = v);
    }

    /**
     * Progress is in ticks, the same unit that poll adds on each observing check.
     */
    @Override public long maxProgress() { return ticks; }
    @Override public boolean polls() { return true; }
    @Override public Component progressText(long p) {
        // Divides by 20 to show seconds, and caps progress at ticks, so 70 of 60 shows 3.0s /
        // 3.0s.
        return Component.literal(String.format(Locale.ROOT, "%.1fs / %.1fs", Math.min(p, ticks) / 20.0, ticks / 20.0));
    }

    @Override
    public void poll(TaskContext ctx) {
        // Each observing poll credits the book's detectionDelay in ticks, or 20 when there is no
        // book; with 20 and ticks 60, three observing polls in a row complete the task.
        int delay = book() == null ? 20 : book().detectionDelay;
        // Looking away drops progress back to zero; the progress > 0 guard skips a needless write
        // when it is already zero.
        if (isObserving(ctx.player())) ctx.setProgress(Math.min(ticks, ctx.progress() + delay));
        else if (ctx.progress() > 0) ctx.setProgress(0);
    }

    /**
     * Left empty because progress only ever comes from poll.
     */
    @Override public void recheck(TaskContext ctx) {}

    public boolean isObserving(ServerPlayer player) {
        // A positive range overrides both vanilla reaches; otherwise the player's block or entity
        // interaction range is used, depending on target.
        double reach = range > 0 ? range : target == Target.BLOCK ? player.blockInteractionRange() : player.entityInteractionRange();
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1).scale(reach));
        if (target == Target.BLOCK) {
            // The false argument makes the ray pass through fluids, so only solid block hits are
            // tested against the block Ref.
            HitResult hit = player.pick(reach, 1, false);
            return hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK
                    && block != null && block.matches(player.level().getBlockState(b.getBlockPos()));
        }
        // Stretches the player's box along the view direction and inflates it by one block, so
        // entities near the ray count as candidates.
        AABB box = player.getBoundingBox().expandTowards(player.getViewVector(1).scale(reach)).inflate(1);
        // The last argument is a squared distance, matching how getEntityHitResult compares
        // distances.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, box, e -> !e.isSpectator() && e.isPickable(), reach * reach);
        if (hit == null) return false;
        Entity seen = hit.getEntity();
        HitResult blockHit = player.pick(reach, 1, false);
        // An entity behind a wall doesn't count: a block hit closer to the eye than the entity hit
        // fails the check.
        if (blockHit.getType() == HitResult.Type.BLOCK && blockHit.getLocation().distanceToSqr(eye) < hit.getLocation().distanceToSqr(eye)) return false;
        return entity == null || entity.matches(seen);
    }

    @Override
    protected Component defaultTitle() {
        // Falls back to ? when the Ref for the current target is null.
        String what = target == Target.BLOCK ? (block == null ? "?" : block.toString()) : (entity == null ? "?" : entity.toString());
        return Component.translatable("corerpg_quests.task.observation.title", Component.literal(what));
    }

    @Override protected Icon defaultIcon() { return Icon.of(Items.SPYGLASS); }
}
