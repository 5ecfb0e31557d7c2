/*
 * Builds the ordered list of positions that one chain break will cover. collect picks a builder by
 * shape. Shapeless floods outward through matching neighbors, while the tunnel, square and
 * staircase builders walk a fixed pattern and keep only positions the breakable predicate accepts,
 * skipping the rest without stopping. Every builder puts the origin first without testing it and
 * stops once max positions are held.
 */
package dev.meltevel.corerpg.quests.vein;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class VeinShapes {

    private VeinShapes() {}

    /**
     * @param face       side face of the broken block
     * @param horizontal horizontal direction the player is facing (escape tunnel)
     * @param matches    may the chain touch this position at all (shapeless)
     * @param breakable  may this position be broken right now (shaped modes)
     * @return origin first, at most {@code max} positions, BFS order for shapeless
     */
    public static List<BlockPos> collect(
            VeinShape shape, BlockPos origin, Direction face, Direction horizontal,
            Predicate<BlockPos> matches, Predicate<BlockPos> breakable, int max) {
        // A non-positive budget returns an empty immutable list, the only case where the origin is
        // absent.
        if (max <= 0) {
            return List.of();
        }
        return switch (shape) {
            case SHAPELESS -> shapeless(origin, matches, max);
            // Tunnels run opposite the clicked face, deeper into the block. Small is a 1x1 line,
            // mining is 1 wide by 2 high, and large is 3x3.
            case SMALL_TUNNEL -> tunnel(origin, face.getOpposite(), 0, 1, breakable, max);
            case MINING_TUNNEL -> tunnel(origin, face.getOpposite(), 0, 2, breakable, max);
            case LARGE_TUNNEL -> tunnel(origin, face.getOpposite(), 1, 3, breakable, max);
            case SMALL_SQUARE -> square(origin, face, breakable, max);
            case ESCAPE_TUNNEL -> escape(origin, horizontal, breakable, max);
        };
    }

    /** BFS over the 26 neighbors, each batch sorted nearest to the origin first. */
    static List<BlockPos> shapeless(BlockPos origin, Predicate<BlockPos> matches, int max) {
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(origin);
        seen.add(origin);
        // The budget is checked before each poll, so at most max positions are emitted even though
        // the queue may hold more.
        while (!queue.isEmpty() && result.size() < max) {
            BlockPos pos = queue.poll();
            result.add(pos);
            List<BlockPos> next = new ArrayList<>(26);
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        BlockPos n = pos.offset(dx, dy, dz);
                        // seen is marked before matches is tested, so each position is tested at
                        // most once and a rejected one is never retried from another neighbor.
                        if (seen.add(n) && matches.test(n)) {
                            next.add(n);
                        }
                    }
                }
            }
            // Nearest neighbors first, so the shape stays compact when the budget runs out.
            next.sort(Comparator.comparingDouble(p -> p.distSqr(origin)));
            // Because each batch is sorted on its own, the queue is nearest-first only within one
            // expansion, not across the whole queue.
            queue.addAll(next);
        }
        return result;
    }

    /**
     * Tunnel along {@code dir} starting at the origin (origin listed first).
     * Cross-section: halfWidth columns to each side, vertical range per {@code height}:
     * 1 = level band, 2 = band + one above, 3 = band + one above/below; along a
     * vertical axis height 2 is a single layer.
     */
    static List<BlockPos> tunnel(
            BlockPos origin, Direction dir, int halfWidth, int height,
            Predicate<BlockPos> breakable, int max) {
        // Width axis and height axis, perpendicular to the tunnel direction.
        Direction side;
        Direction up;
        if (dir.getAxis() == Direction.Axis.Y) {
            // Straight down/up: the cross-section is horizontal — fixed orientation.
            side = Direction.EAST;
            up = Direction.SOUTH;
        } else {
            side = dir.getClockWise();
            up = Direction.UP;
        }
        // Example: height 3 gives h from -1 to 1, height 2 gives 0 to 1, and height 1 gives 0 to
        // 0.
        int lo = height == 3 ? -1 : 0;
        int hi = height == 3 ? 1 : height - 1;
        if (dir.getAxis() == Direction.Axis.Y && height == 2) {
            hi = 0; // vertical axis with height 2 -> single layer
        }
        Set<BlockPos> result = new LinkedHashSet<>();
        result.add(origin);
        // Capping depth at max ends the walk even when nothing ahead is breakable. Unbreakable
        // positions leave gaps but do not stop the tunnel. Depth 0 is the origin's own layer, so
        // its cross-section neighbors come first.
        for (int depth = 0; depth < max && result.size() < max; depth++) {
            BlockPos layer = origin.relative(dir, depth);
            for (int h = lo; h <= hi && result.size() < max; h++) {
                for (int w = -halfWidth; w <= halfWidth && result.size() < max; w++) {
                    BlockPos pos = layer.relative(up, h).relative(side, w);
                    if (pos.equals(origin)) {
                        continue;
                    }
                    if (breakable.test(pos)) {
                        result.add(pos);
                    }
                }
            }
        }
        // Insertion order is kept, so the copy lists the origin first and then positions layer by
        // layer.
        return new ArrayList<>(result);
    }

    /** 3x3 plane through the origin perpendicular to the broken face, origin included. */
    static List<BlockPos> square(BlockPos origin, Direction face, Predicate<BlockPos> breakable, int max) {
        Direction a;
        Direction b;
        // The plane is spanned by the two axes other than the face's: an X face gives the Y-Z
        // plane, a Y face the X-Z plane and a Z face the X-Y plane.
        switch (face.getAxis()) {
            case X -> {
                a = Direction.UP;
                b = Direction.SOUTH;
            }
            case Y -> {
                a = Direction.EAST;
                b = Direction.SOUTH;
            }
            default -> {
                a = Direction.UP;
                b = Direction.EAST;
            }
        }
        List<BlockPos> result = new ArrayList<>();
        result.add(origin);
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                BlockPos pos = origin.relative(a, i).relative(b, j);
                // Since the budget is checked inside the loop, a small max truncates the square in
                // row order, starting from the corner at i=-1, j=-1.
                if (result.size() < max && !pos.equals(origin) && breakable.test(pos)) {
                    result.add(pos);
                }
            }
        }
        return result;
    }

    /** Staircase: a 3-high column, then one block ahead horizontally and one up, repeated. */
    static List<BlockPos> escape(
            BlockPos origin, Direction horizontal, Predicate<BlockPos> breakable, int max) {
        Set<BlockPos> result = new LinkedHashSet<>();
        result.add(origin);
        BlockPos step = origin;
        // Example facing north from origin (0,0,0): the first column adds (0,1,0) and (0,2,0),
        // then step moves to (0,1,-1), whose column covers y 1 to 3. The max*2 cap ends the loop
        // when too few positions are breakable.
        for (int i = 0; i < max * 2 && result.size() < max; i++) {
            for (int h = 0; h <= 2 && result.size() < max; h++) {
                BlockPos pos = step.above(h);
                if (pos.equals(origin)) {
                    continue;
                }
                if (breakable.test(pos)) {
                    result.add(pos);
                }
            }
            step = step.relative(horizontal).above();
        }
        return new ArrayList<>(result);
    }
}
