/*
 * Counts breed or tame events whose animal matches an optional entity reference, adding one
 * progress per event up to the inherited value. One class serves both task types: the private
 * constructor is reached only through the breed and tame factories. These fix the task type, the
 * single trigger kind it listens for and the fallback icon. Title and icon come from the entity
 * registry when the reference names a single type, and otherwise fall back to a generic name, the
 * tag id or the stored item.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Ref;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/** Shared implementation of the breed and tame tasks. */
public class EntityTask extends CountTask {

    private final TaskType<?> type;
    private final TriggerKind trigger;
    /**
     * Shown when no spawn egg is found for the configured entity.
     */
    private final Item fallbackIcon;

    public Ref entity = null;

    private EntityTask(TaskType<?> type, TriggerKind trigger, Item fallbackIcon) {
        this.type = type;
        this.trigger = trigger;
        this.fallbackIcon = fallbackIcon;
    }

    public static EntityTask breed() {
        return new EntityTask(TaskTypes.BREED, TriggerKind.BREED, Items.WHEAT);
    }

    public static EntityTask tame() {
        return new EntityTask(TaskTypes.TAME, TriggerKind.TAME, Items.BONE);
    }

    @Override
    public TaskType<?> type() {
        return type;
    }

    @Override
    protected void defineTaskProps(Props p) {
        p.ref("entity", ResourceKind.ENTITY, () -> entity, v -> entity = v);
    }

    @Override
    public Set<TriggerKind> triggers() {
        return EnumSet.of(trigger);
    }

    @Override
    public void onTrigger(TaskContext ctx, TriggerEvent event) {
        // Picks the animal to test from the event; for breeding that is the parent. Any other
        // event type gives null and is ignored.
        Entity subject = switch (event) {
            case TriggerEvent.Breed b -> b.parent();
            case TriggerEvent.Tame t -> t.animal();
            default -> null;
        };
        // A null reference counts every bred or tamed animal.
        if (subject != null && (entity == null || entity.matches(subject))) {
            ctx.addProgress(1);
        }
    }

    @Override
    protected Component defaultTitle() {
        // Three cases: null shows the any-entity text, a tag shows '#' plus its id, and a single
        // id uses the entity type's description, or the raw id when the registry lacks it.
        Component what = entity == null
                ? Component.translatable("corerpg_quests.any_entity")
                : entity.tag()
                        ? Component.literal("#" + entity.id())
                        : BuiltInRegistries.ENTITY_TYPE.getOptional(entity.id())
                                .<Component>map(net.minecraft.world.entity.EntityType::getDescription)
                                .orElse(Component.literal(entity.id().toString()));
        // The key is built from the type id's path, so a path of tame yields
        // corerpg_quests.task.tame.title.
        return Component.translatable("corerpg_quests.task." + type.id().getPath() + ".title",
                value, what);
    }

    @Override
    protected Icon defaultIcon() {
        if (entity != null && !entity.tag()) {
            // Tags are excluded above because only a single entity type can have a spawn egg.
            var egg = BuiltInRegistries.ENTITY_TYPE.getOptional(entity.id()).flatMap(SpawnEggItem::byId);
            if (egg.isPresent()) return Icon.of(egg.get().value());
        }
        return Icon.of(fallbackIcon);
    }
}
