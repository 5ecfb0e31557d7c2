/* Stand-in for Minecraft (written from the mod's callers): the integrated server. It runs on the caller's thread:
 * start(), then tick() per game tick (queued tasks run at the start of each tick), then stop(). */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.stream.Stream;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserNameToIdCache;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOG = LoggerFactory.getLogger("Server");

    /** Hooks the loader registers (before a server exists) to see the server's lifecycle and player events. */
    public interface Listener {
        default void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) { }
        default void starting(MinecraftServer server) { }
        default void started(MinecraftServer server) { }
        default void tickStart(MinecraftServer server) { }
        default void tickEnd(MinecraftServer server) { }
        default void stopping(MinecraftServer server) { }
        default void stopped(MinecraftServer server) { }
        default void playerJoin(ServerPlayer player) { }
        default void playerLeave(ServerPlayer player) { }
        /** A dead player was replaced by its respawned self. */
        default void playerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) { }
        /** A chat line from a player; false keeps it from being broadcast. */
        default boolean allowChat(ServerPlayer player, String message) { return true; }
        /** A system message was sent to the player (what the client's chat or overlay would show). */
        default void systemMessage(ServerPlayer player, Component message, boolean overlay) { }
    }

    public static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private final Path worldPath;
    private final boolean dedicated;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Services services = new Services(new UserNameToIdCache());
    private final PlayerList playerList = new PlayerList(this);
    private final RegistryAccess registryAccess;
    private final GameRules gameRules = new GameRules();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    /** Every system message the console received, oldest first. */
    public final List<Component> consoleMessages = new ArrayList<>();
    private Commands commands;
    private int tickCount;
    private boolean running;
    private boolean ticking;
    private boolean stopped;

    public MinecraftServer(Path worldPath, boolean dedicated) {
        this.worldPath = worldPath;
        this.dedicated = dedicated;
        this.registryAccess = createRegistryAccess();
    }

    /** The data-driven registries of a world (structures, biomes, enchantments) with their vanilla content. */
    public static RegistryAccess createRegistryAccess() {
        Registry<Structure> structures = new Registry<>(Registries.STRUCTURE);
        Structure.bootstrap(structures);
        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        Biomes.bootstrap(biomes);
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        return new RegistryAccess(structures, biomes, enchantments);
    }

    /** Creates the overworld and the commands, then fires starting and started. */
    public void start() {
        loadBlockTags(worldPath.resolve("datapacks"));
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        commands = new Commands(new CommandBuildContext(registryAccess));
        running = true;
        LISTENERS.forEach(l -> l.starting(this));
        LISTENERS.forEach(l -> l.started(this));
    }

    /** The world's data packs add to block tags: PACK/data/NS/tags/block/PATH.json, {"values": ["ns:block", ...]}. */
    private static void loadBlockTags(Path packs) {
        if (!Files.isDirectory(packs)) return;
        try (Stream<Path> files = Files.walk(packs)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                Path rel = packs.relativize(file);
                if (rel.getNameCount() < 6 || !rel.getName(1).toString().equals("data") || !rel.subpath(3, 5).toString().equals(Path.of("tags", "block").toString())) continue;
                String path = rel.subpath(5, rel.getNameCount()).toString().replace(File.separatorChar, '/');
                TagKey<Block> tag = TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath(rel.getName(2).toString(), path.substring(0, path.length() - 5)));
                for (JsonElement value : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("values")) {
                    BuiltInRegistries.BLOCK.addToTag(tag, BuiltInRegistries.BLOCK.getValue(Identifier.parse(value.getAsString())));
                }
            }
        } catch (IOException e) {
            LOG.warn("Cannot read the data packs in {}: {}", packs, e.toString());
        }
    }

    /** One game tick: queued tasks, the levels, then the end-of-tick listeners. */
    public void tick() {
        if (!running) return;
        ticking = true;
        try {
            tickCount++;
            LISTENERS.forEach(l -> l.tickStart(this));
            runAllTasks();
            for (ServerLevel level : levels.values()) level.tick();
            LISTENERS.forEach(l -> l.tickEnd(this));
        } finally {
            ticking = false;
        }
        if (!running) stop();
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Queues the task for the start of the next tick (the whole game runs on one thread). */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Asks the server to stop; it stops at once, or at the end of the current tick. */
    public void halt(boolean waitForShutdown) {
        running = false;
        if (!ticking) stop();
    }

    /** Fires stopping, disconnects every player, then fires stopped. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        running = false;
        LISTENERS.forEach(l -> l.stopping(this));
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) playerList.remove(p);
        runAllTasks();
        LISTENERS.forEach(l -> l.stopped(this));
    }

    public boolean isRunning() { return running; }
    public boolean isStopped() { return stopped; }
    public boolean isDedicatedServer() { return dedicated; }
    public int getTickCount() { return tickCount; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }

    /** Adds a level for another dimension (for "tp ... DIM"); an existing one is returned as is. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public GameRules getGameRules() { return gameRules; }
    public Services services() { return services; }

    /** A folder of the world, e.g. LevelResource.ROOT is the world folder itself. */
    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()).normalize(); }

    /** The console's command source: level 4, at the overworld origin. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), LevelBasedPermissionSet.OWNER, "Server",
                Component.literal("Server"), this, null, false);
    }

    @Override
    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        LOG.info(message.getString());
    }

    @Override public boolean shouldInformAdmins() { return false; }
}
