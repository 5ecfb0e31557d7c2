/* Stand-in for the game's launcher (the client's main class), written for this project's runs. It loads the mods of the
 * loader named by -Dstandin.loader (fabric or neoforge), starts the integrated server with its world under world/ and the
 * client with one player logged in (--username, default Dev), then reads player actions from standard input, one a line,
 * until "quit" or the end of input; the server then stops as the game's does (the stop events run, mods save).
 * Each action goes through the game's own code paths; what players see afterwards (chat, overlay, toasts, screens) is
 * printed to standard output, with the sounds the client played. */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.impl.PayloadTransport;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Drives a client and its integrated server from text actions. The game's own launcher instead
 * opens a window and runs the client's render loop until that window closes. main hands each input
 * line to perform, which runs act, then three ticks, then report. start and stop bracket that
 * loop, and a test can call these three public methods itself and read OUTPUT. The seen fields are
 * marks shared across report calls, so each call prints only what changed since the previous one.
 */
public final class Main {
    /** Key names for `key`/`press`: letters, digits and named keys as USB-HID/SDL scancodes. */
    private static final Map<String, Integer> KEYS = new HashMap<>();
    static {
        for (int i = 0; i < 26; i++) KEYS.put(String.valueOf((char) ('A' + i)), 4 + i);
        for (int i = 1; i <= 10; i++) KEYS.put(String.valueOf(i % 10), 29 + i);
        for (int i = 1; i <= 12; i++) KEYS.put("F" + i, 57 + i);
        String[] named = {"ENTER", "40", "RETURN", "40", "ESCAPE", "41", "ESC", "41", "BACKSPACE", "42", "TAB", "43",
                "SPACE", "44", "MINUS", "45", "EQUAL", "46", "SEMICOLON", "51", "GRAVE", "53", "COMMA", "54", "PERIOD", "55",
                "SLASH", "56", "INSERT", "73", "HOME", "74", "PAGE_UP", "75", "DELETE", "76", "END", "77", "PAGE_DOWN", "78",
                "RIGHT", "79", "LEFT", "80", "DOWN", "81", "UP", "82", "KP_ENTER", "88", "LCTRL", "224", "CTRL", "224",
                "LSHIFT", "225", "SHIFT", "225", "LALT", "226", "ALT", "226", "RCTRL", "228", "RSHIFT", "229", "RALT", "230"};
        for (int i = 0; i < named.length; i += 2) KEYS.put(named[i], Integer.parseInt(named[i + 1]));
    }

    private static MinecraftServer server;
    private static Minecraft mc;
    /** The player the world actions are for (`as NAME`); null when nobody is online. */
    private static UUID current;
    // What has been printed already, to print only what is new after each action.
    private static final Map<UUID, Integer> seenMessages = new HashMap<>();
    private static final Map<UUID, Component> seenOverlay = new HashMap<>();
    private static final Map<Toast, Boolean> seenToasts = new IdentityHashMap<>();
    private static int seenChat, seenSounds;
    private static Component seenHudOverlay;
    private static Screen seenScreen;

    private Main() {}

