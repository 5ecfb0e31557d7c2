/* Stand-in for the host (Minecraft): a count of an item with its data components, written from the mod's callers. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Holds an item, a count and a component map patched over the item's defaults; the shared EMPTY, a
 * null or air item and a count of zero or less all read as empty, so getters then give air, zero
 * and no components.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new PatchedDataComponentMap(DataComponentMap.EMPTY));

    /**
     * The count field of CODEC below accepts any integer in this stub, while Minecraft limits a
     * stack's count to 1 through 99.
     */
    private static final Codec<Item> ITEM_CODEC = Identifier.CODEC.comapFlatMap(id -> {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? DataResult.error(() -> "Unknown or empty item: " + id) : DataResult.success(item);
    }, BuiltInRegistries.ITEM::getKey);

    /** {"id": "ns:item", "count": n (default 1), "components": {patch}}; empty stacks cannot be encoded. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, (item, count, patch) -> new ItemStack(item, count, patch)));

    /** VarInt count (0 = empty), then item id and component patch. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) {
            ByteBufCodecs.writeVarInt(buf, 0);
            return;
        }
        ByteBufCodecs.writeVarInt(buf, stack.getCount());
        // The item goes out as its full identifier, while Minecraft's stack codec writes the
        // item's numeric registry id.
        Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()));
        DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
    }, buf -> {
        int count = ByteBufCodecs.readVarInt(buf);
        if (count <= 0) return EMPTY;
        Identifier id = Identifier.STREAM_CODEC.decode(buf);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        return new ItemStack(item, count, DataComponentPatch.STREAM_CODEC.decode(buf));
    });
    /**
     * Aliases the optional codec, so an empty stack decodes to EMPTY here, while Minecraft's
     * STREAM_CODEC throws on an empty stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());

    @Nullable private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) { this(item.value(), count, patch); }

    public ItemStack(ItemLike item, int count, DataComponentPatch patch) {
        this(item.asItem(), count, PatchedDataComponentMap.fromPatch(item.asItem().components(), patch));
    }

    private ItemStack(@Nullable Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }
    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }

    /** Uses up items, unless the entity has infinite materials (creative). */
    public void consume(int n, @Nullable LivingEntity user) {
        if (user == null || !(user instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
    }

    /** Takes up to n items off into a new stack. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }
    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    // ---- components ----
    public DataComponentMap getComponents() { return isEmpty() ? DataComponentMap.EMPTY : components; }
    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch(); }
    @Nullable public <T> T get(DataComponentType<? extends T> type) { return getComponents().get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { return getComponents().getOrDefault(type, fallback); }
    public boolean has(DataComponentType<?> type) { return getComponents().has(type); }
    @Nullable public <T> T set(DataComponentType<T> type, @Nullable T value) { return this == EMPTY ? null : components.set(type, value); }
    @Nullable public <T> T remove(DataComponentType<? extends T> type) { return this == EMPTY ? null : components.remove(type); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    /**
     * Minecraft also treats a stack with the UNBREAKABLE component as not damageable; this stub
     * checks only MAX_DAMAGE and DAMAGE.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    /** Wears the item; when it runs out it breaks (one item is used up). Creative players take no wear. */
    public void hurtAndBreak(int amount, @Nullable LivingEntity owner, EquipmentSlot slot) {
        // Applies the amount as given, while Minecraft first reduces it through enchantments such
        // as Unbreaking and plays the break effects.
        if (!isDamageableItem() || owner instanceof Player p && p.hasInfiniteMaterials()) return;
        int damage = getOrDefault(DataComponents.DAMAGE, 0) + amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        } else {
            set(DataComponents.DAMAGE, damage);
        }
    }

    public boolean isEnchanted() {
        ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e != null && !e.isEmpty();
    }

    public boolean hasFoil() { return getItem().isFoil(this); }

    /** The item's rarity, raised to rare when a common or uncommon item is enchanted. */
    public Rarity getRarity() {
        Rarity r = getItem().getRarity();
        // A rare item that is enchanted stays rare here, while Minecraft raises it to epic.
        return isEnchanted() && (r == Rarity.COMMON || r == Rarity.UNCOMMON) ? Rarity.RARE : r;
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component name = get(DataComponents.ITEM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    /** The name as shown in tooltips: coloured by rarity, italic when renamed. */
    public Component getStyledHoverName() {
        MutableComponent name = getHoverName().copy().withStyle(getRarity().color());
        return has(DataComponents.CUSTOM_NAME) ? name.withStyle(ChatFormatting.ITALIC) : name;
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getStyledHoverName());
        // Passes the default display and ignores the player, while Minecraft uses the stack's own
        // TOOLTIP_DISPLAY component.
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        for (DataComponentType<ItemEnchantments> t : List.of(DataComponents.ENCHANTMENTS, DataComponents.STORED_ENCHANTMENTS)) {
            ItemEnchantments e = get(t);
            if (e != null) e.entrySet().forEach(en -> lines.add(Enchantment.getFullname(en.getKey(), en.getIntValue()).copy().withStyle(ChatFormatting.GRAY)));
        }
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    // ---- use ----
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult useOn(UseOnContext context) { return isEmpty() ? InteractionResult.PASS : getItem().useOn(context); }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        if (!isEmpty()) getItem().mineBlock(this, level, state, pos, player);
    }
    /** Called on a crafted result (amount = how many were crafted). */
    public void onCraftedBy(Player player, int amount) {
        player.awardStat(net.minecraft.stats.Stats.ITEM_CRAFTED.get(getItem()), amount);
        getItem().onCraftedBy(this, player);
    }

    // ---- comparisons ----
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        return a.isEmpty() && b.isEmpty() || a.getComponentsPatch().equals(b.getComponentsPatch());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return 31 * stack.getItem().hashCode() + stack.getComponentsPatch().hashCode();
    }

    @Override public String toString() { return getCount() + " " + getItem(); }

}
