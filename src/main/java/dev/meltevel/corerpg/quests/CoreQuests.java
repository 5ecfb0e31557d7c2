/*
 * Holds the mod's id, name and logger, plus a one-shot init that sets up the engine. init
 * bootstraps the built-in task, reward and filter types, pushes entries into the registries the
 * helper supplies, then bootstraps packets and logs how many types exist. id builds identifiers in
 * this mod's namespace.
 */
package dev.meltevel.corerpg.quests;

import dev.meltevel.corerpg.quests.filter.FilterTypes;
import dev.meltevel.corerpg.quests.network.Packets;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.registry.RegistryHelper;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core RPG 任务引擎。本类持有元数据和引导逻辑。
 */
public final class CoreQuests {
    public static final String MOD_ID = "corerpg_quests";
    public static final String MOD_NAME = "Core RPG - Quests Engine";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);

    private static boolean initialized;

    private CoreQuests() {
    }

    public static Identifier id(String path) {
        // For example, id("main") yields corerpg_quests:main.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * 只生效一次，重复调用会被忽略。注册内置类型，并把条目推入由
     * {@code registries} 提供的注册表中。
     */
    public static void init(RegistryHelper registries) {
        // The flag is set before any bootstrap runs, so a nested call to init during bootstrap
        // returns at once, and a bootstrap that throws is not retried by later calls.
        if (initialized) return;
        initialized = true;

        // Type bootstraps come before ModRegistry.register, and packets come after it.
        TaskTypes.bootstrap();
        RewardTypes.bootstrap();
        FilterTypes.bootstrap();
        ModRegistry.register(registries);

        Packets.bootstrap();

        // The counts are read after all bootstraps, so they include every built-in type registered
        // above.
        LOG.info("{} initialised: {} task types, {} reward types, {} filter types", MOD_NAME,
            TaskTypes.all().size(), RewardTypes.all().size(), FilterTypes.all().size());
    }
}
