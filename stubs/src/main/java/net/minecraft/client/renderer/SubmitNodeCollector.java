/* Stand-in for the host's (Minecraft) SubmitNodeCollector, written from the mod's callers: it records what the world pass submits. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

public class SubmitNodeCollector {
    /** A submitted outline at world position (pose translation plus camera). */
    public record Outline(double x, double y, double z, VoxelShape shape, RenderType type, int color, float width) {}

    private final Vec3 camera;
    private final List<Outline> outlines = new ArrayList<>();

    public SubmitNodeCollector(Vec3 camera) { this.camera = camera; }

    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width, boolean unused) {
        Vector3f t = pose.pose().getTranslation(new Vector3f());
        outlines.add(new Outline(t.x + camera.x, t.y + camera.y, t.z + camera.z, shape, type, color, width));
    }

    public List<Outline> outlines() { return outlines; }
}
