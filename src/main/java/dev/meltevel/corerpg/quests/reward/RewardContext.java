/*
 * Callback surface that Reward.claim implementations use for every side effect: giving items, chat
 * announcements, toasts, and adding or removing stages. It also provides the claiming player,
 * whether to notify, and the chosen option index.
 */
package dev.meltevel.corerpg.quests.reward;

import dev.meltevel.corerpg.quests.book.Icon;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Everything a {@link Reward#claim} implementation needs to perform its side effects.
 */
public interface RewardContext {
	ServerPlayer player();

	/** True when a toast/announcement should be shown. */
	boolean shouldNotify();

	void giveItem(ItemStack stack);

	void announce(Component message);

	void toast(Component title, Component description, Icon icon);

	void addStage(String stage);

	void removeStage(String stage);

	/** The selected option index for choice rewards. */
	int choice();
}
