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
    public static final InventoryChangeTrigger INVENTORY_CHANGED = new InventoryChangeTrigger();
    public static final ItemUsedOnLocationTrigger PLACED_BLOCK = new ItemUsedOnLocationTrigger();
    public static final ConsumeItemTrigger CONSUME_ITEM = new ConsumeItemTrigger();
    public static final EnchantedItemTrigger ENCHANTED_ITEM = new EnchantedItemTrigger();
    public static final BredAnimalsTrigger BRED_ANIMALS = new BredAnimalsTrigger();
    public static final TameAnimalTrigger TAME_ANIMAL = new TameAnimalTrigger();
    public static final PlayerInteractTrigger PLAYER_INTERACTED_WITH_ENTITY = new PlayerInteractTrigger();
    public static final ChangeDimensionTrigger CHANGED_DIMENSION = new ChangeDimensionTrigger();

    private CriteriaTriggers() {}

    /** The player_killed_entity trigger with its trigger method. */
    public static KilledTrigger playerKilledEntity() { return (KilledTrigger) PLAYER_KILLED_ENTITY; }
}