    /** Every line the run printed, so a test driving the game through perform() can read it. */
    public static final List<String> OUTPUT = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        String name = "Dev";
        // Only --username is read here, and a --username given as the last argument, with no value
        // after it, is skipped. The game's launcher parses a full option set, some of which must
        // be given, such as the game version; this one ignores every other argument.
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--username")) name = args[i + 1];
        start(name);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String raw = line.stripLeading();
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) {
                out("> " + line);
                break;
            }
            perform(line.startsWith("suggest ") ? raw : line); // a completion request keeps its trailing space
            if (server.isStopped()) break;
        }
        stop();
        System.exit(0);
    }

    /** Boots the loader, starts the server in ./world and logs the client's player in. */
    public static void start(String name) {
        PayloadTransport.trace = line -> out("  [net] " + line);
        out("Stand-in game on " + net.fabricmc.loader.impl.ModMetadata.loader() + ", working dir " + Path.of("").toAbsolutePath() + ", player " + name);
        StandInLoader.boot();
        server = new MinecraftServer(Path.of("world"), false);
        server.start();
        mc = Minecraft.getInstance();
        current = mc.joinWorld(server, name).getUUID();
        tick(3);
        report();
    }

    /** One player action, then a few ticks; what the players saw is printed. */
    public static void perform(String line) {
        out("> " + line);
        try {
            act(line);
            if (!line.startsWith("tick")) tick(3);
        } catch (IllegalArgumentException | IllegalStateException e) {
            out("  error: " + e.getMessage());
        } catch (Exception e) {
            out("  error: " + e);
            for (StackTraceElement el : e.getStackTrace()) out("    at " + el);
        }
        report();
    }

    /** Disconnects the client and stops the server, saving as the game does. */
    public static void stop() {
        out("Stopping the server (saving)");
        if (mc.player != null) mc.disconnect();
        server.halt(false);
        report();
        out("Stopped.");
    }

    private static void out(String line) {
        OUTPUT.add(line);
        System.out.println(line);
        System.out.flush();
    }

    /** Game ticks: the server's, then the client's (which draws a frame while a screen is open). */
    private static void tick(int n) {
        // Ticks run only when an action asks for them, on this one thread, with the server first
        // and then the client. In the game, the server ticks on its own thread about twenty times
        // a second and the client keeps rendering frames, so the world moves between inputs; here
        // nothing changes between actions except through these calls. The loop also ends early
        // once the server is no longer running.
        for (int i = 0; i < n && server.isRunning(); i++) {
            server.tick();
            mc.tick();
        }
    }

    // ---- what players see ----

    private static void report() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) continue;
            String who = "  [" + p.getGameProfile().name() + "] ";
            int seen = seenMessages.getOrDefault(p.getUUID(), 0);
            for (int i = seen; i < p.messages.size(); i++) out(who + p.messages.get(i).getString());
            seenMessages.put(p.getUUID(), p.messages.size());
            if (p.overlayMessage != null && p.overlayMessage != seenOverlay.get(p.getUUID())) out(who + "overlay: " + p.overlayMessage.getString());
            seenOverlay.put(p.getUUID(), p.overlayMessage);
        }
        String who = mc.player == null ? "  [client] " : "  [" + mc.player.getGameProfile().name() + "] ";
        List<Component> chat = mc.gui.hud.chat();
        for (int i = Math.min(seenChat, chat.size()); i < chat.size(); i++) out(who + chat.get(i).getString());
        seenChat = chat.size();
        Component overlay = mc.gui.hud.overlayMessage();
        if (overlay != null && overlay != seenHudOverlay) out(who + "overlay: " + overlay.getString());
        seenHudOverlay = overlay;
        List<SimpleSoundInstance> sounds = mc.getSoundManager().played();
        for (int i = Math.min(seenSounds, sounds.size()); i < sounds.size(); i++) {
            SimpleSoundInstance s = sounds.get(i);
            out(who + "sound: " + s.sound().location() + " volume " + s.volume() + " pitch " + s.pitch());
        }
        seenSounds = sounds.size();
        for (Toast t : mc.gui.toastManager().toasts()) {
            if (seenToasts.put(t, true) != null) continue;
            GuiGraphicsExtractor g = new GuiGraphicsExtractor(t.width(), t.height(), 1);
            t.extractRenderState(g, mc.font, 0);
            out(who + "toast: " + String.join(" | ", g.texts().stream().map(GuiGraphicsExtractor.Text::text).toList()));
        }
        Screen screen = mc.gui.screen();
        if (screen != seenScreen) out(who + (screen == null ? "screen closed" : "screen: " + screen.getClass().getName()));
        seenScreen = screen;
    }

    // ---- the actions ----

    private static ServerPlayer player() {
        ServerPlayer p = current == null ? null : server.getPlayerList().getPlayer(current);
        if (p == null) throw new IllegalStateException("no current player (join NAME / as NAME)");
        return p;
    }

    private static void act(String line) throws Exception {
        if (line.startsWith("/")) {
            ServerPlayer p = player();
            if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) mc.player.connection.sendCommand(line.substring(1));
            else server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line);
            return;
        }
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).strip();
        switch (a[0]) {
            case "suggest" -> { // what the chat line's completion list asks the server for the typed command
                ServerPlayer p = player();
                var dispatcher = server.getCommands().getDispatcher();
                String typed = line.substring(8).startsWith("/") ? line.substring(9) : line.substring(8);
                var list = dispatcher.getCompletionSuggestions(dispatcher.parse(typed, p.createCommandSourceStack())).join().getList();
                out("  suggestions: " + String.join(", ", list.stream().map(com.mojang.brigadier.suggestion.Suggestion::getText).toList()));
            }
            case "say" -> player().chat(rest);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "chatclick" -> {
                ServerPlayer p = player();
                String command = null;
                for (int i = p.messages.size() - 1; i >= 0 && command == null; i--) command = clickCommand(p.messages.get(i), rest);
                if (command == null) throw new IllegalArgumentException("no chat button " + rest);
                out("  " + name(p) + " clicked " + rest + ": " + command);
                act(command);
            }
            case "join" -> join(a[1]);
            case "as" -> {
                ServerPlayer p = server.getPlayerList().getPlayerByName(a[1]);
                if (p == null) throw new IllegalArgumentException(a[1] + " is not online");
                current = p.getUUID();
                out("  acting as " + name(p));
            }
            case "leave" -> leave();
            case "op" -> {
                ServerPlayer p = server.getPlayerList().getPlayerByName(a[1]);
                UUID id = p != null ? p.getUUID() : UUID.nameUUIDFromBytes(("OfflinePlayer:" + a[1]).getBytes(StandardCharsets.UTF_8));
                server.getPlayerList().op(id, Integer.parseInt(a[2]));
                out("  " + a[1] + " has operator level " + server.getPlayerList().getOpLevel(id));
            }
            case "give" -> give(player(), new ItemStack(item(a[1]), count(a, 2)));
            case "hold" -> {
                ServerPlayer p = player();
                p.getInventory().setSelectedItem(a[1].equals("air") || a[1].equals("empty") ? ItemStack.EMPTY : new ItemStack(item(a[1]), count(a, 2)));
                out("  " + name(p) + " holds " + p.getMainHandItem());
            }
            case "inv" -> {
                Inventory inv = player().getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) if (!inv.getItem(i).isEmpty()) out("  slot " + i + ": " + inv.getItem(i));
            }
            case "useitem" -> {
                ServerPlayer p = player();
                // The client uses the item on its side first (a screen may open there), then the server does.
                if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) {
                    mc.player.getMainHandItem().use(new ClientLevel(mc.level), mc.player, InteractionHand.MAIN_HAND);
                }
                InteractionResult r = p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
                out("  use " + p.getMainHandItem() + ": " + r);
            }
            case "setblock" -> {
                BlockPos pos = pos(a, 1);
                player().level().setBlockAndUpdate(pos, state(a[4]));
                out("  " + str(pos) + " is " + player().level().getBlockState(pos));
            }
            case "block" -> {
                BlockPos pos = pos(a, 1);
                out("  " + str(pos) + " is " + player().level().getBlockState(pos));
            }
            case "break" -> {
                ServerPlayer p = player();
                BlockPos pos = pos(a, 1);
                BlockState was = p.level().getBlockState(pos);
                boolean ok = p.gameMode.destroyBlock(pos);
                out("  " + (ok ? "broke " : "could not break ") + was + " at " + str(pos) + ", holding " + p.getMainHandItem());
            }
            case "place" -> place(player(), pos(a, 1), block(a[4]));
            case "use" -> {
                ServerPlayer p = player();
                BlockPos pos = pos(a, 1);
                InteractionResult r = p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(pos), face(p, pos), pos, false));
                out("  use on " + p.level().getBlockState(pos) + " at " + str(pos) + ": " + r);
            }
            case "kill" -> {
                ServerPlayer p = player();
                Entity e = entity(p, a[1], a.length > 2 ? rest.substring(a[1].length()).strip() : null, 1).get(0);
                if (!(e instanceof LivingEntity living)) throw new IllegalArgumentException(a[1] + " cannot be killed");
                living.hurt(DamageSource.playerAttack(p), Float.MAX_VALUE);
                out("  " + name(p) + " killed " + e.getName().getString());
            }
            case "craft" -> {
                ServerPlayer p = player();
                int n = count(a, 2);
                ItemStack stack = new ItemStack(item(a[1]), n);
                stack.onCraftedBy(p, n);
                out("  " + name(p) + " crafted " + stack);
                give(p, stack);
            }
            case "eat" -> {
                ServerPlayer p = player();
                ItemStack food = hand(p, item(a[1]));
                if (!food.has(DataComponents.FOOD)) throw new IllegalArgumentException(a[1] + " is not food");
                p.eat(p.level(), food);
                out("  " + name(p) + " ate " + a[1] + ", food " + p.getFoodData().getFoodLevel());
            }
            case "fish" -> {
                ServerPlayer p = player();
                ItemStack rod = p.getMainHandItem().is(Items.FISHING_ROD) ? p.getMainHandItem() : new ItemStack(Items.FISHING_ROD);
                FishingHook hook = new FishingHook(p, p.level());
                p.level().addFreshEntity(hook);
                hook.retrieve(rod, List.of(new ItemStack(item(a[1]), count(a, 2))));
                out("  " + name(p) + " caught " + a[1]);
            }
            case "trade" -> {
                ServerPlayer p = player();
                if (!(entity(p, "villager", null, 1).get(0) instanceof AbstractVillager v)) throw new IllegalStateException("no villager");
                v.notifyTrade(p, new ItemStack(item(a[1]), count(a, 2)));
                out("  " + name(p) + " traded for " + a[1]);
            }
            case "enchant" -> enchant(player(), item(a[1]), Integer.parseInt(a[2]));
            case "breed" -> {
                ServerPlayer p = player();
                List<Entity> parents = entity(p, a[1], null, 2);
                Entity child = type(a[1]).create(p.level());
                if (!(parents.get(0) instanceof Animal mother) || !(parents.get(1) instanceof Animal father) || !(child instanceof Animal baby)) {
                    throw new IllegalArgumentException(a[1] + " does not breed");
                }
                child.setPos(mother.position());
                p.level().addFreshEntity(child);
                CriteriaTriggers.BRED_ANIMALS.trigger(p, mother, father, baby);
                p.awardStat(Stats.ANIMALS_BRED);
                p.giveExperiencePoints(1 + p.getRandom().nextInt(7));
                out("  " + name(p) + " bred two " + a[1]);
            }
            case "tame" -> {
                ServerPlayer p = player();
                if (!(entity(p, a[1], null, 1).get(0) instanceof Animal animal)) throw new IllegalArgumentException(a[1] + " cannot be tamed");
                CriteriaTriggers.TAME_ANIMAL.trigger(p, animal);
                out("  " + name(p) + " tamed " + animal.getName().getString());
            }
            case "interact" -> {
                ServerPlayer p = player();
                Entity e = entity(p, a[1], null, 1).get(0);
                CriteriaTriggers.PLAYER_INTERACTED_WITH_ENTITY.trigger(p, p.getMainHandItem().copy(), e);
                if (e instanceof AbstractVillager) p.awardStat(Stats.TALKED_TO_VILLAGER);
                out("  " + name(p) + " interacted with " + e.getName().getString());
            }
            case "tp" -> {
                ServerPlayer p = player();
                ServerLevel level = a.length > 4 ? server.createLevel(ResourceKey.create(Registries.DIMENSION, id(a[4]))) : p.level();
                p.teleportTo(level, coord(a[1], p.getX()), coord(a[2], p.getY()), coord(a[3], p.getZ()));
                out("  " + name(p) + " is at " + p.position() + " in " + p.level().dimension().identifier());
            }
            case "look" -> {
                ServerPlayer p = player();
                if (a.length >= 4) {
                    boolean block = !line.contains(".");
                    p.lookAt(new Vec3(coord(a[1], p.getX()) + (block ? 0.5 : 0), coord(a[2], p.getY()) + (block ? 0.5 : 0), coord(a[3], p.getZ()) + (block ? 0.5 : 0)));
                } else {
                    var box = entity(p, a[1], null, 1).get(0).getBoundingBox();
                    p.lookAt(new Vec3((box.minX + box.maxX) / 2, (box.minY + box.maxY) / 2, (box.minZ + box.maxZ) / 2));
                }
                out("  " + name(p) + " looks at yaw " + p.getYRot() + " pitch " + p.getXRot() + ": " + describe(p));
            }
            case "xp" -> {
                ServerPlayer p = player();
                if (a[1].endsWith("L")) p.giveExperienceLevels(Integer.parseInt(a[1].substring(0, a[1].length() - 1)));
                else p.giveExperiencePoints(Integer.parseInt(a[1]));
                out("  " + name(p) + " has level " + p.experienceLevel + ", " + p.totalExperience + " points");
            }
            case "advancement" -> {
                ServerPlayer p = player();
                AdvancementHolder adv = server.getAdvancements().get(id(a[1]));
                if (adv == null) throw new IllegalArgumentException("unknown advancement " + a[1]);
                for (String c : adv.value().criteria().keySet()) p.getAdvancements().award(adv, c);
                out("  " + name(p) + " has advancement " + adv.id() + ": " + p.getAdvancements().getOrStartProgress(adv).isDone());
            }
            case "stat" -> {
                ServerPlayer p = player();
                Stat<?> stat = stat(a[1]);
                p.awardStat(stat, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                out("  " + name(p) + " " + stat.getName() + " = " + p.getStats().getValue(stat));
            }
            case "biome" -> {
                ServerPlayer p = player();
                Identifier id = id(a[1]);
                if (!p.level().registryAccess().lookupOrThrow(Registries.BIOME).containsKey(id)) throw new IllegalArgumentException("unknown biome " + id);
                for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) p.level().setBiome(p.getBlockX() + dx, p.getBlockZ() + dz, ResourceKey.create(Registries.BIOME, id));
                out("  " + name(p) + " stands in " + p.level().registryAccess().lookupOrThrow(Registries.BIOME).getKey(p.level().getBiome(p.blockPosition()).value()));
            }
            case "structure" -> {
                ServerPlayer p = player();
                Registry<Structure> structures = p.level().registryAccess().lookupOrThrow(Registries.STRUCTURE);
                Holder<Structure> s = structures.get(id(a[1])).orElseThrow(() -> new IllegalArgumentException("unknown structure " + a[1]));
                p.level().structureManager().addStructure(s, BoundingBox.fromCorners(pos(a, 2), pos(a, 5)));
                out("  placed " + a[1] + " from " + str(pos(a, 2)) + " to " + str(pos(a, 5)));
            }
            case "die" -> {
                ServerPlayer p = player();
                p.die(DamageSource.generic());
                ServerPlayer respawned = server.getPlayerList().respawn(p, false);
                out("  " + name(p) + " died and respawned at " + str(respawned.blockPosition()));
            }
            case "key", "keydown", "keyup" -> {
                KeyMapping mapping = KeyMapping.get(rest);
                int key = mapping != null ? mapping.getKey() : keyNumber(rest);
                if (key == -1 && mapping != null) {
                    if (!a[0].equals("keyup")) mapping.press();
                    mapping.setDown(a[0].equals("keydown"));
                    return;
                }
                if (!a[0].equals("keyup")) client().keyPress(key, 0);
                if (!a[0].equals("keydown")) mc.keyRelease(key);
            }
            case "press" -> {
                int key = keyNumber(a[1]), mods = a.length > 2 ? modifiers(a[2]) : 0;
                client().keyPress(key, mods);
                mc.keyRelease(key);
            }
            case "type" -> client().type(rest);
            case "click" -> client().click(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1);
            case "move" -> client().mouseMove(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "drag" -> client().drag(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), 1);
            case "scroll" -> client().scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "shot" -> {
                File file = new File(rest);
                client().saveScreenshot(file);
                out("  saved " + file.getPath() + " (" + mc.getWindow().getScreenWidth() + "x" + mc.getWindow().getScreenHeight() + ")");
                // The world is not drawn in the picture; the block outlines the frame submitted are listed instead.
                List<String> outlines = mc.lastSubmits().outlines().stream()
                        .map(o -> Math.round(o.x()) + " " + Math.round(o.y()) + " " + Math.round(o.z())).toList();
                if (!outlines.isEmpty()) out("  outlined: " + String.join(", ", outlines));
            }
            case "screen" -> {
                Screen screen = client().gui.screen();
                out("  screen: " + (screen == null ? "none" : screen.getClass().getName() + " '" + screen.getTitle().getString() + "'"));
                if (screen == null) return;
                // The screen alone, so only its texts are listed.
                GuiGraphicsExtractor g = new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(), 1);
                screen.extractRenderState(g, (int) (mc.mouseHandler.xpos() / mc.getWindow().getGuiScale()), (int) (mc.mouseHandler.ypos() / mc.getWindow().getGuiScale()), 1F);
                g.extractDeferredTooltip(mc.font);
                for (GuiGraphicsExtractor.Text t : g.texts()) out("    " + t.x() + "," + t.y() + " " + t.text());
            }
            default -> throw new IllegalArgumentException("unknown action " + a[0]);
        }
    }

    private static void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer p = mc.player == null ? mc.joinWorld(server, name) : server.getPlayerList().join(name);
        if (current == null) current = p.getUUID();
        out("  " + name + " joined" + (mc.player != null && mc.player.getUUID().equals(p.getUUID()) ? " (on the client)" : ""));
    }

    private static void leave() {
        ServerPlayer p = player();
        if (mc.player != null && mc.player.getUUID().equals(p.getUUID())) mc.disconnect();
        server.getPlayerList().remove(p);
        out("  " + name(p) + " left");
        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        current = online.isEmpty() ? null : online.get(0).getUUID();
    }

    /** The command run by clicking the part of a chat line that reads `text` (a button such as "[Accept]"), or null. */
    private static String clickCommand(Component c, String text) {
        if (c.getStyle().clickEvent() instanceof ClickEvent.RunCommand run && c.plainCopy().getString().equals(text)) return run.command();
        for (Component sibling : c.getSiblings()) {
            String command = clickCommand(sibling, text);
            if (command != null) return command;
        }
        return null;
    }

    private static Minecraft client() {
        if (mc.player == null) throw new IllegalStateException("the client is not in a world");
        return mc;
    }

    /** Into the inventory; what does not fit drops at the player's feet. */
    private static void give(ServerPlayer p, ItemStack stack) {
        String what = stack.toString();
        if (!p.getInventory().add(stack)) p.drop(stack, false, net.minecraft.util.Prediction.SERVER_ONLY);
        out("  " + name(p) + " got " + what);
    }

    /** Puts a stack of the item into the main hand: the held one, else one from the inventory, else a new one. */
    private static ItemStack hand(ServerPlayer p, Item item) {
        Inventory inv = p.getInventory();
        if (p.getMainHandItem().is(item)) return p.getMainHandItem();
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            if (inv.getItem(i).is(item)) {
                ItemStack held = p.getMainHandItem();
                inv.setSelectedItem(inv.getItem(i));
                inv.setItem(i, held);
                return p.getMainHandItem();
            }
        }
        ItemStack held = p.getMainHandItem();
        inv.setSelectedItem(new ItemStack(item));
        if (!held.isEmpty() && !inv.add(held)) p.drop(held, false, net.minecraft.util.Prediction.SERVER_ONLY);
        return p.getMainHandItem();
    }

    /** Right-clicks the block's item onto a neighbouring face (the one below first), as a player places a block. */
    private static void place(ServerPlayer p, BlockPos pos, Block block) {
        ItemStack stack = hand(p, block.asItem());
        Level level = p.level();
        BlockPos against = pos;
        Direction face = Direction.UP;
        for (Direction d : List.of(Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.UP)) {
            if (level.getBlockState(pos.relative(d)).isSolid()) {
                against = pos.relative(d);
                face = d.getOpposite();
                break;
            }
        }
        InteractionResult r = p.gameMode.useItemOn(p, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(against), face, against, false));
        out("  place " + block.getIdText() + " at " + str(pos) + ": " + r + ", now " + level.getBlockState(pos));
    }

    /** Enchants a stack of the item at an enchanting table for `levels`: costs up to 3 levels, as the table does. */
    private static void enchant(ServerPlayer p, Item item, int levels) {
        ItemStack stack = hand(p, item);
        String path = BuiltInRegistries.ITEM.getKey(item).getPath();
        String ench = path.endsWith("_sword") ? "sharpness" : path.matches(".*_(pickaxe|axe|shovel|hoe)") ? "efficiency"
                : path.equals("fishing_rod") ? "lure" : path.equals("bow") ? "power"
                : path.matches(".*_(helmet|chestplate|leggings|boots)") ? "protection" : "unbreaking";
        Holder<Enchantment> h = p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Identifier.withDefaultNamespace(ench)).orElseThrow();
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        m.set(h, Math.max(m.getLevel(h), Math.max(1, Math.min(h.value().maxLevel(), levels / 8 + 1))));
        stack.set(DataComponents.ENCHANTMENTS, m.toImmutable());
        p.giveExperienceLevels(-Math.min(3, levels));
        p.awardStat(Stats.ENCHANT_ITEM);
        CriteriaTriggers.ENCHANTED_ITEM.trigger(p, stack, levels);
        out("  " + name(p) + " enchanted " + stack + ": " + ench + " " + m.getLevel(h) + ", level " + p.experienceLevel + " left");
    }

    /** Entities of a type near the player (named, if a name is given); the missing ones spawn a block in front. */
    private static List<Entity> entity(ServerPlayer p, String typeId, String name, int n) {
        EntityType<?> type = type(typeId);
        List<Entity> found = new ArrayList<>(p.level().getEntities(p, p.getBoundingBox().inflate(16), e -> e.getType() == type
                && (!(e instanceof LivingEntity l) || l.isAlive()) && (name == null || e.getName().getString().equals(name))));
        found.sort((x, y) -> Double.compare(x.position().distanceToSqr(p.position()), y.position().distanceToSqr(p.position())));
        while (found.size() < n) {
            Entity e = type.create(p.level());
            if (e == null) throw new IllegalArgumentException(typeId + " cannot be spawned");
            double yaw = Math.toRadians(p.getYRot());
            e.setPos(p.getX() - Math.sin(yaw), p.getY(), p.getZ() + Math.cos(yaw));
            if (name != null) e.setCustomName(Component.literal(name));
            p.level().addFreshEntity(e);
            out("  spawned " + EntityType.getKey(type) + (name != null ? " '" + name + "'" : "") + " at " + str(e.blockPosition()));
            found.add(e);
        }
        return found.subList(0, n);
    }

    private static String describe(ServerPlayer p) {
        var hit = p.pick(p.blockInteractionRange(), 1, false);
        return hit instanceof BlockHitResult b && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                ? p.level().getBlockState(b.getBlockPos()) + " at " + str(b.getBlockPos()) : "no block in reach";
    }

    /** The face of the block that looks toward the player's eyes. */
    private static Direction face(ServerPlayer p, BlockPos pos) {
        Vec3 d = p.getEyePosition().subtract(Vec3.atCenterOf(pos));
        double ax = Math.abs(d.x), ay = Math.abs(d.y), az = Math.abs(d.z);
        if (ay >= ax && ay >= az) return d.y > 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return d.x > 0 ? Direction.EAST : Direction.WEST;
        return d.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- parsing ----

    private static String name(ServerPlayer p) { return p.getGameProfile().name(); }

    private static String str(BlockPos pos) { return pos.getX() + " " + pos.getY() + " " + pos.getZ(); }

    private static Identifier id(String text) {
        Identifier id = Identifier.tryParse(text);
        if (id == null) throw new IllegalArgumentException("bad id " + text);
        return id;
    }

    private static Item item(String text) {
        Item item = BuiltInRegistries.ITEM.getValue(id(text));
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("unknown item " + text);
        return item;
    }

    private static Block block(String text) {
        Block block = BuiltInRegistries.BLOCK.getValue(id(text));
        if (block == null) throw new IllegalArgumentException("unknown block " + text);
        return block;
    }

    /** A block state as commands write it: ns:block or ns:block[property=value,...]. */
    private static BlockState state(String text) {
        int open = text.indexOf('[');
        BlockState state = block(open < 0 ? text : text.substring(0, open)).defaultBlockState();
        if (open < 0) return state;
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=", 2);
            Property<?> property = state.getValues().keySet().stream().filter(p -> p.getName().equals(kv[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("no property " + kv[0] + " on " + text));
            state = withValue(state, property, kv.length > 1 ? kv[1] : "");
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        for (T v : property.getPossibleValues()) if (property.getName(v).equals(value)) return state.setValue(property, v);
        throw new IllegalArgumentException("bad value " + value + " for " + property.getName());
    }

    private static EntityType<?> type(String text) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id(text));
        if (type == null) throw new IllegalArgumentException("unknown entity type " + text);
        return type;
    }

    /** A custom stat id ("minecraft:jump") or TYPE:ID ("minecraft.mined:minecraft.stone", also mined/crafted/used/picked_up/killed). */
    private static Stat<?> stat(String text) {
        int colon = text.indexOf(':');
        String type = colon < 0 ? "" : text.substring(0, colon).replace("minecraft.", "");
        String rest = text.substring(colon + 1);
        if (!rest.contains(":")) rest = rest.replaceFirst("\\.", ":");
        return switch (type) {
            case "mined" -> Stats.BLOCK_MINED.get(block(rest));
            case "crafted" -> Stats.ITEM_CRAFTED.get(item(rest));
            case "used" -> Stats.ITEM_USED.get(item(rest));
            case "picked_up" -> Stats.ITEM_PICKED_UP.get(item(rest));
            case "killed" -> Stats.ENTITY_KILLED.get(type(rest));
            default -> Stats.byName(text);
        };
    }

    private static int count(String[] a, int i) { return a.length > i ? Integer.parseInt(a[i]) : 1; }

    /** A coordinate: a number, or ~ / ~N relative to the player. */
    private static double coord(String text, double here) {
        if (text.startsWith("~")) return here + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0);
        return Double.parseDouble(text);
    }

    private static BlockPos pos(String[] a, int i) {
        ServerPlayer p = player();
        return BlockPos.containing(coord(a[i], p.getX()), coord(a[i + 1], p.getY()), coord(a[i + 2], p.getZ()));
    }

    private static int keyNumber(String text) {
        if (text.matches("\\d+")) return Integer.parseInt(text);
        Integer key = KEYS.get(text.toUpperCase());
        if (key == null) throw new IllegalArgumentException("unknown key " + text);
        return key;
    }

    /** "shift", "ctrl", "alt" joined with +, or a number (1 shift, 2 ctrl, 4 alt). */
    private static int modifiers(String text) {
        if (text.matches("\\d+")) return Integer.parseInt(text);
        int mods = 0;
        for (String m : text.toLowerCase().split("\\+")) mods |= switch (m) { case "shift" -> 1; case "ctrl" -> 2; case "alt" -> 4; default -> 0; };
        return mods;
    }
}
