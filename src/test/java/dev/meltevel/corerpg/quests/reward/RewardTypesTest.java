/*
 * Builds one book with a quest for each group of reward types, each quest finished by a checkmark
 * task. claim() completes that checkmark through a client payload, sends claim payloads with a
 * choice index, and returns the printout of inventory, experience and stages for the assertions.
 * The game and the list of custom-reward events are shared by all tests, so tests that claim the
 * same quest or read the list depend on what earlier claims left behind.
 */
package dev.meltevel.corerpg.quests.reward;

import static dev.meltevel.corerpg.quests.BookBuilder.done;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.BookBuilder;
import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.api.CoreQuestsEvents;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.reward.types.*;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every reward type does what it says when claimed from the client, as the book's reward buttons claim. */
class RewardTypesTest {
    /**
     * Collects "player key" lines from the custom reward event, shared by the whole class.
     */
    static final List<String> CUSTOM = new ArrayList<>();

    static ItemReward item(Item item, int count) {
        ItemReward r = new ItemReward();
        r.item = new ItemStack(item);
        r.count = count;
        return r;
    }

    @BeforeAll
    static void start() {
        // Registered before the game starts so the handler is in place when the custom reward is
        // claimed.
        CoreQuestsEvents.CUSTOM_REWARD.register((player, reward) -> CUSTOM.add(player.getGameProfile().name() + " " + reward.key));
        StandInGame.start(book -> {
            BookBuilder b = new BookBuilder(book);
            b.chapter("rewards");
            Quest items = b.quest("items");
            b.task(items, "items_t", TaskTypes.CHECKMARK.create());
            // Two diamonds plus a random bonus of up to 3, so the claimed count falls between 2
            // and 5.
            b.reward(items, "r_item", item(Items.DIAMOND, 2)).randomBonus = 3;
            b.reward(items, "r_xp", XpReward.points());
            b.reward(items, "r_levels", XpReward.levels());
            Quest tables = b.quest("tables");
            b.task(tables, "tables_t", TaskTypes.CHECKMARK.create());
            b.table("lucky", item(Items.EMERALD, 1), item(Items.EMERALD, 2));
            b.table("pick", item(Items.IRON_INGOT, 1), item(Items.BREAD, 3));
            b.table("bundle", item(Items.COAL, 1), item(Items.STRING, 1));
            // Each table reward names its table by id; the tables are defined just above.
            b.reward(tables, "r_random", TableReward.random()).tableId = "lucky";
            // A choice reward grants only the entry whose index the client sends.
            b.reward(tables, "r_choice", TableReward.choice()).tableId = "pick";
            b.reward(tables, "r_all", TableReward.all()).tableId = "bundle";
            Quest loot = b.quest("loot");
            b.task(loot, "loot_t", TaskTypes.CHECKMARK.create());
            b.reward(loot, "r_loot", new LootReward()).rolls = 2;
            Quest commands = b.quest("commands");
            b.task(commands, "commands_t", TaskTypes.CHECKMARK.create());
            CommandReward cmd = b.reward(commands, "r_cmd", new CommandReward());
            // {p}, {quest} and {y} are replaced before the command runs; the leading slash is
            // accepted.
            cmd.command = "/cq stage add {p} {quest}_{y}";
            cmd.feedbackMessage = "&aStage given to {p}";
            CommandReward denied = b.reward(commands, "r_cmd_denied", new CommandReward());
            denied.command = "cq stage add {p} denied";
            // Permission level 0 is too low for the stage command, so this reward grants no stage.
            denied.permissionLevel = 0;
            Quest adv = b.quest("adv");
            b.task(adv, "adv_t", TaskTypes.CHECKMARK.create());
            b.reward(adv, "r_adv", new AdvancementReward()).advancement = Identifier.withDefaultNamespace("story/upgrade_tools");
            // A separate task that waits for the same advancement the reward grants.
            b.single("tools", TaskTypes.ADVANCEMENT.create()).advancement = Identifier.withDefaultNamespace("story/upgrade_tools");
            Quest toast = b.quest("toast");
            b.task(toast, "toast_t", TaskTypes.CHECKMARK.create());
            ToastReward t = b.reward(toast, "r_toast", new ToastReward());
            t.title = "Well done";
            t.description = "&aYou did it";
            Quest stages = b.quest("stages");
            b.task(stages, "stages_t", TaskTypes.CHECKMARK.create());
            b.reward(stages, "r_stage", new StageReward()).stage = "vip";
            StageReward remove = b.reward(stages, "r_unstage", new StageReward());
            remove.stage = "vip";
            remove.remove = true;
            b.single("vip", TaskTypes.STAGE.create()).stage = "vip";
            Quest custom = b.quest("custom");
            b.task(custom, "custom_t", TaskTypes.CHECKMARK.create());
            b.reward(custom, "r_custom", new CustomReward()).key = "gem";
        });
    }

