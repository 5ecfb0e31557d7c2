/* Stand-in for the host's (Minecraft) CameraRenderState, written from the mod's callers. */
package net.minecraft.client.renderer.state;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
