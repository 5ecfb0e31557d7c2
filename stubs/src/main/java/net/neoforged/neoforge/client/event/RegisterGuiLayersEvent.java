/* Stand-in for NeoForge's RegisterGuiLayersEvent (mod bus): collects HUD layers, drawn in order by LoaderHooks. */
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** A mod layer drawn right above the layer {@code above}. */
    public record Layer(Identifier above, Identifier id, GuiLayer layer) {}

    private final List<Layer> layers;

    public RegisterGuiLayersEvent(List<Layer> layers) {
        this.layers = layers;
    }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        if (layers.stream().anyMatch(l -> l.id().equals(id))) throw new IllegalArgumentException("GUI layer " + id + " already registered");
        layers.add(new Layer(other, id, layer));
    }
}
