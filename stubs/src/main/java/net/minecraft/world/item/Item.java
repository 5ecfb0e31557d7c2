/* Stand-in for the host (Minecraft): an item kind with its default components, use behaviour and tool rule,
 * written from the mod's callers. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    /** Block -> its item, filled by BlockItem. */
    static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    /**
     * A digging tool: blocks in {@code mineable} are its kind; {@code tier} 0 wood/gold, 1 stone, 2 iron,
     * 3 diamond, 4 netherite decides which "needs_*_tool" blocks drop. {@code conversions} is what
     * right-clicking a block turns it into (hoe tills, shovel makes paths, axe strips).
     */
    public record Tool(TagKey<Block> mineable, int tier, Map<Block, Block> conversions) {}

    /** Item settings, turned into default components. */
    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder().set(DataComponents.MAX_STACK_SIZE, 64);
        @Nullable ResourceKey<Item> id;
        Rarity rarity = Rarity.COMMON;
        @Nullable Tool tool;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }
        public Properties durability(int max) {
            return component(DataComponents.MAX_STACK_SIZE, 1).component(DataComponents.MAX_DAMAGE, max).component(DataComponents.DAMAGE, 0);
        }
        public Properties rarity(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }
        public Properties tool(Tool tool) { this.tool = tool; return this; }
        public <T> Properties component(DataComponentType<T> type, T value) { components.set(type, value); return this; }
    }

    /** What a tooltip may read (registries of the level it is shown in). */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable HolderLookup.Provider registries();

        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : level::registryAccess;
        }
    }

    private final DataComponentMap components;
    @Nullable private final ResourceKey<Item> id;
    private final Rarity rarity;
    @Nullable private final Tool tool;

    public Item(Properties properties) {
        this.components = properties.components.build();
        this.id = properties.id;
        this.rarity = properties.rarity;
        this.tool = properties.tool;
    }

    /** The item for a block (air when it has none). */
    public static Item byBlock(Block block) {
        Items.bootstrap();
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override public Item asItem() { return this; }
    public DataComponentMap components() { return components; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public Holder<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }
    public Rarity getRarity() { return rarity; }

    public String getDescriptionId() {
        Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath();
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return getName(); }
    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {}

    /** Right-click in the air: food is eaten at once (the stand-in has no eating time); otherwise nothing. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && (food.canAlwaysEat() || player.getFoodData().needsFood() || player.isCreative())) {
            if (!level.isClientSide()) player.eat(level, stack);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Right-click on a block: tools convert the block (till, path, strip) and lose one durability. */
    public InteractionResult useOn(UseOnContext context) {
        if (tool == null) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Block into = tool.conversions().get(level.getBlockState(pos).getBlock());
        if (into == null || !level.getBlockState(pos.above()).isAir() && into == Blocks.FARMLAND) return InteractionResult.PASS;
        if (!level.isClientSide()) {
            level.setBlock(pos, into.defaultBlockState(), Block.UPDATE_ALL);
            Player player = context.getPlayer();
            context.getItemInHand().hurtAndBreak(1, player, context.getHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.SUCCESS;
    }

    /** Whether breaking the state with this item gives its drops. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        if (tool == null || !state.is(tool.mineable())) return false;
        int needed = state.is(Blocks.key("needs_diamond_tool")) ? 3 : state.is(Blocks.key("needs_iron_tool")) ? 2
                : state.is(Blocks.key("needs_stone_tool")) ? 1 : 0;
        return tool.tier() >= needed;
    }

    /** After a block was mined with this item: tools wear by one unless the block breaks instantly. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (tool != null && state.getDestroySpeed(level, pos) != 0) stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        return true;
    }

    public void onCraftedBy(ItemStack stack, Player player) {}

    @Override public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "unregistered_item" : key.toString();
    }
}
