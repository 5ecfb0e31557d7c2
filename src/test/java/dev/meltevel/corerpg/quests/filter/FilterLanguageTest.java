/*
 * Tests the filter language at three levels: real game actions driving item, held-item and tool
 * filters on quest tasks, direct matching of each filter function and comparison against
 * hand-built stacks, and the exact message and character position of each parse error. The book is
 * built once for the whole class, so task progress carries over between steps of the first test.
 * Small helpers parse and test an expression, build stacks, and attach enchantments through the
 * server's registry.
 */
package dev.meltevel.corerpg.quests.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.BookBuilder;
import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.server.ServerQuests;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.BreakBlockTask;
import dev.meltevel.corerpg.quests.task.types.InteractionTask;
import dev.meltevel.corerpg.quests.task.types.ItemTask;
import dev.meltevel.corerpg.quests.task.types.ObservationTask;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The filter language: where the game uses filters, what each function and comparison matches, and its errors. */
class FilterLanguageTest {

    @BeforeAll
    static void start() {
        // One shared book for all tests; each task below uses a filter from a different source, so
        // each game path that applies filters is exercised.
        StandInGame.start(book -> {
            BookBuilder b = new BookBuilder(book);
            b.chapter("c");
            Quest q = b.quest("q");
            ItemTask ingots = b.task(q, "ingots", TaskTypes.ITEM.create());
            // Crafted items must fall in the c:ingots tag, and two are needed to finish.
            ingots.filter = "#c:ingots";
            ingots.count = 2;
            ingots.onlyFromCrafting = true;
            ItemTask smart = b.task(q, "smart", TaskTypes.ITEM.create());
            smart.item = new ItemStack(ModRegistry.SMART_FILTER.get());
            // The filter comes from a component on a smart filter item rather than a string field,
            // so this task checks that the item's component is read as an expression.
            smart.item.set(ModRegistry.FILTER_COMPONENT.get(), "food(>=6)");
            smart.onlyFromCrafting = true;
            InteractionTask use = b.task(q, "use", TaskTypes.INTERACTION.create());
            use.target = ObservationTask.Target.BLOCK;
            // Only a hoe that still has at least half its durability counts as the held item.
            use.heldFilter = "all(#minecraft:hoes, durability(>=50%))";
            use.value = 5;
            BreakBlockTask dig = b.task(q, "dig", TaskTypes.BREAK_BLOCK.create());
            // A bare id inside enchant() matches any level of that enchantment on the tool.
            dig.toolFilter = "enchant(minecraft:efficiency)";
            dig.value = 5;
        });
    }

    /**
     * Reads the task's progress for the team of the first online player, the one the test actions
     * act as.
     */
    private static long progress(String task) {
        ServerQuests sq = ServerQuests.getOrNull();
        ServerPlayer player = StandInGame.server().getPlayerList().getPlayers().get(0);
        return sq.progress(sq.teamOf(player)).taskProgress(task);
    }

    /**
     * Parses and tests in one step, so a bad expression throws here instead of returning false.
     */
    private static boolean m(String expression, ItemStack stack) {
        return FilterParser.parse(expression).test(stack);
    }

    private static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * Enchantments are looked up in the running server's registry, and the lookup throws if the
     * name is unknown; stored enchantments go in the component that enchanted books use, others in
     * the regular one.
     */
    private static ItemStack enchanted(Item item, String enchantment, int level, boolean stored) {
        ItemStack stack = new ItemStack(item);
        var holder = StandInGame.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(Identifier.withDefaultNamespace(enchantment)).orElseThrow();
        ItemEnchantments.Mutable e = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        e.set(holder, level);
        stack.set(stored ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS, e.toImmutable());
        return stack;
    }

