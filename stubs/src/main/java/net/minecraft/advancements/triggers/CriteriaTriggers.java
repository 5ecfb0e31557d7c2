/* Stand-in for the host (Minecraft): the vanilla trigger instances. */
package net.minecraft.advancements.triggers;

import net.minecraft.advancements.CriterionTrigger;

public final class CriteriaTriggers {
    public static final ImpossibleTrigger IMPOSSIBLE = new ImpossibleTrigger();
    /** Typed as the interface (the instance is a KilledTrigger): code compares trigger instances against it. */
    public static final CriterionTrigger<KilledTrigger.Kill> PLAYER_KILLED_ENTITY = new KilledTrigger();
    public static final KilledTrigger ENTITY_KILLED_PLAYER = new KilledTrigger();
    public static final TradeTrigger TRADE = new TradeTrigger();
    public static final FishingRodHookedTrigger FISHING_ROD_HOOKED = new FishingRodHookedTrigger();

    private CriteriaTriggers() {}

    /** The player_killed_entity trigger with its trigger method. */
    public static KilledTrigger playerKilledEntity() { return (KilledTrigger) PLAYER_KILLED_ENTITY; }
}
