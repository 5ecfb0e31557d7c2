/* Stand-in for the host's (Minecraft) Minecraft client, written from the mod's callers. One client in the JVM, on the
 * main thread: a 1280x720 window at GUI scale 2 (640x360 GUI pixels), the Gui (screen, HUD, toasts), a task queue
 * drained each tick, and a player standing for one server player of the integrated server.
 * Driving it: joinWorld(server, name)/disconnect; tick(); keyPress/keyRelease/charTyped/type (SDL scancodes); mousePress/mouseMove/
 * mouseRelease/click/drag/scroll (GUI pixels, SDL buttons 1 left, 2 middle, 3 right); render() / saveScreenshot().
 * Loaders hook in with addTickListener (end of tick), gui.hud.addLayer, addLevelRenderListener and
 * addDisconnectListener. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final Gui gui;
    public LocalPlayer player;
    /** The client's view of the world: the integrated server's level the player is in. */
    public Level level;
    public HitResult hitResult;

    private final Window window = new Window(1280, 720, 2);
    private final SoundManager soundManager = new SoundManager();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final List<Runnable> tickListeners = new ArrayList<>();
    private final List<Runnable> disconnectListeners = new ArrayList<>();
    private final List<BiConsumer<SubmitNodeCollector, LevelRenderState>> levelRenderListeners = new ArrayList<>();
    private final Set<Integer> heldKeys = new HashSet<>();
    private MinecraftServer server;
    private ClientPacketListener connection;
    private SubmitNodeCollector lastSubmits;
    private long ticks;
    private boolean running = true;
    private int eventModifiers, heldButton, lastClickButton;
    private long lastClickTick = -100;
    /** The server hook (added once) and the name of the player joining through joinWorld. */
    private boolean hooked;
    private String joining;

    private Minecraft() { gui = new Gui(this); }

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public void execute(Runnable task) { tasks.add(task); }

    public MinecraftServer getSingleplayerServer() { return server; }
    public ClientPacketListener getConnection() { return connection; }
    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    /** Client time in milliseconds: 50 per tick. */
    public long millis() { return ticks * 50; }
    /** What the world pass submitted in the last render(). */
    public SubmitNodeCollector lastSubmits() { return lastSubmits; }

    // Left/right Ctrl are scancodes 224/228, Shift 225/229, Alt 226/230.
    public boolean hasControlDown() { return (eventModifiers & 2) != 0 || heldKeys.contains(224) || heldKeys.contains(228); }
    public boolean hasShiftDown() { return (eventModifiers & 1) != 0 || heldKeys.contains(225) || heldKeys.contains(229); }
    public boolean hasAltDown() { return (eventModifiers & 4) != 0 || heldKeys.contains(226) || heldKeys.contains(230); }

    public void addTickListener(Runnable listener) { tickListeners.add(listener); }
    public void addDisconnectListener(Runnable listener) { disconnectListeners.add(listener); }
    public void addLevelRenderListener(BiConsumer<SubmitNodeCollector, LevelRenderState> listener) { levelRenderListeners.add(listener); }

    /** Joins the integrated server as the named player; the client is connected before the server's join listeners
     * run, so it gets what they send. Server messages to the player then show in the HUD (overlay) or the chat list. */
    public ServerPlayer joinWorld(MinecraftServer server, String name) {
        if (!hooked) {
            hooked = true;
            MinecraftServer.LISTENERS.add(0, new MinecraftServer.Listener() {
                @Override
                public void playerJoin(ServerPlayer joined) {
                    if (player == null && joined.getGameProfile().name().equals(joining)) connect(joined.getServer(), joined);
                }

                @Override
                public void playerRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
                    if (player != null && oldPlayer.getUUID().equals(player.getUUID())) connect(newPlayer.getServer(), newPlayer);
                }

                @Override
                public void systemMessage(ServerPlayer to, Component message, boolean overlay) {
                    if (player == null || !to.getUUID().equals(player.getUUID())) return;
                    if (overlay) gui.hud.setOverlayMessage(message, false);
                    else gui.hud.addChat(message);
                }
            });
        }
        joining = name;
        ServerPlayer joined = server.getPlayerList().join(name);
        joining = null;
        if (player == null) connect(server, joined);
        return joined;
    }

    private void connect(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.connection = new ClientPacketListener(server, serverPlayer);
        this.player = new LocalPlayer(connection);
        this.level = player.level();
    }

    /** Leaves the world: the disconnect listeners run, then screen, toasts, player and level are dropped. */
    public void disconnect() {
        disconnectListeners.forEach(Runnable::run);
        gui.setScreen(null);
        gui.toastManager().clear();
        player = null;
        level = null;
        connection = null;
        hitResult = null;
    }

    /** One client tick: queued tasks, the player follows its server player, the screen, HUD and toasts, then the tick listeners. */
    public void tick() {
        ticks++;
        while (!tasks.isEmpty()) tasks.poll().run();
        if (player != null) {
            player.follow();
            // The player's input reaches the server each tick: holding shift sneaks.
            player.connection.serverPlayer().setShiftKeyDown(hasShiftDown());
            level = player.level();
            hitResult = player.pick(player.blockInteractionRange(), 1.0F, false);
        }
        if (gui.screen() != null) gui.screen().tick();
        gui.hud.tick();
        gui.toastManager().tick();
        tickListeners.forEach(Runnable::run);
        // The game draws frames between ticks; a screen lays out what clicks hit as it draws.
        if (gui.screen() != null) render();
    }

    // ---- input ----

    /** A key goes down: the open screen gets it, else the key mappings on it are clicked. */
    public void keyPress(int key, int modifiers) {
        heldKeys.add(key);
        eventModifiers = modifiers;
        Screen screen = gui.screen();
        if (screen != null) screen.keyPressed(new KeyEvent(key, key, modifiers | heldModifiers()));
        else KeyMapping.click(key);
        eventModifiers = 0;
    }

    public void keyRelease(int key) {
        heldKeys.remove(key);
        KeyMapping.set(key, false);
        if (gui.screen() != null) gui.screen().keyReleased(new KeyEvent(key, key, heldModifiers()));
    }

    private int heldModifiers() { return (hasShiftDown() ? 1 : 0) | (hasControlDown() ? 2 : 0) | (hasAltDown() ? 4 : 0); }

    public void charTyped(int codepoint) {
        if (gui.screen() != null) gui.screen().charTyped(new CharacterEvent(codepoint));
    }

    public void type(String text) { text.codePoints().forEach(this::charTyped); }

    private double guiX() { return mouseHandler.xpos() / window.getGuiScale(); }
    private double guiY() { return mouseHandler.ypos() / window.getGuiScale(); }

    /** Moves the cursor to a GUI position, dragging in the open screen while a button is held. */
    public void mouseMove(double x, double y) {
        double dx = x - guiX(), dy = y - guiY();
        mouseHandler.setPos(x * window.getGuiScale(), y * window.getGuiScale());
        if (heldButton != 0 && gui.screen() != null) gui.screen().mouseDragged(new MouseButtonEvent(x, y, heldButton), dx, dy);
    }

    public void mousePress(double x, double y, int button) {
        mouseMove(x, y);
        // The player clicks on what the screen last drew: the game draws a frame every few milliseconds.
        if (gui.screen() != null) render();
        boolean doubleClick = button == lastClickButton && ticks - lastClickTick <= 5;
        lastClickButton = button;
        lastClickTick = ticks;
        heldButton = button;
        if (gui.screen() != null) gui.screen().mouseClicked(new MouseButtonEvent(x, y, button), doubleClick);
    }

    public void mouseRelease(double x, double y, int button) {
        mouseMove(x, y);
        heldButton = 0;
        if (gui.screen() != null) gui.screen().mouseReleased(new MouseButtonEvent(x, y, button));
    }

    public void click(double x, double y, int button) {
        mousePress(x, y, button);
        mouseRelease(x, y, button);
    }

    /** Presses at (x0, y0), moves to (x1, y1) in eight steps and releases there. */
    public void drag(double x0, double y0, double x1, double y1, int button) {
        mousePress(x0, y0, button);
        for (int i = 1; i <= 8; i++) mouseMove(x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        mouseRelease(x1, y1, button);
    }

    /** Turns the wheel at a GUI position (positive = up / away): the open screen scrolls, else the hotbar. */
    public void scroll(double x, double y, double amount) {
        mouseMove(x, y);
        mouseHandler.scroll(0, amount);
    }

    // ---- rendering ----

    /** Draws one frame: a sky-and-ground backdrop, the world pass, the HUD, the open screen, its tooltip and the toasts. */
    public GuiGraphicsExtractor render() {
        int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(w, h, window.getGuiScale());
        g.fill(0, 0, w, h / 2, 0xFF7BA4DB);
        g.fill(0, h / 2, w, h, 0xFF5D7C3A);
        if (player != null) {
            LevelRenderState state = new LevelRenderState();
            state.cameraRenderState.pos = player.getEyePosition();
            lastSubmits = new SubmitNodeCollector(state.cameraRenderState.pos);
            levelRenderListeners.forEach(l -> l.accept(lastSubmits, state));
            gui.hud.extractRenderState(g, font, DeltaTracker.ONE);
        }
        Screen screen = gui.screen();
        if (screen != null) {
            g.nextStratum();
            screen.extractRenderState(g, (int) guiX(), (int) guiY(), 1.0F);
        }
        g.extractDeferredTooltip(font);
        g.nextStratum();
        gui.toastManager().extractRenderState(g);
        g.flush();
        return g;
    }

    /** Renders a frame and writes it as a PNG. */
    public GuiGraphicsExtractor saveScreenshot(File file) throws IOException {
        GuiGraphicsExtractor g = render();
        ImageIO.write(g.image(), "png", file);
        return g;
    }
}
