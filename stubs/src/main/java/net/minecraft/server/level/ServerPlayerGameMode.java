/* Stand-in for Minecraft (written from the mod's callers): a player's game mode and how it breaks and uses blocks. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected ServerLevel level;
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.level();
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }
    public boolean isSurvival() { return gameModeForPlayer == GameType.SURVIVAL; }
    public void setLevel(ServerLevel level) { this.level = level; }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        return true;
    }

    /**
     * Breaks the block as the player: removes it; outside creative the held tool wears, and when the tool
     * may harvest the block its drops pop out, the player tires a little and the mined stat goes up.
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || player.isSpectator()) return false;
        if (!level.removeBlock(pos, false)) return false;
        if (isCreative()) return true;
        ItemStack tool = player.getMainHandItem();
        ItemStack toolBefore = tool.copy();
        boolean canHarvest = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        tool.mineBlock(level, state, pos, player);
        if (canHarvest) {
            player.awardStat(Stats.BLOCK_MINED.get(state.getBlock()));
            player.causeFoodExhaustion(0.005F);
            for (ItemStack drop : Block.getDrops(state, level, pos, null, player, toolBefore)) Block.popResource(level, pos, drop);
        }
        return true;
    }

    /** Right-click in the air with a stack: the item's own use (eating food, e.g.); a successful use counts the used stat. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.isSpectator() || stack.isEmpty()) return InteractionResult.PASS;
        Item item = stack.getItem();
        InteractionResult result = stack.use(level, player, hand);
        if (result != InteractionResult.PASS && result != InteractionResult.FAIL) player.awardStat(Stats.ITEM_USED.get(item));
        return result;
    }

    /** Right-click on a block with a stack: the item's own use (no block interactions in the stand-in). */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (player.isSpectator() || stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }
}