    /** Completes the quest's checkmark and claims the rewards from the client; returns what the run printed. */
    static List<String> claim(String quest, int choice, String... rewards) {
        // The checkmark is submitted as the client would; the tick lets the server handle it and
        // complete the quest before any reward is claimed.
        BookBuilder.send(new Payloads.SubmitTask(quest + "_t"));
        StandInGame.run("tick");
        // The same choice index goes with every reward claimed in this call; rewards that are not
        // choices ignore it.
        for (String r : rewards) BookBuilder.send(new Payloads.ClaimReward(r, choice));
        // The tick processes the claims before the inventory, experience and stage lines are
        // printed.
        return StandInGame.run("tick", "inv", "xp 0", "/cq stage list @s");
    }

    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void itemAndXpRewards() {
        List<String> out = claim("items", -1, "r_item", "r_xp", "r_levels");
        String diamonds = out.stream().filter(l -> l.contains("slot") && l.contains("minecraft:diamond")).findFirst().orElseThrow();
        // Takes the count from a line ending in ": <n> minecraft:diamond".
        int n = Integer.parseInt(diamonds.replaceAll(".*: (\\d+) minecraft:diamond", "$1"));
        assertTrue(n >= 2 && n <= 5, diamonds);
        // The expected total from the points and levels rewards together.
        assertTrue(has(out, "has level 12, 100 points"), String.join("\n", out));
    }

    @Test
    void tableAndLootRewards() {
        // Choice 1 goes with rewards that are not choices, so bread from the pick table must not
        // appear.
        List<String> out = claim("tables", 1, "r_random", "r_all");
        assertTrue(has(out, "minecraft:emerald") && has(out, "1 minecraft:coal") && has(out, "1 minecraft:string"), String.join("\n", out));
        assertFalse(has(out, "minecraft:bread"));
        // Choice -1 means no choice was made, and the choice reward grants nothing.
        BookBuilder.send(new Payloads.ClaimReward("r_choice", -1));
        assertFalse(has(StandInGame.run("tick", "inv"), "minecraft:bread"), "a choice reward needs a choice");
        // Index 1 selects the second entry, the 3 bread, and not the iron ingot.
        BookBuilder.send(new Payloads.ClaimReward("r_choice", 1));
        out = StandInGame.run("tick", "inv");
        assertTrue(has(out, "3 minecraft:bread") && !has(out, "iron_ingot"), String.join("\n", out));
        int before = StandInGame.run("inv").size();
        // Two loot rolls add slots, so the printout has more item lines than before the claim.
        assertTrue(claim("loot", -1, "r_loot").stream().filter(l -> l.contains("slot")).count() > before);
    }

    @Test
    void commandRewardsRunWithTheirPermissionLevel() {
        List<String> out = claim("commands", -1, "r_cmd", "r_cmd_denied");
        // {y} became -60, the player's height, so the stage added is commands_-60.
        assertTrue(has(out, "commands_-60"), String.join("\n", out));
        assertFalse(has(out, "denied"));
    }

    @Test
    void advancementToastStageAndCustomRewards() {
        claim("adv", -1, "r_adv");
        // Granting the advancement also completes the task that waits for it.
        assertTrue(done("tools"), "the advancement granted completes the task waiting for it");
        // The toast prints title and description joined by " | ", with the color code removed.
        assertTrue(has(claim("toast", -1, "r_toast"), "Well done | You did it"));
        assertTrue(has(claim("stages", -1, "r_stage"), "vip"));
        assertTrue(done("vip"));
        // Claiming r_unstage on the already completed quest removes vip, leaving no stages.
        assertTrue(has(claim("stages", -1, "r_unstage"), "Dev has no stages"));
        claim("custom", -1, "r_custom");
        // The event saw the claiming player's name and the reward's key, once.
        assertEquals(List.of("Dev gem"), CUSTOM);
    }
}