    @Test
    void filtersDecideItemHeldToolAndSmartFilterTasks() {
        // An iron ingot counts toward ingots; apple and bread are food, but below the nutrition of
        // 6 the smart filter needs, so smart stays at 0.
        StandInGame.run("craft minecraft:iron_ingot", "craft minecraft:apple", "craft minecraft:bread");
        assertEquals(1, progress("ingots"));
        assertEquals(0, progress("smart"));
        // The gold ingot brings ingots to 2, and cooked beef, with nutrition 8, is the first item
        // to pass food(>=6).
        StandInGame.run("craft minecraft:gold_ingot", "craft minecraft:cooked_beef");
        assertEquals(2, progress("ingots"));
        assertEquals(1, progress("smart"));

        // Using a block while holding a stick does not count; the undamaged iron hoe passes both
        // parts of the all(...).
        StandInGame.run("hold minecraft:stick", "use 2 -61 2", "hold minecraft:iron_hoe", "use 3 -61 3");
        assertEquals(1, progress("use"));

        // Breaking stone with a plain pickaxe adds nothing; only the break after the enchant
        // command counts, as the assertion of 1 shows.
        StandInGame.run("hold minecraft:iron_pickaxe", "setblock 2 -60 4 minecraft:stone", "break 2 -60 4",
                "enchant minecraft:iron_pickaxe 30", "setblock 2 -60 4 minecraft:stone", "break 2 -60 4");
        assertEquals(1, progress("dig"));
    }

