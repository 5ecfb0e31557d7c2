/*
 * Decides which blocks a vein-mining chain may include. mergeTags and matchesPattern turn the
 * configured vein_merge_tags patterns into the tags the origin block carries. sameAs folds the
 * origin block and those tags into one reusable predicate. canBreak filters each candidate by air,
 * the blacklist tag, liquids, hardness, block entities in shaped modes and the configured tool
 * rule. Config is read each time mergeTags or canBreak runs, so a predicate from sameAs keeps the
 * tag list it was built with.
 */
package dev.meltevel.corerpg.quests.vein;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.config.CoreConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Which blocks the chain may touch. */
public final class VeinRules {

    /** Blocks that must never be broken by the chain. */
    public static final TagKey<Block> BLACKLIST =
            TagKey.create(Registries.BLOCK, CoreQuests.id("vein_mining_blacklist"));

    private VeinRules() {}

    /** Every tag the origin block carries that a {@code vein_merge_tags} pattern
     *  matches — "same merge tag" then means "shares at least one configured tag". */
    public static List<TagKey<Block>> mergeTags(BlockState origin) {
        List<String> patterns = CoreConfig.SERVER.veinMergeTags.get();
        List<TagKey<Block>> result = new ArrayList<>();
        // Each tag is added at most once, because the break stops scanning patterns after the
        // first hit. An origin with no tags, or an empty pattern list, yields an empty list, and
        // sameAs then matches the exact block only.
        origin.typeHolder().tags().forEach(tag -> {
            String tagId = tag.location().toString();
            for (String pattern : patterns) {
                if (matchesPattern(tagId, pattern)) {
                    result.add(tag);
                    break;
                }
            }
        });
        return result;
    }

    /** Exact match, or for a pattern ending in "/*" any tag below that path or the path itself. */
    static boolean matchesPattern(String tagId, String pattern) {
        if (pattern.endsWith("/*")) {
            String prefix = pattern.substring(0, pattern.length() - 1);
            return tagId.startsWith(prefix) || tagId.equals(pattern.substring(0, pattern.length() - 2));
        }
        return tagId.equals(pattern);
    }

    /** The "same as origin" predicate: exact block, or any configured merge tag matches.
     *  Compares by block, so all states of the origin block match. */
    public static Predicate<BlockState> sameAs(BlockState origin) {
        // Block and tags are captured once here, so the returned predicate does no config lookup
        // per tested state.
        Block block = origin.getBlock();
        List<TagKey<Block>> tags = mergeTags(origin);
        return state -> {
            if (state.is(block)) {
                return true;
            }
            for (TagKey<Block> tag : tags) {
                if (state.is(tag)) {
                    return true;
                }
            }
            return false;
        };
    }

    /** May the chain mine this block with this tool? */
    public static boolean canBreak(
            BlockGetter level, BlockPos pos, BlockState state, Player player,
            ItemStack tool, boolean shaped) {
        if (state.isAir() || state.is(BLACKLIST)) {
            return false;
        }
        // Both conditions must hold: a block that merely holds fluid but is not a LiquidBlock,
        // such as a waterlogged one, still passes this check.
        if (!state.getFluidState().isEmpty() && state.getBlock() instanceof LiquidBlock) {
            return false;
        }
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0) { // unbreakable blocks
            return false;
        }
        if (shaped && state.hasBlockEntity()) {
            return false; // shaped modes never break blocks with a block entity
        }
        // Creative players skip the tool rule entirely. Otherwise a block that needs the correct
        // tool for drops is refused only when the config demands it and the held tool does not
        // qualify.
        if (!player.isCreative() && CoreConfig.SERVER.veinRequireCorrectTool.get()
                && state.requiresCorrectToolForDrops() && !tool.isCorrectToolForDrops(state)) {
            return false;
        }
        return true;
    }
}
