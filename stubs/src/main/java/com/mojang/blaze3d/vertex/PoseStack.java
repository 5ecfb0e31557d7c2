/* Stand-in for the host's (Minecraft) PoseStack, written from the mod's callers: a stack of 4x4 matrices. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void translate(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }

    public void pushPose() { stack.push(new Matrix4f(stack.peek())); }

    public void popPose() { stack.pop(); }

    /** The current matrix. */
    public Matrix4f pose() { return stack.peek(); }
}
