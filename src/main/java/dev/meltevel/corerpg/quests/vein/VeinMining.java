/*
 * Runs vein mining on the server from static state shared by all players. setState stores each
 * player's toggle and shape. onBlockBreak uses them to plan extra positions with plan and queue
 * them, and tick later breaks the queue through the player's game mode. The breaking flag marks
 * the break and use events fired by this class's own actions, so they are not handled a second
 * time. onUseBlock adds right-click crop harvesting and area tool use under the same flag, and
 * reset clears all static state.
 */
package dev.meltevel.corerpg.quests.vein;

import dev.meltevel.corerpg.quests.config.CoreConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side vein mining: per-player toggle and shape, blocks planned on break and broken
 * a tick later, plus right-click crop harvesting and tool use over an area.
 */
public final class VeinMining {
    private VeinMining() {}

    /**
     * A player's toggle and shape as last sent to setState.
     */
    private record State(boolean active, VeinShape shape) {}
    /**
     * One queued vein: the positions still to break, without the origin, and the origin's state,
     * used to confirm that the origin really broke.
     */
    private record Pending(ServerPlayer player, BlockPos origin, BlockState originState, List<BlockPos> positions) {}

    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * The game time at which each player's cooldown ends; onLeave leaves these entries in place,
     * and only reset clears them.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    /**
     * Filled by onBlockBreak and drained by tick.
     */
    private static final List<Pending> PENDING = new ArrayList<>();
    /**
     * True while this class is breaking or using blocks itself. onBlockBreak and onUseBlock return
     * at once while it is set, so their own nested events never start another vein.
     */
    private static boolean breaking;
    /**
     * The origin where drops should gather during a queued break, or null; it is set only for the
     * length of execute.
     */
    @Nullable private static BlockPos gatherAt;

    public static void reset() {
        STATES.clear();
        COOLDOWNS.clear();
        PENDING.clear();
        breaking = false;
        gatherAt = null;
    }

    public static void onLeave(ServerPlayer player) {
        STATES.remove(player.getUUID());
    }

    public static void setState(ServerPlayer player, boolean active, int shape) {
        STATES.put(player.getUUID(), new State(active, VeinShape.byIndex(shape)));
    }

    public static boolean isActive(Player player) {
        var state = STATES.get(player.getUUID());
        // A player who never called setState counts as inactive, and the server config can turn
        // the feature off for everyone.
        return state != null && state.active && CoreConfig.SERVER.veinEnabled.get();
    }

    @Nullable
    public static BlockPos gatherPosition() {
        return gatherAt;
    }

    // -------------------------------------------------------------------------
    // Block break → plan the vein and queue it
    // -------------------------------------------------------------------------

    public static void onBlockBreak(ServerPlayer player, BlockPos pos, BlockState state) {
        if (breaking || !isActive(player) || player.isSpectator()) return;
        var tool = player.getMainHandItem();

        if (CoreConfig.SERVER.veinRequireTool.get() && !tool.isDamageableItem()) {
            player.sendOverlayMessage(Component.translatable("corerpg_quests.vein.need_tool").withStyle(ChatFormatting.RED));
            return;
        }
        // Cooldown comparison uses level game time, the same clock that execute uses to set it.
        long now = player.level().getGameTime();
        var cooldownEnd = COOLDOWNS.get(player.getUUID());
        if (cooldownEnd != null && now < cooldownEnd) {
            // Remaining ticks are rounded up to seconds, e.g. 21 ticks left gives (21 + 19) / 20 =
            // 2.
            player.sendOverlayMessage(Component.translatable("corerpg_quests.vein.cooldown",
                            (cooldownEnd - now + 19) / 20)
                    .withStyle(ChatFormatting.RED));
            return;
        }

        var playerState = STATES.get(player.getUUID());
        // Picks one block beyond reach to find the face that was hit; if the ray lands on a
        // different block, UP is used.
        var hit = player.pick(player.blockInteractionRange() + 1, 1.0F, false);
        Direction face = hit instanceof BlockHitResult blockHit && blockHit.getBlockPos().equals(pos)
                ? blockHit.getDirection() : Direction.UP;

        // playerState is non-null here because isActive already required a stored state.
        List<BlockPos> positions = plan(player.level(), player, pos, state, face, playerState.shape,
                CoreConfig.SERVER.veinMaxBlocks.get());
        // The first planned entry is taken as the origin and skipped, since the origin breaks by
        // the normal path; a plan of one block queues nothing.
        if (positions.size() > 1) {
            PENDING.add(new Pending(player, pos.immutable(), state, positions.subList(1, positions.size())));
        }
        // the origin block breaks normally; the rest follow from tick()
    }

