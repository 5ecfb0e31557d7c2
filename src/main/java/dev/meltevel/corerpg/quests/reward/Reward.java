/*
 * Base class for quest rewards that links a reward to its owning Quest or RewardTable, exposes the
 * shared claiming settings as editable props, and resolves them against book-wide defaults.
 * Concrete subclasses supply type() and claim. type() in turn drives the serialised type field,
 * the default title and the default icon.
 */
package dev.meltevel.corerpg.quests.reward;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.AutoclaimMode;
import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.book.Tristate;
import dev.meltevel.corerpg.quests.schema.Props;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A reward attached to a {@link Quest} or {@link RewardTable}.
 * Rewards carry claim mechanics (autoclaim, team share, {@code exclude_from_claim_all},
 * {@code ignore_reward_blocking}); their payloads are defined by the concrete {@link #type}.
 */
public abstract class Reward extends QuestObject {
	/**
	 * book() checks quest before table, so when both are set the quest's book wins.
	 */
	@Nullable
	public Quest quest;

	@Nullable
	public RewardTable table;

	public Tristate teamReward = Tristate.DEFAULT;
	public AutoclaimMode autoclaim = AutoclaimMode.DEFAULT;
	public boolean excludeFromClaimAll = false;
	public boolean ignoreRewardBlocking = false;

	@Override
	public final ObjectKind kind() {
		return ObjectKind.REWARD;
	}

	@Override
	public QuestBook book() {
		if (quest != null) {
			return quest.book();
		}
		// Returns null when the reward has neither owner, and the resolvers below then apply no
		// book defaults.
		return table == null ? null : table.book();
	}

	public abstract RewardType<?> type();

	@Override
	protected void writeType(JsonObject json) {
		json.addProperty("type", type().shortId());
	}

	@Override
	protected void defineProps(Props p) {
		// Base props are defined first, and the defaults passed here match the field initialisers.
		super.defineProps(p);
		p.category("claiming");
		p.enumValue("team_reward", Tristate.class, Tristate.DEFAULT, () -> teamReward, v -> teamReward = v);
		p.enumValue("autoclaim", AutoclaimMode.class, AutoclaimMode.DEFAULT, () -> autoclaim, v -> autoclaim = v);
		p.bool("exclude_from_claim_all", false, () -> excludeFromClaimAll, v -> excludeFromClaimAll = v);
		p.bool("ignore_reward_blocking", false, () -> ignoreRewardBlocking, v -> ignoreRewardBlocking = v);
	}

	@Override
	protected Component defaultTitle() {
		return Component.translatable(type().translationKey());
	}

	@Override
	protected Icon defaultIcon() {
		return type().icon();
	}

	public abstract void claim(RewardContext ctx);

	public boolean isTeamReward() {
		QuestBook book = book();
		// With no book, the fallback handed to teamReward is false.
		return teamReward.get(book != null && book.defaultTeamRewards);
	}

	public AutoclaimMode effectiveAutoclaim() {
		QuestBook book = book();
		// Book-wide suppression wins even over an explicit setting. For example, a reward set to a
		// non-default mode still yields DISABLED when suppressAllAutoclaim is true.
		if (book != null && book.suppressAllAutoclaim) {
			return AutoclaimMode.DISABLED;
		}

		if (autoclaim != AutoclaimMode.DEFAULT) {
			return autoclaim;
		}

		// Only DEFAULT reaches this line: it takes the book's defaultAutoclaim, or DISABLED for an
		// unowned reward.
		return book == null ? AutoclaimMode.DISABLED : book.defaultAutoclaim;
	}

	/** Whether claiming this reward requires the player to first choose among predefined options. */
	public boolean needsChoice() {
		return false;
	}

	/** Appends tooltip lines for this reward to {@code lines}. */
	public void addTooltip(List<Component> lines) {
	}
}
