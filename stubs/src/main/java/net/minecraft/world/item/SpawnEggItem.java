/* Stand-in for the host (Minecraft): an egg that summons an entity type, written from the mod's callers. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new HashMap<>();
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    /** The spawn egg of an entity type, if it has one. */
    public static Optional<Holder<Item>> byId(@Nullable EntityType<?> type) {
        Items.bootstrap();
        SpawnEggItem egg = type == null ? null : BY_TYPE.get(type);
        return egg == null ? Optional.empty() : Optional.of(egg.builtInRegistryHolder());
    }

    public EntityType<?> getType(ItemStack stack) { return type; }

    /** Summons the entity on top of the clicked face. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity e = type.create(level);
        if (e == null) return InteractionResult.FAIL;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(e);
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
