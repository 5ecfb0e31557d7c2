/*
 * Counts kills of entities that match an entity Ref and, optionally, a custom name. The task
 * listens only for the kill trigger, and onTrigger adds one whenever matches accepts the killed
 * entity. The title and icon are built from the same settings. The title checks the custom name
 * first, then the Ref.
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
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/** Kill a number of entities. */
public class KillTask extends CountTask {

    /**
     * The default requires a zombie; setting the Ref to null accepts any entity type.
     */
    public Ref entity = new Ref(Identifier.withDefaultNamespace("zombie"), false);
    /** A custom-named mob must carry exactly this name (compared as plain text). */
    public String customName = "";

    @Override public TaskType<?> type() { return TaskTypes.KILL; }

    @Override protected void defineTaskProps(Props p) {
        p.ref("entity", ResourceKind.ENTITY, () -> entity, v -> entity = v);
        p.string("custom_name", "", () -> customName, v -> customName = v);
    }

    @Override public Set<TriggerKind> triggers() { return EnumSet.of(TriggerKind.KILL); }

    @Override public void onTrigger(TaskContext ctx, TriggerEvent event) {
        if (event instanceof TriggerEvent.Kill kill && matches(kill.entity())) {
            ctx.addProgress(1);
        }
    }

    public boolean matches(Entity target) {
        // A null Ref skips the type check entirely.
        if (entity != null && !entity.matches(target)) return false;
        if (!customName.isBlank()) {
            // With a name set, an unnamed mob never matches; otherwise both names go through
            // TextUtil.plain before an exact comparison.
            return target.hasCustomName()
                    && TextUtil.plain(target.getCustomName().getString()).equals(TextUtil.plain(customName));
        }
        // With no name configured, the Ref check alone decides.
        return true;
    }

    @Override protected Component defaultTitle() {
        Component what;
        // Precedence: custom name, then any_entity for a null Ref, then "#" plus the id for a tag
        // Ref, then the registry description, then the raw id for an unregistered type.
        if (!customName.isBlank()) {
            what = TextUtil.format(customName);
        } else if (entity == null) {
            what = Component.translatable("corerpg_quests.any_entity");
        } else if (entity.tag()) {
            what = Component.literal("#" + entity.id());
        } else {
            what = BuiltInRegistries.ENTITY_TYPE.getOptional(entity.id())
                    .map(EntityType::getDescription).orElse(Component.literal(entity.id().toString()));
        }
        return Component.translatable("corerpg_quests.task.kill.title", value, what);
    }

    @Override protected Icon defaultIcon() {
        // Use the matching spawn egg when there is one; otherwise an iron sword.
        if (entity != null && !entity.tag()) {
            // Tag Refs skip this lookup and always get the sword.
            Optional<Holder<Item>> egg = BuiltInRegistries.ENTITY_TYPE.getOptional(entity.id()).flatMap(SpawnEggItem::byId);
            if (egg.isPresent()) {
                return Icon.of(egg.get().value());
            }
        }
        return Icon.of(Items.IRON_SWORD);
    }
}
