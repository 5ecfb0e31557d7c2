/* Stand-in for the host (Minecraft): ray tests against entities, written from the mod's callers. */
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** Nearest entity in the box (other than the shooter) whose box the segment from..to crosses, within maxDistSqr. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        EntityHitResult result = null;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            AABB eb = e.getBoundingBox().inflate(0.3);
            Optional<Vec3> hit = eb.contains(from) ? Optional.of(from) : eb.clip(from, to);
            if (hit.isPresent()) {
                double d = from.distanceToSqr(hit.get());
                if (d < best || best == 0) {
                    best = d;
                    result = new EntityHitResult(e, hit.get());
                }
            }
        }
        return result;
    }
}
