/* Stand-in for the host's PoseStack: a plain replacement written from the mod's callers. */
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
