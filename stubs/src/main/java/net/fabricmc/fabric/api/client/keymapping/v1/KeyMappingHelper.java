/* Stand-in for Fabric API's KeyMappingHelper, written from the mod's callers. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MODDED = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        if (MODDED.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice");
        MODDED.add(mapping);
        return mapping;
    }

    /** The mappings mods added, in order (what the options screen would list after vanilla's). */
    public static List<KeyMapping> registered() {
        return List.copyOf(MODDED);
    }
}
