/*
 * Stand-in for NeoForge's mod loading: reads META-INF/neoforge.mods.toml, builds each mod's @Mod
 * classes with that mod's own event bus, fires the registration events on the mod buses, and
 * hooks the game's events onto NeoForge.EVENT_BUS. Started by StandInLoader.boot().
 */
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.loader.impl.ModMetadata;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class FMLLoader {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final List<RegisterGuiLayersEvent.Layer> GUI_LAYERS = new ArrayList<>();

    private FMLLoader() {}

    public static void load() {
        Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        ModMetadata.tomlTables("mods").forEach(t -> ids.add((String) t.get("modId")));
        ModList.start(ids);
        hookGameEvents();

        List<Class<?>> modClasses = findModClasses();
        for (String id : ids) {
            List<Class<?>> own = modClasses.stream().filter(c -> c.getAnnotation(Mod.class).value().equals(id)).toList();
            if (own.isEmpty()) continue;
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            MOD_BUSES.add(bus);
            own.forEach(c -> construct(c, bus));
        }

        for (Registry<?> registry : registrationOrder()) postToMods(new RegisterEvent(registry));
        postToMods(new RegisterPayloadHandlersEvent());
        postToMods(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        postToMods(new RegisterGuiLayersEvent(GUI_LAYERS));
        postToMods(new RegisterClientPayloadHandlersEvent());
    }

    private static void postToMods(Event event) {
        MOD_BUSES.forEach(bus -> bus.post(event));
    }

    /** Dependents last: items use blocks and data components, creative tabs list items. */
    private static List<Registry<?>> registrationOrder() {
        List<Registry<?>> order = new ArrayList<>(BuiltInRegistries.registries());
        order.remove(BuiltInRegistries.ITEM);
        order.remove(BuiltInRegistries.CREATIVE_MODE_TAB);
        order.add(BuiltInRegistries.ITEM);
        order.add(BuiltInRegistries.CREATIVE_MODE_TAB);
        return order;
    }

    /** Builds a @Mod class (if its dist includes this one), handing its constructor the mod bus and the dist. */
    private static void construct(Class<?> cls, IEventBus bus) {
        if (!Arrays.asList(cls.getAnnotation(Mod.class).dist()).contains(FMLEnvironment.getDist())) return;
        try {
            // Takes the first public constructor and supplies only the mod bus and the dist;
            // NeoForge also accepts ModContainer parameters, which throw here.
            Constructor<?> ctor = cls.getConstructors()[0];
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(t -> {
                if (t == IEventBus.class) return bus;
                if (t == Dist.class) return FMLEnvironment.getDist();
                throw new IllegalStateException("Unsupported @Mod constructor parameter " + t + " in " + cls);
            }).toArray();
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to build @Mod class " + cls.getName(), e);
        }
    }

    /** The @Mod classes in the jars/folders holding a neoforge.mods.toml: common ones first, then sided ones. */
    private static List<Class<?>> findModClasses() {
        List<String> names = new ArrayList<>();
        for (URL url : ModMetadata.resources(ModMetadata.NEOFORGE)) {
            try {
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                if (hasModAnnotation(in.readAllBytes())) names.add(e.getName());
                            }
                        }
                    }
                } else {
                    Path root = Path.of(url.toURI()).getParent().getParent();
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path p : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                            if (hasModAnnotation(Files.readAllBytes(p))) names.add(root.relativize(p).toString().replace('\\', '/'));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names.stream().sorted().toList()) {
            try {
                Class<?> c = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, ClassLoader.getSystemClassLoader());
                if (c.getAnnotation(Mod.class) != null) classes.add(c);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        classes.sort(Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length));
        return classes;
    }

    private static boolean hasModAnnotation(byte[] classFile) {
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR);
    }

    private static void hookGameEvents() {
        IEventBus bus = NeoForge.EVENT_BUS;
        MinecraftServer.LISTENERS.add(new MinecraftServer.Listener() {
            @Override
            public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
                // The command selection is always INTEGRATED here; NeoForge passes the server's
                // own selection, such as DEDICATED on a dedicated server.
                bus.post(new RegisterCommandsEvent(dispatcher, Commands.CommandSelection.INTEGRATED, context));
            }

            @Override public void starting(MinecraftServer server) { bus.post(new ServerStartingEvent(server)); }
            @Override public void stopped(MinecraftServer server) { bus.post(new ServerStoppedEvent(server)); }
            // Only the Post server tick event is posted; NeoForge also fires ServerTickEvent.Pre
            // before each tick.
            @Override public void tickEnd(MinecraftServer server) { bus.post(new ServerTickEvent.Post(server)); }
            @Override public void playerJoin(ServerPlayer player) { bus.post(new PlayerEvent.PlayerLoggedInEvent(player)); }
            @Override public void playerLeave(ServerPlayer player) { bus.post(new PlayerEvent.PlayerLoggedOutEvent(player)); }

            @Override
            public boolean allowChat(ServerPlayer player, String message) {
                return !bus.post(new ServerChatEvent(player, message)).isCanceled();
            }
        });
        Minecraft mc = Minecraft.getInstance();
        // As with server ticks, only ClientTickEvent.Post is posted, never Pre.
        mc.addTickListener(() -> bus.post(new ClientTickEvent.Post()));
        mc.addDisconnectListener(() -> bus.post(new ClientPlayerNetworkEvent.LoggingOut()));
        mc.addLevelRenderListener((collector, state) -> bus.post(new SubmitCustomGeometryEvent(state, collector)));
        mc.gui.hud.addLayer((graphics, delta) -> GUI_LAYERS.forEach(l -> l.layer().render(graphics, delta)));
    }
}
