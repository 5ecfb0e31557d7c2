/*
 * Holds client vein-mining state in static fields driven by the game loop. tick derives activation
 * from the server config, the key or qaHeld, and the open screen, sends a VeinState payload only
 * when activation or shape differs from the last sent pair, then refreshes the cached plan of
 * blocks. onScroll changes the shape and forces the next tick to re-plan, while submitWorld and
 * renderOverlay only read the cached preview. reset clears the sync state and the preview so the
 * next tick resends.
 */
package dev.meltevel.corerpg.quests.client.vein;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.meltevel.corerpg.quests.client.KeyBinds;
import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.vein.VeinMining;
import dev.meltevel.corerpg.quests.vein.VeinShape;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client-side vein mining: the hold keybind, the shape choice, the
 * server synchronisation and the world preview.
 *
 * <p>The preview runs the same {@link VeinMining} planner on the client's
 * view of the world.</p>
 */
/* loaded on the client only */
public final class VeinClient {

    /** Current activation, compared against the last sent one to send only changes. */
    private static boolean active;
    /** The shape the player scrolled to, sent along with the activation. */
    private static int shape;
    /** The activation last sent to the server. */
    private static boolean sentActive;

    /** The shape last sent to the server, sentinel to force the first send. */
    private static int sentShape = -1;

    /** The cached world preview, recomputed when the target or shape changes. */
    private static List<BlockPos> preview = List.of();
    /**
     * The target position, block state and shape the preview was planned for; tick compares all
     * three to decide whether to re-plan.
     */
    private static BlockPos previewOrigin;
    private static BlockState previewState;
    private static int previewShape = -1;
    /**
     * Ticks since the last plan; tick re-plans once it reaches 10, and onScroll sets it to 100 to
     * force a re-plan on the next tick.
     */
    private static int previewAge;

    private VeinClient() {
    }

    /** Drops the activation, the sync state and the preview. */
    public static void reset() {
        active = false;
        sentActive = false;
        // A shape index is never negative, so -1 guarantees the next tick sends the state again.
        sentShape = -1;
        // The chosen shape itself is kept.
        preview = List.of();
        // With no origin the cache can never match, so the next active tick re-plans.
        previewOrigin = null;
    }

    /** Whether vein mining (key held or QA force) is currently in effect. */
    public static boolean isActive() {
        return active;
    }

    /**
     * Test hook: vein mining is keybind-only, which a headless test cannot
     * scroll through, so the QA client forces the shape here.
     */
    public static void setShapeForQa(final int index) {
        // floorMod wraps negatives as well, so with n shapes an index of -1 becomes n - 1.
        shape = Math.floorMod(index, VeinShape.values().length);
    }

    /** Test-only: whether vein mining is forced on client-side. */
    public static boolean qaHeld;

    public static VeinShape shape() {
        return VeinShape.byIndex(shape);
    }

    /**
     * Once-per-tick: tracks the key, syncs changes to the server, and refreshes the
     * preview of what the shape mine would break.
     */
    public static void tick(final Minecraft mc) {
        // qaHeld lets the headless client-test hold vein mining (keys are not
        // physically pressable there) without flipping the live KeyMapping state.
        active = CoreConfig.SERVER.veinEnabled.get().booleanValue()
                && (KeyBinds.VEIN_MINE.isDown() || qaHeld) && mc.gui.screen() == null;

        // Sync activation and shape changes to the server.
        if (active != sentActive || shape != sentShape) {
            // The sent copies are updated even when there is no connection to send on.
            sentActive = active;
            sentShape = shape;
            if (mc.getConnection() != null) {
                Services.PLATFORM.sendToServer(new Payloads.VeinState(active, shape));
            }
        }

        // Clearing here leaves the draw methods nothing stale to show once the key is released.
        if (!active) {
            preview = List.of();
            previewOrigin = null;
            return;
        }

        // Recompute the preview only when the target block or the shape changed, or
        // the cached plan has aged out: even a steady target is re-planned every
        // 10 ticks.
        if (mc.hitResult instanceof final BlockHitResult bhr
                && mc.hitResult.getType() == HitResult.Type.BLOCK && mc.level != null && mc.player != null) {
            final BlockPos pos = bhr.getBlockPos();
            final BlockState state = mc.level.getBlockState(pos);
            if (pos.equals(previewOrigin) && state.equals(previewState)
                    && shape == previewShape && ++previewAge < 10) {
                return;
            }
            previewOrigin = pos;
            previewState = state;
            previewShape = shape;
            previewAge = 0;
            // Air gives an empty plan without calling the planner; the block cap comes from the
            // server config's veinMaxBlocks.
            preview = state.isAir() ? List.of()
                    : VeinMining.plan(mc.level, mc.player, pos, state, bhr.getDirection(),
                            shape(), CoreConfig.SERVER.veinMaxBlocks.get().intValue());
        } else {
            preview = List.of();
            previewOrigin = null;
        }
    }