    @Test
    void eachFunctionMatchesItsStacks() {
        ItemStack iron = stack(Items.IRON_INGOT, 10);
        ItemStack pick = stack(Items.IRON_PICKAXE, 1);
        ItemStack named = stack(Items.DIAMOND, 1);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Ancient Rune"));

        // A bare id and item(id) mean the same thing, and the same holds for #tag, tag(tag) and
        // tag(#tag) on the next line.
        assertTrue(m("minecraft:iron_ingot", iron) && m("item(minecraft:iron_ingot)", iron) && !m("minecraft:gold_ingot", iron));
        assertTrue(m("#c:ingots", iron) && m("tag(c:ingots)", iron) && m("tag(#c:ingots)", iron) && !m("#c:gems", iron));
        assertTrue(m("@minecraft", iron) && m("mod(minecraft)", iron) && !m("@create", iron));
        // any/OR, all/and and one/xor are aliases; one() is true only when exactly one argument
        // matches, so two matches fail it.
        assertTrue(m("any(#c:gems, #c:ingots)", iron) && m("OR(#c:gems, #c:ingots)", iron) && !m("any(#c:gems)", iron));
        assertTrue(m("all(@minecraft, #c:ingots)", iron) && m("and(@minecraft, #c:ingots)", iron) && !m("all(@minecraft, #c:gems)", iron));
        assertTrue(m("one(#c:gems, #c:ingots)", iron) && m("xor(#c:gems, #c:ingots)", iron)
                && !m("one(@minecraft, #c:ingots)", iron) && !m("only_one(#c:gems)", iron));
        // Negation does not make an empty stack match: not(never()) is still false for EMPTY.
        assertTrue(m("not(#c:gems)", iron) && !m("not(#c:ingots)", iron) && !m("not(never())", ItemStack.EMPTY));
        assertTrue(m("block()", stack(Items.STONE, 1)) && !m("block()", iron));
        // Apple and bread tell food() apart from non-food; a bare number means equality, so
        // food(5) matches bread exactly.
        assertTrue(m("food()", stack(Items.BREAD, 1)) && m("food(5)", stack(Items.BREAD, 1))
                && !m("food(>=6)", stack(Items.BREAD, 1)) && !m("food()", iron));

        // A fresh iron pickaxe has 250 durability left, which is also 100%.
        assertTrue(m("durability(250)", pick) && m("durability(100%)", pick));
        // After 200 damage, 50 of 250 remain, which is 20%: it matches 50, 20% and <25%, and fails
        // >=50%. An ingot has no durability, so even >0 fails.
        pick.setDamageValue(200);
        assertTrue(m("durability(50)", pick) && m("durability(20%)", pick) && m("durability(<25%)", pick)
                && !m("durability(>=50%)", pick) && !m("durability(>0)", iron));

        assertTrue(m("stack_size(10)", iron) && m("count(>=10)", iron) && !m("stack_size(>10)", iron));
        // max_stack reads the item's stack limit (64 for ingots, 1 for tools); the empty stack
        // fails even stack_size(0).
        assertTrue(m("max_stack(64)", iron) && m("max_stack(=1)", pick) && !m("max_stack(=1)", iron) && !m("stack_size(0)", ItemStack.EMPTY));

        // Name matching is a case-insensitive substring test on the displayed name, and a bare
        // quoted string acts as name(...). A custom name replaces the item name, so "Diamond" no
        // longer matches.
        assertTrue(m("name(\"iron INGOT\")", iron) && m("\"ancient\"", named) && m("name('Rune')", named) && !m("name(Diamond)", named));
        // Regex matching ignores case and finds a match anywhere in the name unless anchored, so
        // ^Rune fails on "Ancient Rune".
        assertTrue(m("name_regex(\"^anc.*rune$\")", named) && m("name_regex(\"Run\")", named) && !m("name_regex(\"^Rune\")", named));
        // A component id without a namespace is read as minecraft:, and an unknown component id
        // gives no match rather than an error.
        assertTrue(m("component(minecraft:custom_name)", named) && m("has(custom_name)", named) && !m("has(minecraft:custom_name)", iron)
                && !m("has(minecraft:no_such_component)", named));

        ItemStack sword = enchanted(Items.IRON_SWORD, "sharpness", 3, false);
        ItemStack book = enchanted(Items.ENCHANTED_BOOK, "efficiency", 5, true);
        // enchanted() also counts stored enchantments, so the enchanted book matches.
        assertTrue(m("enchanted()", sword) && m("enchanted()", book) && !m("enchanted()", iron));
        // The optional second argument compares the level: Sharpness 3 passes >=3 and fails 4..5.
        assertTrue(m("enchant(minecraft:sharpness)", sword) && m("enchant(sharpness, >=3)", sword) && !m("enchant(sharpness, 4..5)", sword)
                && !m("enchant(minecraft:efficiency)", sword) && m("enchant(minecraft:efficiency, 5)", book));

        // Rarity names ignore case; the enchanted sword reports rare, while a plain ingot is
        // common.
        assertTrue(m("rarity(epic)", stack(Items.COMMAND_BLOCK, 1)) && m("rarity(RARE)", sword) && m("rarity(common)", iron)
                && !m("rarity(uncommon)", iron));
        // A predicate registered in code under an id becomes usable as custom(id); an id with
        // nothing registered matches nothing.
        FilterTypes.registerCustom("test:big", s -> s.getCount() > 5);
        assertTrue(m("custom(test:big)", iron) && !m("custom(test:big)", pick) && !m("custom(test:none)", iron));
        // always() and true() still reject the empty stack.
        assertTrue(m("always()", iron) && m("true()", iron) && !m("always()", ItemStack.EMPTY) && !m("never()", iron) && !m("false()", iron));

        // Each expression is already in canonical form, so printing the parsed tree must give back
        // the same text, including the escaped quotes and the percent range.
        for (String e : List.of("any(#c:ingots, @create, not(block()))", "food(>=6)", "durability(2..5%)", "name(\"a \\\"b\\\"\")",
                "enchant(minecraft:sharpness, !=2)", "rarity(epic)", "max_stack(<16)", "always()")) {
            assertEquals(e, FilterParser.parse(e).toExpression(), e);
        }
    }

