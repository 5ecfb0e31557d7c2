/*
 * Runs an optional QA script from a system property. On the first tick the script is split on
 * semicolons into a step queue, and afterwards one step is run per tick once a player exists and
 * ClientQuests reports ready. A 40-tick delay comes before the first step, and after each non-wait
 * step the next one waits at least 2 ticks. wait steps set the countdown directly. Each step is
 * split at its first colon into an action and an argument, and is dispatched to screens, server
 * payloads, VeinClient or the player.
 */
package dev.meltevel.corerpg.quests.client;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.client.screen.FilterEditorScreen;
import dev.meltevel.corerpg.quests.client.screen.QuestBookScreen;
import dev.meltevel.corerpg.quests.client.screen.TeamScreen;
import dev.meltevel.corerpg.quests.client.screen.editor.PropertyEditorScreen;
import dev.meltevel.corerpg.quests.client.screen.editor.RewardTablesScreen;
import dev.meltevel.corerpg.quests.client.vein.VeinClient;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;

/**
 * In-game QA hook: when the system property
 * <code>corerpg_quests.qa.script</code> is set, drives a scripted sequence of
 * steps on the client — open the book at a quest, toggle edit mode, type
 * a filter, run a command as the player — so many cases can be checked
 * without a human at the keyboard.  A no-op otherwise.
 *
 * <p>Script format: {@code step:arg;step:arg;...}, executed with a small gap
 * between steps so client state settles. Steps: {@code wait:<ticks>},
 * {@code open:<questId>}, {@code editor:<objectId>}, {@code filter:<expr>},
 * {@code edit:on|off}, {@code command:<text>} (as the player, with {@code +}
 * standing for a space), {@code team}, {@code tables}, {@code pin:<questId>},
 * {@code look:<yaw>,<pitch>}, {@code vein:on|off}, {@code vein_shape:<index>},
 * {@code close}, {@code quit}.
 */
public final class ClientQa {
    /**
     * The static fields are shared across ticks and never reset, so a script runs at most once per
     * client session.
     */
    private static final Deque<String> STEPS = new ArrayDeque<>();
    private static boolean loaded;
    /**
     * This counts the ticks left before the next step runs.
     */
    private static int wait;
    private static boolean started;

    private ClientQa() {
    }

    public static void tick(Minecraft mc) {
        // The property is read only once, and an absent property gives an empty script and
        // therefore an empty queue.
        if (!loaded) {
            loaded = true;
            String script = System.getProperty("corerpg_quests.qa.script", "");
            for (String step : script.split(";")) {
                if (!step.isBlank()) {
                    // Steps are trimmed, and blank ones (for example from a trailing semicolon)
                    // are dropped.
                    STEPS.add(step.trim());
                }
            }
            if (!STEPS.isEmpty()) {
                CoreQuests.LOG.info("QA script loaded with {} steps", STEPS.size());
            }
        }
        if (STEPS.isEmpty() || mc.player == null) {
            return;
        }
        // Give the client time to join a server and receive the first sync.
        if (!ClientQuests.ready()) {
            return;
        }
        if (!started) {
            started = true;
            // The first step is held back 40 ticks after the client first becomes ready.
            wait = 40;
        }
        if (wait > 0) {
            wait--;
            return;
        }
        String step = STEPS.poll();
        // The split happens at the first colon only, so look:90,0 gives the action look and the
        // argument 90,0, and a step with no colon gets an empty argument.
        String action = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        CoreQuests.LOG.info("QA step: {}", step);
        switch (action) {
            // This replaces the countdown outright, so wait:0 lets the next step run on the next
            // tick. A non-numeric argument throws NumberFormatException.
            case "wait" -> wait = Integer.parseInt(arg);
            case "open" -> QuestBookScreen.open(arg);
            case "screenshot", "hud" -> CoreQuests.LOG.warn("QA step {} is not supported on this version", step);
            case "edit" -> Services.PLATFORM.sendToServer(new Payloads.SetEditMode(arg.equals("on")));
            case "team" -> mc.gui.setScreen(new TeamScreen(mc.gui.screen()));
            case "tables" ->
                    mc.gui.setScreen(new RewardTablesScreen(
                            mc.gui.screen()));
            case "editor" -> {
                QuestObject target = ClientQuests.book() == null ? null : ClientQuests.book().get(arg);
                if (target != null) {
                    mc.gui.setScreen(new PropertyEditorScreen(
                            mc.gui.screen(), target));
                }
            }
            case "filter" -> mc.gui.setScreen(
                    FilterEditorScreen.forExpression(mc.gui.screen(), arg, s -> {}));
            case "command" -> {
                // Every + becomes a space, and a leading slash is stripped before the command is
                // sent.
                String command = arg.replace('+', ' ');
                mc.player.connection.sendCommand(command.startsWith("/") ? command.substring(1) : command);
            }
            case "pin" -> Services.PLATFORM.sendToServer(new Payloads.PinQuest(arg, true));
            case "vein" -> VeinClient.qaHeld = arg.equals("on");
            case "vein_shape" -> VeinClient.setShapeForQa(
                    Integer.parseInt(arg));
            case "look" -> {
                // The argument is split into yaw and pitch; a missing second part throws
                // ArrayIndexOutOfBoundsException.
                String[] parts = arg.split(",");
                mc.player.setYRot(Float.parseFloat(parts[0]));
                mc.player.setXRot(Float.parseFloat(parts[1]));
            }
            case "close" -> mc.gui.setScreen(null);
            case "quit" -> mc.stop();
            default -> CoreQuests.LOG.warn("Unknown QA step {}", step);
        }
        if (!action.equals("wait")) {
            // After any non-wait step the countdown becomes at least 2 ticks, giving the client
            // time to settle before the next step.
            wait = Math.max(wait, 2);
        }
    }
}
