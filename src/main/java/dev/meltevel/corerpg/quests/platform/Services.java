/*
 * Finds the Platform implementation of the running loader once, when the class first loads,
 * through java.util.ServiceLoader over
 * META-INF/services/dev.meltevel.corerpg.quests.platform.Platform. The file lists one
 * implementation per loader; the first one whose class loads and can be built is used, and
 * having none is an error at start-up.
 */
package dev.meltevel.corerpg.quests.platform;

import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/** Access point for the loader-specific {@link Platform}. */
public final class Services {
    public static final Platform PLATFORM = load();

    private Services() {}

    private static Platform load() {
        Iterable<ServiceLoader.Provider<Platform>> providers =
                ServiceLoader.load(Platform.class, Services.class.getClassLoader()).stream()::iterator;
        for (ServiceLoader.Provider<Platform> provider : providers) {
            try {
                return provider.get();
            } catch (ServiceConfigurationError | LinkageError e) {
                // That loader's classes are not present; try the next implementation.
            }
        }
        throw new IllegalStateException("No Platform implementation found for the running loader");
    }
}