    public static List<BlockPos> plan(Level level, Player player, BlockPos origin, BlockState originState,
                                      Direction face, VeinShape shape, int max) {
        var tool = player.getMainHandItem();
        // If the origin itself may not be broken, the plan holds only the origin, so nothing is
        // queued.
        if (!VeinRules.canBreak(level, origin, originState, player, tool, false)) {
            return List.of(origin);
        }
        Predicate<BlockState> same = VeinRules.sameAs(originState);
        // The first predicate accepts loaded blocks matching the origin that may be broken; the
        // second checks only loading and canBreak, passing true as canBreak's last argument.
        return VeinShapes.collect(shape, origin, face, player.getDirection(),
                p -> level.isLoaded(p) && same.test(level.getBlockState(p))
                        && VeinRules.canBreak(level, p, level.getBlockState(p), player, tool, false),
                p -> level.isLoaded(p) && VeinRules.canBreak(level, p, level.getBlockState(p), player, tool, true),
                max);
    }

    // -------------------------------------------------------------------------
    // Break the queued blocks
    // -------------------------------------------------------------------------

    public static void tick() {
        if (PENDING.isEmpty()) return;
        // Works on a copy and clears the queue first, so anything added to PENDING during
        // execution waits for the next tick instead of disturbing this loop.
        var work = new ArrayList<>(PENDING);
        PENDING.clear();
        for (var pending : work) {
            execute(pending);
        }
    }

    private static void execute(Pending pending) {
        ServerPlayer player = pending.player;
        ServerLevel level = player.level();
        // If the origin still has its old state, the original break did not happen, so the vein is
        // dropped.
        if (player.isRemoved() || level.getBlockState(pending.origin).equals(pending.originState)) {
            return; // the player left or the origin block was not actually broken
        }
        boolean creative = player.isCreative();
        double exhaustion = CoreConfig.SERVER.veinExhaustionPerBlock.get();
        int xpCost = CoreConfig.SERVER.veinXpPerBlock.get();
        boolean preventBreak = CoreConfig.SERVER.veinPreventToolBreak.get();

        breaking = true; // nested block-break events (player.gameMode.destroyBlock) are ours
        // Drops gather at the origin only when the config asks for it.
        gatherAt = CoreConfig.SERVER.veinGatherDrops.get() ? pending.origin : null;
        int broken = 0;
        try {
            for (BlockPos pos : pending.positions) {
                var tool = player.getMainHandItem();
                if (!creative) {
                    // Stops with one durability point left, e.g. max damage 250 with damage 249
                    // leaves 1 and ends the vein.
                    if (preventBreak && tool.isDamageableItem() && tool.getMaxDamage() - tool.getDamageValue() <= 1) {
                        player.sendOverlayMessage(Component.translatable("corerpg_quests.vein.tool_saved")
                                .withStyle(ChatFormatting.YELLOW));
                        break;
                    }
                    // Once food reaches 0, further blocks stop while exhaustion is charged.
                    if (exhaustion > 0 && player.getFoodData().getFoodLevel() <= 0) {
                        player.sendOverlayMessage(Component.translatable("corerpg_quests.vein.too_hungry")
                                .withStyle(ChatFormatting.RED));
                        break;
                    }
                    // Stops when the player's total experience no longer covers one more block.
                    if (xpCost > 0 && player.totalExperience < xpCost) {
                        player.sendOverlayMessage(Component.translatable("corerpg_quests.vein.no_xp")
                                .withStyle(ChatFormatting.RED));
                        break;
                    }
                }
                // Each block is checked again because the world may have changed in the tick since
                // planning.
                if (!VeinRules.canBreak(level, pos, level.getBlockState(pos), player, tool, false)) continue;
                if (player.gameMode.destroyBlock(pos)) {
                    broken++;
                    if (!creative) {
                        if (exhaustion > 0) player.causeFoodExhaustion((float) exhaustion);
                        // The cost is charged by giving negative experience, and only for blocks
                        // that actually broke.
                        if (xpCost > 0) player.giveExperiencePoints(-xpCost);
                    }
                }
            }
        } finally {
            // Runs even if a break throws, so later events aren't ignored forever.
            breaking = false;
            gatherAt = null;
        }
        int cooldown = CoreConfig.SERVER.veinCooldownTicks.get();
        // A cooldown starts only when at least one extra block broke, and never in creative.
        if (broken > 0 && cooldown > 0 && !creative) {
            COOLDOWNS.put(player.getUUID(), level.getGameTime() + cooldown);
        }
    }

    // -------------------------------------------------------------------------
    // Right-click interactions
    // -------------------------------------------------------------------------

