/* Stand-in for the host's (Minecraft) RenderPipeline, written from the mod's callers. Only a name. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
