/* Stand-in for Minecraft (written from the mod's callers): a player on the server, with game mode, operator level,
 * advancements, stats and the messages it was sent. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;
    private final ServerStatsCounter stats;
    /** Chat and system lines this player was sent, oldest first. */
    public final List<Component> messages = new ArrayList<>();
    /** The last action-bar (overlay) message, or null. */
    public Component overlayMessage;
    /** The inventory as of the last tick, to see which slots changed. */
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private boolean died;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
        this.stats = server.getPlayerList().getPlayerStats(this);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public MinecraftServer getServer() { return server; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public ServerStatsCounter getStats() { return stats; }

    @Override
    public void awardStat(Stat<?> stat, int amount) { stats.increment(this, stat, amount); }

    @Override public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }
    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }
    public boolean setGameMode(GameType mode) { return gameMode.changeGameModeForPlayer(mode); }

    /** The operator level the player list holds for this player, as a permission set. */
    public PermissionSet permissions() {
        return LevelBasedPermissionSet.forLevel(server.getPlayerList().getOpLevel(getUUID()));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), level(), permissions(), getGameProfile().name(), getDisplayName(), server, this, false);
    }

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** Delivers a chat line (or, with overlay, an action-bar line) to this player and to the listeners. */
    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) overlayMessage = message;
        else messages.add(message);
        MinecraftServer.LISTENERS.forEach(l -> l.systemMessage(this, message, overlay));
    }

    public void sendOverlayMessage(Component message) { sendSystemMessage(message, true); }

    /** A chat line typed by this player: unless a listener takes it, everyone sees "<name> text". */
    public void chat(String message) {
        for (MinecraftServer.Listener l : MinecraftServer.LISTENERS) if (!l.allowChat(this, message)) return;
        server.getPlayerList().broadcastSystemMessage(Component.literal("<" + getGameProfile().name() + "> " + message), false);
    }

    /**
     * One server tick of the player: it picks up the items it touches, then, as the game's inventory menu does,
     * each inventory slot that changed since the last tick fires the inventory_changed trigger.
     */
    @Override
    public void tick() {
        for (var e : level().getEntities(this, getBoundingBox().inflate(1, 0.5, 1), e -> e instanceof ItemEntity)) ((ItemEntity) e).playerTouch(this);
        Inventory inventory = getInventory();
        while (lastSlots.size() < inventory.getContainerSize()) lastSlots.add(ItemStack.EMPTY);
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack now = inventory.getItem(i);
            if (!ItemStack.matches(now, lastSlots.get(i))) {
                lastSlots.set(i, now.copy());
                CriteriaTriggers.INVENTORY_CHANGED.trigger(this, inventory, now);
            }
        }
    }

    /** Eating finished: the used stat counts, the food is eaten, and consume_item fires with the stack as it was. */
    @Override
    public ItemStack eat(Level level, ItemStack stack) {
        ItemStack eaten = stack.copy();
        awardStat(Stats.ITEM_USED.get(stack.getItem()));
        super.eat(level, stack);
        CriteriaTriggers.CONSUME_ITEM.trigger(this, eaten);
        return stack;
    }

    /** Dies: everyone is told, the inventory drops unless keep_inventory is on (what a mod keeps aside stays), and the death counts. */
    @Override
    public void die(DamageSource source) {
        if (died) return;
        died = true;
        super.die(source);
        server.getPlayerList().broadcastSystemMessage(Component.literal(getGameProfile().name()
                + (source.getEntity() != null ? " was slain by " + source.getEntity().getName().getString() : " died")), false);
        if (!level().getGameRules().get(GameRules.KEEP_INVENTORY)) getInventory().dropAll();
        if (source.getEntity() == null) awardStat(Stats.DEATHS);
    }

    /** Moves the player to a position, in another level if given; changing dimension fires changed_dimension. */
    public void teleportTo(ServerLevel to, double x, double y, double z) {
        ServerLevel from = level();
        if (to != from) {
            from.removeEntity(this);
            to.addFreshEntity(this);
            gameMode.setLevel(to);
        }
        setPos(x, y, z);
        if (to != from) CriteriaTriggers.CHANGED_DIMENSION.trigger(this, from.dimension(), to.dimension());
    }

    /**
     * Called on the new player after a respawn; keepEverything carries inventory, health, food and xp, while
     * keep_inventory or a spectator carries the inventory alone.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        messages.addAll(old.messages);
        if (keepEverything || level().getGameRules().get(GameRules.KEEP_INVENTORY) || old.isSpectator()) {
            getInventory().replaceWith(old.getInventory());
        }
        if (keepEverything) {
            setHealth(old.getHealth());
            foodData = old.getFoodData();
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
    }
}
