/*
 * Defines the game events delivered to Task.onTrigger, one record per event with the data a task
 * needs to judge it. Each record reports a fixed TriggerKind, which is matched against the set
 * returned by Task.triggers. Because the interface is sealed and every implementation is a nested
 * record, a pattern switch over TriggerEvent can cover every case without a default.
 */
package dev.meltevel.corerpg.quests.task;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A game event that tasks can react to. */
public sealed interface TriggerEvent {
    TriggerKind kind();

    /**
     * The tool is part of the event, so a task can require a particular item to be used for the
     * break.
     */
    record BlockBreak(BlockState state, BlockPos pos, ItemStack tool) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.BLOCK_BREAK;
        }
    }

    record BlockPlace(BlockState state, BlockPos pos) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.BLOCK_PLACE;
        }
    }

    record Kill(Entity entity) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.KILL;
        }
    }

    /**
     * The count is carried separately from the stack instead of being read from it.
     */
    record Craft(ItemStack stack, int amount) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.CRAFT;
        }
    }

    record Consume(ItemStack stack) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.CONSUME;
        }
    }

    /**
     * One event can carry several stacks, so a task has to look at each entry.
     */
    record Fish(List<ItemStack> items) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.FISH;
        }
    }

    /**
     * Holds both the resulting stack and the merchant entity, so a task can filter on either.
     */
    record Trade(ItemStack result, Entity merchant) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.TRADE;
        }
    }

    /**
     * Holds both the child and a parent, so a task can match either entity.
     */
    record Breed(Entity child, Entity parent) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.BREED;
        }
    }

    record Tame(Entity animal) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.TAME;
        }
    }

    /**
     * The levels are carried next to the enchanted stack.
     */
    record Enchant(ItemStack stack, int levels) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.ENCHANT;
        }
    }

    /**
     * Identifies the advancement together with one criterion name.
     */
    record Advancement(Identifier id, String criterion) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.ADVANCEMENT;
        }
    }

    /**
     * Holds only the destination dimension key.
     */
    record Dimension(ResourceKey<Level> to) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.DIMENSION;
        }
    }

    /**
     * The held stack is included so that a task can require a specific item to be in hand.
     */
    record InteractBlock(BlockState state, BlockPos pos, ItemStack held) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.INTERACT_BLOCK;
        }
    }

    record InteractEntity(Entity entity, ItemStack held) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.INTERACT_ENTITY;
        }
    }

    /** The inventory contents changed. */
    record Inventory() implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.INVENTORY;
        }
    }

    /**
     * A value of false in added means the stage was removed.
     */
    record Stage(String stage, boolean added) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.STAGE;
        }
    }

    /** A custom event identified by its key. */
    record Custom(String key, long amount) implements TriggerEvent {
        @Override
        public TriggerKind kind() {
            return TriggerKind.CUSTOM;
        }
    }
}
