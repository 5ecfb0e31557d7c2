/* Stand-in for Fabric API's LevelRenderEvents, written from the mod's callers; fired by LoaderHooks. */
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;

public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>();

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(LevelRenderContext context);
    }

    public interface LevelRenderContext {
        SubmitNodeCollector submitNodeCollector();
        LevelRenderState levelState();
    }
}