    @Test
    void comparisonsTestTheirNumbers() {
        // Spaces are allowed and a reversed range is put in order, so " 5 .. 2 " becomes 2..5 with
        // both ends included.
        Comparison range = Comparison.parse(" 5 .. 2 ", 0);
        assertTrue(range.test(2) && range.test(5) && range.test(3.5) && !range.test(1.9) && !range.test(5.1));
        assertEquals("2..5", range.toString());
        // A bare number, =3 and ==3 all test equality.
        assertTrue(Comparison.parse("3", 0).test(3) && !Comparison.parse("=3", 0).test(4) && Comparison.parse("==3", 0).test(3));
        assertTrue(Comparison.parse("!=3", 0).test(4) && !Comparison.parse("!=3", 0).test(3));
        assertTrue(Comparison.parse("<3", 0).test(2) && !Comparison.parse("<3", 0).test(3));
        assertTrue(Comparison.parse("<=3", 0).test(3) && !Comparison.parse("<=3", 0).test(3.5));
        assertTrue(Comparison.parse("> 3", 0).test(4) && !Comparison.parse(">3", 0).test(3));
        assertTrue(Comparison.parse(">= 3", 0).test(3) && !Comparison.parse(">=3", 0).test(2.9));
        // Negative numbers are allowed on both ends of a range.
        assertTrue(Comparison.parse("-2..-1", 0).test(-1.5));
        // The percent flag is kept separate from the number; the test itself compares the plain
        // number, so 24 passes <25% and 25 fails.
        Comparison percent = Comparison.parse("<25%", 0);
        assertTrue(percent.percent() && percent.test(24) && !percent.test(25));
        assertEquals("<25%", percent.toString());
        // A plain number prints with an explicit '=' sign.
        assertEquals("=2.5", Comparison.parse("2.5", 0).toString());
    }

    @Test
    void badExpressionsFailWithMessageAndPosition() {
        // Whitespace alone counts as empty, and the error is reported at position 0.
        assertError("", "The filter is empty", 0);
        assertError("   ", "The filter is empty", 0);
        assertError("frob(x)", "Unknown filter 'frob'", 0);
        // Two filters at top level are an error at the comma, offset 9, with a hint to use any or
        // all.
        assertError("#c:ingots, #c:gems", "Unexpected ','; combine several filters with any(...) or all(...)", 9);
        assertError("any(#c:ingots", "Missing ')' to close any(", 0);
        // The unexpected '(' sits at offset 15, right after the bare x that the parser took as a
        // value.
        assertError("any(#c:ingots x(y)", "Expected ',' or ')' but found '('", 15);
        // An empty argument is reported where the filter should begin: offset 6 here, offset 7 in
        // the next line at the end of the text.
        assertError("any(a,,b)", "Expected a filter", 6);
        assertError("any(a, ", "Expected a filter", 7);
        assertError("name(\"abc)", "Unclosed string", 5);
        assertError("food(>=x)", "Expected a comparison like >=4, <10, 2..5 but got '>=x'", 5);
        assertError("durability(..5)", "Expected a comparison like >=4, <10, 2..5 but got '..5'", 11);
        assertError("all(minecraft:Dia mond)", "Invalid id 'minecraft:Dia mond'", 4);
        assertError("@Create", "Invalid mod id 'Create'", 0);
        // Errors about the number of arguments point at offset 0, where the function name starts,
        // not at the arguments.
        assertError("not(a, b)", "not() takes exactly one argument", 0);
        assertError("block(x)", "block() takes no arguments", 0);
        assertError("any()", "any() needs at least one filter", 0);
        assertError("enchant()", "enchant() takes an enchantment id and an optional level", 0);
        assertError("name_regex(\"[a\")", "Invalid pattern: Unclosed character class", 0);
        assertError("rarity(Mythic)", "Unknown rarity 'mythic' (common, uncommon, rare, epic)", 0);
        // A function call cannot stand where tag() needs a plain value; the error points at the
        // call, offset 4.
        assertError("tag(any(x))", "Expected a value, not any(...)", 4);
        // validate returns the error message instead of throwing, and null when the expression
        // parses.
        assertEquals("Unknown filter 'frob'", FilterParser.validate("frob()"));
        assertEquals(null, FilterParser.validate("#c:ingots"));
        // The cache turns an expression that fails to parse into a filter that matches nothing,
        // rather than throwing.
        assertFalse(FilterCache.get("any(").test(new ItemStack(Items.STONE)));
    }

    private static void assertError(String expression, String message, int position) {
        // Checks the exception type, its message and its character offset for each bad expression.
        FilterException e = assertThrows(FilterException.class, () -> FilterParser.parse(expression), expression);
        assertEquals(message, e.getMessage(), expression);
        assertEquals(position, e.position(), expression);
    }
}