    /**
     * Scrolling cycles the shape while active; returns whether the scroll was
     * consumed.
     */
    public static boolean onScroll(final double delta) {
        if (active && delta != 0) {
            // A positive delta steps back and a negative one forward, wrapping both ways; at index
            // 0 a positive scroll selects the last shape.
            shape = Math.floorMod(shape + (delta > 0 ? -1 : 1), VeinShape.values().length);
            // Surface the active shape so the HUD readout (and a headless QA test) can
            // confirm the scroll took effect; refresh the preview promptly too.
            final Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.gui.hud.setOverlayMessage(
                        Component.translatable("corerpg_quests.vein.shape", shape().displayName()), false);
            }
            // 100 is past the 10-tick limit, so the next tick re-plans even when the target is
            // unchanged.
            previewAge = 100;
            return true;
        }
        return false;
    }

    /** One-block outline, reused for every preview block (translated per position). */
    private static final VoxelShape BOX = Shapes.create(
            new AABB(0, 0, 0, 1, 1, 1).inflate(0.004));

    /** Draws the world preview outlines while vein mining is active. */
    public static void submitWorld(final SubmitNodeCollector collector, final Vec3 camera) {
        if (!active || preview.isEmpty() || !CoreConfig.CLIENT.veinPreview.get().booleanValue()) {
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        final float alpha = CoreConfig.CLIENT.veinPreviewAlpha.get().floatValue();
        final float width = mc.gameRenderer.gameRenderState().windowRenderState.appropriateLineWidth;
        int i = 0;
        for (final BlockPos pos : preview) {
            // A warm ramp: the first planned block orange, drifting toward pale
            // yellow for the last.
            final float t = preview.size() <= 1 ? 0F : i / (float) (preview.size() - 1);
            final float r = 1F;
            final float g = 0.55F + 0.35F * t;
            final float b = 0.15F + 0.25F * t;
            final PoseStack pose = new PoseStack();
            // The pose starts at identity, so each outline is placed relative to the camera.
            pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            collector.submitShapeOutline(pose, BOX, RenderTypes.lines(),
                    ARGB.colorFromFloat(alpha, r, g, b), width, false);
            i++;
        }
    }

    /**
     * A small fixed HUD near the crosshair: the mode being held and the
     * predicted block count.
     */
    public static void renderOverlay(final GuiGraphicsExtractor graphics, final Minecraft mc) {
        if (!active || !CoreConfig.CLIENT.veinOverlay.get().booleanValue()) {
            return;
        }
        // The readout sits 12px right of and 8px below the screen centre.
        final int x = graphics.guiWidth() / 2 + 12;
        final int y = graphics.guiHeight() / 2 + 8;
        final Component title = Component.translatable("corerpg_quests.vein.overlay",
                shape().displayName());
        final Component count = Component.translatable("corerpg_quests.vein.blocks",
                preview.size());
        // The box fits the wider of the two lines plus 8px, and runs from y - 3 to y + 21 to cover
        // both 10px-spaced lines.
        final int w = Math.max(mc.font.width(title), mc.font.width(count)) + 8;
        graphics.fill(x - 3, y - 3, x + w - 3, y + 21, 0xA0100A08);
        // A 1px strip on the box's left edge.
        graphics.fill(x - 3, y - 3, x - 2, y + 21, 0xFFE8A33D); // the accent edge
        graphics.text(mc.font, title, x + 1, y, 0xFFF2D49B, false);
        graphics.text(mc.font, count, x + 1, y + 10, 0xFFB8A58C, false);
    }
}
