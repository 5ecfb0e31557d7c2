/*
 * Connects server lifecycle, tick, player, command, chat and trigger callbacks to the quest
 * system. Most hooks look up the running ServerQuests and do nothing when it is null, which is the
 * case before the server starts and after it stops. Two system properties add test aids: one names
 * classes to load at start-up, and one stops a dedicated server after a set number of ticks.
 */
package dev.meltevel.corerpg.quests.server;

import com.mojang.brigadier.CommandDispatcher;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.command.QuestCommands;
import dev.meltevel.corerpg.quests.command.TeamCommands;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.vein.VeinMining;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server event hooks; thin delegates to {@link ServerQuests}.
 */
public final class CommonEvents {
	private CommonEvents() {
	}

	public static void serverStarting(MinecraftServer server) {
		qaLoadClasses();
		ServerQuests.onServerStarting(server);
	}

	/**
	 * QA aid: loads the classes named in the comma-separated
	 * {@code corerpg_quests.qa.load_classes} property without initializing
	 * them, logging each success or failure.
	 */
	private static void qaLoadClasses() {
		// With the default empty string, split yields one blank entry, which the check below
		// skips.
		String names = System.getProperty("corerpg_quests.qa.load_classes", "");

		for (String name : names.split(",")) {
			if (!name.isBlank()) {
				try {
					// false loads the class without running its static initializers.
					Class.forName(name.trim(), false, CommonEvents.class.getClassLoader());
					CoreQuests.LOG.info("QA: loaded {}", name.trim());
				} catch (Throwable t) {
					CoreQuests.LOG.error("QA: could not load {}", name.trim(), t);
				}
			}
		}
	}

	public static void serverStopped() {
		ServerQuests.onServerStopped();
	}

	/**
	 * Read once when the class loads; the default of -1 turns the stop off.
	 */
	private static final int QA_STOP_TICKS = Integer.getInteger("corerpg_quests.qa.stop_after_ticks", -1);
	/**
	 * Counts only the ticks of a dedicated server while the stop is on, and is never reset.
	 */
	private static int qaTicks;

	public static void serverTickEnd(MinecraftServer server) {
		// QA aid: stop a dedicated server after N ticks so a run is a finite test.
		if (QA_STOP_TICKS > 0 && server.isDedicatedServer() && ++qaTicks == QA_STOP_TICKS) {
			CoreQuests.LOG.info("QA: stopping the server after {} ticks", QA_STOP_TICKS);
			server.halt(false);
		}

		// Vein mining ticks even when no quest system is running.
		VeinMining.tick();
		ServerQuests sq = ServerQuests.getOrNull();

		if (sq != null) {
			sq.tick();
		}
	}

	public static void playerJoin(ServerPlayer player) {
		ServerQuests sq = ServerQuests.getOrNull();

		if (sq != null) {
			sq.onPlayerJoin(player);
		}
	}

	public static void playerLeave(ServerPlayer player) {
		ServerQuests sq = ServerQuests.getOrNull();

		if (sq != null) {
			sq.onPlayerLeave(player);
		}
	}

	public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
		QuestCommands.register(dispatcher, context);
		TeamCommands.register(dispatcher);
	}

	/**
	 * Passes a trigger event for the player to the quest engine, if the quests
	 * are running.
	 */
	public static void trigger(ServerPlayer player, TriggerEvent event) {
		ServerQuests sq = ServerQuests.getOrNull();

		if (sq != null) {
			sq.engine().trigger(player, event);
		}
	}

	/**
	 * Team-chat interception. Returns true when the message was redirected to
	 * the party channel.
	 */
	public static boolean redirectChat(ServerPlayer player, String message) {
		ServerQuests sq = ServerQuests.getOrNull();

		// Players without team chat enabled fall through to ordinary chat.
		if (sq == null || !sq.teams().isTeamChat(player.getUUID())) {
			return false;
		}

		Team party = sq.teams().partyOf(player.getUUID());

		// Team chat switched on with no party also gives false, so the message is not lost.
		if (party == null) {
			return false;
		}

		// Sent as "Name: message", with the message text in white.
		TeamActions.tell(sq, party, Component.empty().append(player.getDisplayName()).append(Component.literal(": " + message).withStyle(ChatFormatting.WHITE)));
		return true;
	}
}