    /**
     * Right-click on a ripe crop harvests it, or with vein mining active the connected ripe crops
     * of the same kind at the same height. With vein mining active, axes, shovels and hoes are
     * used over an area of blocks. Returns whether the interaction was consumed.
     */
    public static boolean onUseBlock(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls return false, so each click is handled once, from the main hand.
        if (breaking || hand != InteractionHand.MAIN_HAND || player.isSpectator()) return false;
        ServerLevel level = player.level();
        BlockPos origin = hit.getBlockPos();
        BlockState state = level.getBlockState(origin);

        boolean active = isActive(player);

        // Field harvest of connected ripe crops at the clicked height
        if (isRipeCrop(state)) {
            if (active && CoreConfig.SERVER.veinRightClickHarvest.get()) {
                // Only ripe crops of the clicked block type join the field.
                Predicate<BlockState> same = s -> s.is(state.getBlock()) && isRipeCrop(s);
                // The first predicate keeps the search at the clicked height; the second always
                // rejects.
                List<BlockPos> field = VeinShapes.collect(VeinShape.SHAPELESS, origin, hit.getDirection(),
                        player.getDirection(), p -> p.getY() == origin.getY() && same.test(level.getBlockState(p)),
                        p -> false, CoreConfig.SERVER.veinMaxBlocks.get());
                // harvest checks ripeness again for each block, the clicked crop included.
                field.forEach(p -> harvest(level, player, p));
                return true;
            }
            // Single ripe crop harvest unless sneaking
            if (CoreConfig.SERVER.veinSingleCropHarvest.get() && !player.isShiftKeyDown()) {
                harvest(level, player, origin);
                return true;
            }
            // Sneaking, or a disabled single harvest, leaves the click to vanilla.
            return false;
        }

        // Tool right-click: axes act on connected matching blocks, shovels and hoes on the same-height surface
        if (active && CoreConfig.SERVER.veinRightClickTools.get()) {
            ItemStack held = player.getMainHandItem();
            if (!held.is(ItemTags.AXES) && !held.is(ItemTags.SHOVELS) && !held.is(ItemTags.HOES)) return false;

            List<BlockPos> area;
            if (held.is(ItemTags.AXES)) {
                Predicate<BlockState> same = VeinRules.sameAs(state);
                area = VeinShapes.collect(VeinShape.SHAPELESS, origin, hit.getDirection(), player.getDirection(),
                        p -> same.test(level.getBlockState(p)), p -> false, CoreConfig.SERVER.veinMaxBlocks.get());
            } else {
                Block block = state.getBlock();
                area = VeinShapes.collect(VeinShape.SHAPELESS, origin, hit.getDirection(), player.getDirection(),
                        p -> p.getY() == origin.getY() && level.getBlockState(p).is(block)
                                && level.getBlockState(p.above()).isAir(), p -> false, CoreConfig.SERVER.veinMaxBlocks.get());
            }
            if (area.size() <= 1) return false; // single block → let vanilla do its thing
            breaking = true;
            try {
                for (BlockPos pos : area.subList(1, area.size())) {
                    // use the tool on each block; stop when the tool is about to break or a use fails
                    if (held.isEmpty() || held.isDamageableItem()
                            && held.getMaxDamage() - held.getDamageValue() <= 1 && !player.isCreative()) break;
                    Vec3 center = Vec3.atCenterOf(pos);
                    var ctx = new UseOnContext(player, hand,
                            new BlockHitResult(center, hit.getDirection(), pos, false));
                    var result = held.useOn(ctx);
                    // Stops at the first use that doesn't consume the action.
                    if (!result.consumesAction()) break;
                }
            } finally {
                breaking = false;
            }
        }
        // Returns false even after an area use, leaving the clicked block itself to vanilla, since
        // the loop started after the first entry.
        return false;
    }

    static boolean isRipeCrop(BlockState state) {
        if (state.getBlock() instanceof CropBlock crop) return crop.isMaxAge(state);
        if (state.getBlock() instanceof NetherWartBlock) {
            // Nether wart is treated as ripe from age 3.
            return state.getValue(NetherWartBlock.AGE) >= 3;
        }
        return false;
    }

    private static void harvest(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!isRipeCrop(state)) return;
        // Same loot table vanilla uses, so fortune and modded drops behave
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, player, player.getMainHandItem());
        // The block's clone item counts as its seed when replanting.
        ItemStack seed = state.getCloneItemStack(level, pos, false);
        boolean replanted = false;
        for (ItemStack drop : drops) {
            // One seed goes back in the ground
            if (!replanted && !seed.isEmpty() && ItemStack.isSameItem(drop, seed)) {
                // One matching drop loses an item for the replant; a drop of one then becomes
                // empty and is not spawned.
                drop.shrink(1);
                replanted = true;
            }
            if (!drop.isEmpty()) Block.popResource(level, pos, drop);
        }
        // Crops reset to age 0 and nether wart to age 0; any other ripe crop block keeps its
        // state.
        BlockState reset = state.getBlock() instanceof CropBlock crop
                ? crop.getStateForAge(0)
                : state.getBlock() == Blocks.NETHER_WART ? state.setValue(NetherWartBlock.AGE, 0) : state;
        // UPDATE_ALL so neighbours and clients see the replanted crop.
        level.setBlock(pos, reset, Block.UPDATE_ALL);
        level.levelEvent(2001, pos, Block.getId(state)); // block break particles and sound
    }
}
