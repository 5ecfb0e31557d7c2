/* Stand-in for the host (Minecraft): an entity with health and equipment, written from the mod's callers. */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /**
     * Maximum health is a fixed 20 in this stub; Minecraft reads it from the max-health attribute,
     * which differs by entity.
     */
    private float health = getMaxHealth();
    private boolean dead;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return 20F; }
    public boolean isDeadOrDying() { return dead || health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /** Takes damage; at zero health the entity dies from that source. */
    public boolean hurt(DamageSource source, float amount) {
        // Damage is subtracted exactly as given in this stub, with none of Minecraft's armor,
        // invulnerability-time or damage-type handling.
        if (isDeadOrDying() || amount <= 0) return false;
        setHealth(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    /** Dies: a player killer gets the player_killed_entity trigger, a killed player the entity_killed_player one. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        health = 0;
        if (source.getEntity() instanceof ServerPlayer killer && killer != this) {
            CriteriaTriggers.playerKilledEntity().trigger(killer, this, source);
            killer.awardStat(this instanceof net.minecraft.world.entity.player.Player ? Stats.PLAYER_KILLS : Stats.MOB_KILLS);
            killer.awardStat(Stats.ENTITY_KILLED.get(getType()));
        }
        if (this instanceof ServerPlayer victim && source.getEntity() != null) {
            CriteriaTriggers.ENTITY_KILLED_PLAYER.trigger(victim, source.getEntity(), source);
            victim.awardStat(Stats.DEATHS);
        }
        if (!(this instanceof net.minecraft.world.entity.player.Player)) {
            if (level() instanceof ServerLevel server) dropFromLootTable(server, source);
            // A dead non-player is removed at once in this stub, whereas Minecraft removes a dying
            // mob only after its death animation has run for some ticks.
            discard();
        }
    }

    /** Drops the loot table of this entity's kind where it stands. */
    protected void dropFromLootTable(ServerLevel level, DamageSource source) {
        getType().getDefaultLootTable().ifPresent(key -> {
            LootParams.Builder params = new LootParams.Builder(level).withParameter(LootContextParams.THIS_ENTITY, this)
                    .withParameter(LootContextParams.ORIGIN, position()).withParameter(LootContextParams.DAMAGE_SOURCE, source);
            if (source.getEntity() != null) params.withParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity());
            if (source.getEntity() instanceof net.minecraft.world.entity.player.Player p) params.withLuck(p.getLuck());
            for (ItemStack drop : level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(params.create(LootContextParamSets.EMPTY))) {
                ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), drop);
                item.setDefaultPickUpDelay();
                level.addFreshEntity(item);
            }
        });
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
}
