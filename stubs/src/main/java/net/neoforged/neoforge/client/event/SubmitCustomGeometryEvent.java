/* Stand-in for NeoForge's SubmitCustomGeometryEvent (game bus): world-space drawing for a frame. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final SubmitNodeCollector collector;

    public SubmitCustomGeometryEvent(LevelRenderState levelRenderState, SubmitNodeCollector collector) {
        this.levelRenderState = levelRenderState;
        this.collector = collector;
    }

    public LevelRenderState getLevelRenderState() { return levelRenderState; }
    public SubmitNodeCollector getSubmitNodeCollector() { return collector; }
}
