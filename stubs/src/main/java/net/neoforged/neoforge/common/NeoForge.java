/* Stand-in for NeoForge's NeoForge: the game event bus, on the served event bus library. */
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    static {
        // The bus logs through log4j-api; without this it complains that no log4j implementation is present.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
