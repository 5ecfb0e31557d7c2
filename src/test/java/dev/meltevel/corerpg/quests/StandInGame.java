package dev.meltevel.corerpg.quests;

import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.server.BookStorage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Test helper: starts the stand-in game as run.sh does (Main, the loader chosen by the
 * standin.loader property), once per test JVM, in a wiped working folder, and drives it with the
 * player actions of the run.
 */
public final class StandInGame {
    private static boolean started;

    private StandInGame() {}

    public static synchronized void start() {
        start(null);
    }

    /** Starts the game; a non-null {@code book} builds the quest book that is saved before the server starts. */
    public static synchronized void start(Consumer<QuestBook> book) {
        if (started) return;
        started = true;
        wipe(Path.of("config"));
        wipe(Path.of("world"));
        if (book != null) {
            StandInLoader.boot();
            QuestBook built = new QuestBook();
            book.accept(built);
            BookStorage.save(built, Path.of("config", CoreQuests.MOD_ID, "book"), new JsonCtx(MinecraftServer.createRegistryAccess()));
        }
        Main.start("Dev");
    }

    /** Stops the server as the game does (the mod saves) and starts a new one on the same folders, as a second run would. */
    public static synchronized void restart() {
        Main.stop();
        Main.start("Dev");
    }

    /** Performs the actions in order and returns the lines the run printed for them. */
    public static List<String> run(String... actions) {
        int from = Main.OUTPUT.size();
        for (String action : actions) Main.perform(action);
        return List.copyOf(Main.OUTPUT.subList(from, Main.OUTPUT.size()));
    }

    public static MinecraftServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    private static void wipe(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
