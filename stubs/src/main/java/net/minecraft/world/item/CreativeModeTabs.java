/* Stand-in for the host (Minecraft): some vanilla creative tabs; they register into
 * BuiltInRegistries.CREATIVE_MODE_TAB when this class initialises. */
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class CreativeModeTabs {
    /**
     * Tabs are held as instances and filled by predicate here, unlike the game, whose fields are
     * registry keys with hand-listed contents and title keys such as itemGroup.buildingBlocks.
     */
    public static final CreativeModeTab BUILDING_BLOCKS = register("building_blocks", Items.BRICKS, i -> i instanceof BlockItem);
    public static final CreativeModeTab TOOLS_AND_UTILITIES = register("tools_and_utilities", Items.IRON_PICKAXE,
            i -> i.components().has(DataComponents.MAX_DAMAGE) || i instanceof BucketItem);
    public static final CreativeModeTab FOOD_AND_DRINKS = register("food_and_drinks", Items.APPLE,
            i -> i.components().has(DataComponents.FOOD) && !(i instanceof BlockItem));
    public static final CreativeModeTab SPAWN_EGGS = register("spawn_eggs", Items.ZOMBIE_SPAWN_EGG, i -> i instanceof SpawnEggItem);

    private CreativeModeTabs() {}

    /** A vanilla tab listing the vanilla items the predicate picks. */
    private static CreativeModeTab register(String name, Item icon, Predicate<Item> which) {
        CreativeModeTab tab = CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + name))
                .icon(() -> new ItemStack(icon))
                .displayItems((params, out) -> BuiltInRegistries.ITEM.stream()
                        .filter(i -> i != Items.AIR && BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("minecraft") && which.test(i))
                        .forEach(out::accept))
                .build();
        return Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name), tab);
    }
}
