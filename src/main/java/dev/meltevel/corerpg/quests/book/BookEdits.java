/*
 * Builds and applies edits to a quest book, each written as a small JSON object tagged with an
 * "op" name. The builder methods produce these objects. assignIds rewrites the ids of a pending
 * create or paste so they are free and unique, and redirects references inside a created subtree
 * to the new ids. apply dispatches on the op name to one handler, which changes the book's lists
 * in place and returns an error message or null. The handlers for create and paste reject taken
 * ids instead of replacing them, so assignIds has to run on those operations first for them to
 * succeed.
 */
package dev.meltevel.corerpg.quests.book;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.util.Ids;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The book edit operations - JSON descriptions of changes to a book.
 * {@link #apply} applies one to a book.
 */
public final class BookEdits {
	/**
	 * The child arrays of a stored quest object, walked when assigning and
	 * remapping their ids.
	 */
	private static final String[] CHILD_ARRAYS = {"quests", "links", "images", "tasks", "rewards", "entries"};

	/**
	 * The biggest paste that is applied at once; a larger one is rejected.
	 */
	public static final int MAX_PASTE_TARGETS = 1000;

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private BookEdits() {
	}

	/* Operation builders. */

	public static JsonObject create(ObjectKind kind, String parent, int index, JsonObject data) {
		// An index of -1, or any index past the end of the parent's list, makes insert append the
		// new object instead of placing it.
		JsonObject o = op("create");
		o.addProperty("kind", kind.getSerializedName());
		o.addProperty("parent", parent);
		o.addProperty("index", index);
		o.add("data", data);
		return o;
	}

	public static JsonObject update(String id, JsonObject data) {
		JsonObject o = op("update");
		o.addProperty("id", id);
		o.add("data", data);
		return o;
	}

	public static JsonObject delete(String id) {
		JsonObject o = op("delete");
		o.addProperty("id", id);
		return o;
	}

	/**
	 * The offsets are added to the x and y of quests, links and images; ids of any other kind are
	 * skipped when applied.
	 */
	public static JsonObject move(List<String> ids, double dx, double dy) {
		JsonObject o = op("move");
		o.add("ids", array(ids));
		o.addProperty("dx", dx);
		o.addProperty("dy", dy);
		return o;
	}

	/**
	 * The index is clamped into the list's range when applied, so any number is accepted.
	 */
	public static JsonObject reorder(String id, int index) {
		JsonObject o = op("reorder");
		o.addProperty("id", id);
		o.addProperty("index", index);
		return o;
	}

	public static JsonObject moveToChapter(List<String> ids, String chapter) {
		JsonObject o = op("move_to_chapter");
		o.add("ids", array(ids));
		o.addProperty("chapter", chapter);
		return o;
	}

	/**
	 * Replaces the whole book.
	 */
	public static JsonObject setBook(JsonObject full) {
		JsonObject o = op("set_book");
		o.add("data", full);
		return o;
	}

	/**
	 * Pastes one task or reward into several quests. The ids hold one free id
	 * per target quest, in the order of {@code quests}.
	 */
	public static JsonObject pasteInto(ObjectKind kind, JsonObject template, List<String> quests, List<String> ids) {
		// applyPasteInto rejects the operation unless quests and ids have the same length;
		// assignIds pads or trims ids to match.
		JsonObject o = op("paste_into");
		o.addProperty("kind", kind.getSerializedName());
		o.add("data", template);
		o.add("quests", array(quests));
		o.add("ids", array(ids));
		return o;
	}

	/**
	 * Deletes several tasks and rewards in one operation.
	 */
	public static JsonObject deleteMany(List<String> ids) {
		JsonObject o = op("delete_many");
		o.add("ids", array(ids));
		return o;
	}

	/**
	 * Every operation carries its name under "op", which both assignIds and apply switch on.
	 */
	private static JsonObject op(String name) {
		JsonObject o = new JsonObject();
		o.addProperty("op", name);
		return o;
	}

	private static JsonArray array(List<String> ids) {
		JsonArray array = new JsonArray();
		ids.forEach(array::add);
		return array;
	}

	/**
	 * Gives every missing, invalid, duplicated or taken id of a pending edit a
	 * new one. Mutates the operation.
	 *
	 * @return old id -> new id for the changed ids; empty for a paste
	 */
	public static Map<String, String> assignIds(QuestBook book, JsonObject op) {
		// A missing op name reads as empty and matches neither branch, so the operation is left
		// untouched and the map comes back empty; so does a create without data.
		Map<String, String> fixed = new HashMap<>();

		if ("paste_into".equals(JsonUtil.getString(op, "op", "")))
			assignPasteIds(book, op);
		else if ("create".equals(JsonUtil.getString(op, "op", "")) && op.has("data")) {
			// One used set covers the whole subtree, so two nested objects that bring the same id
			// get different ones. collect must finish before remap because a reference can point
			// to an object later in the tree, whose new id is only known afterwards.
			Set<String> used = new HashSet<>();
			collect(op.getAsJsonObject("data"), book, fixed, used);
			remap(op.getAsJsonObject("data"), fixed);
		}

		return fixed;
	}

	/**
	 * Gives every target of a paste a free id and no other, so several pasted
	 * tasks can never share one.
	 */
	private static void assignPasteIds(QuestBook book, JsonObject op) {
		// The target count comes from quests, not from ids, so missing ids are filled in and
		// surplus ones are dropped.
		int count = op.has("quests") && op.get("quests").isJsonArray() ? op.getAsJsonArray("quests").size() : 0;
		JsonArray given = op.has("ids") && op.get("ids").isJsonArray() ? op.getAsJsonArray("ids") : new JsonArray();
		Set<String> used = new HashSet<>();
		JsonArray ids = new JsonArray();

		for (int i = 0; i < count; i++) {
			// A missing or non-primitive entry becomes the empty string and is checked like any
			// other given id.
			String old = i < given.size() && given.get(i).isJsonPrimitive() ? given.get(i).getAsString() : "";
			String fresh = old;

			// "new" is always replaced. Example: for three quests with ids [a, a, b], where a and
			// b are free, the first a is kept, the second fails used.add and gets a fresh id, and
			// b is kept. The do-while loop draws again if newId returns an id already handed out
			// in this paste.
			if (!Ids.isValid(old) || old.equals("new") || book.isIdTaken(old) || !used.add(old)) {
				do {
					fresh = book.newId();
				} while (!used.add(fresh));
			}

			ids.add(fresh);
		}

		// Replaces the given array, so ids now has exactly one entry per quest, as applyPasteInto
		// requires.
		op.add("ids", ids);
	}

	/**
	 * Walks a created subtree and fixes duplicated and missing ids for all
	 * nested objects.
	 */
	private static void collect(JsonObject obj, QuestBook book, Map<String, String> fixed, Set<String> used) {
		// An object without an id reads as the empty string and always gets a fresh one.
		String old = JsonUtil.getString(obj, "id", "");
		String fresh;

		if (!Ids.isValid(old) || book.isIdTaken(old) || old.equals("new") || !used.add(old)) {
			do {
				fresh = book.newId();
			} while (!used.add(fresh));
		} else {
			fresh = old;
		}

		// Only a non-empty id that changed is recorded: an object that had no id gets one, but
		// nothing could have referred to it.
		if (!old.isEmpty() && !fresh.equals(old))
			fixed.put(old, fresh);

		// Written even when unchanged, so every object in the subtree ends with an explicit id.
		obj.addProperty("id", fresh);

		// Recurses depth-first into every known child array with the same used set, so ids stay
		// unique across all nesting levels.
		for (String key : CHILD_ARRAYS) {
			if (obj.has(key) && obj.get(key).isJsonArray()) {
				for (JsonElement e : obj.getAsJsonArray(key)) {
					if (e.isJsonObject())
						collect(e.getAsJsonObject(), book, fixed, used);
				}
			}
		}
	}

	/**
	 * Rewrites ids that referenced a fixed object.
	 */
	private static void remap(JsonObject obj, Map<String, String> fixed) {
		// Each dependency is read as a string and replaced if it was remapped. Example: with q1
		// mapped to q7, [q1, q2] becomes [q7, q2]. References to objects outside the subtree stay
		// as they are, because fixed holds only subtree ids.
		if (obj.has("dependencies") && obj.get("dependencies").isJsonArray()) {
			JsonArray deps = new JsonArray();

			for (JsonElement e : obj.getAsJsonArray("dependencies")) {
				deps.add(fixed.getOrDefault(e.getAsString(), e.getAsString()));
			}

			obj.add("dependencies", deps);
		}

		// These keys hold a single object id, for example a link's target quest or a chapter's
		// autofocus, and are rewritten only when that id was remapped.
		for (String key : new String[]{"quest", "autofocus"}) {
			if (obj.has(key) && obj.get(key).isJsonPrimitive()) {
				String v = obj.get(key).getAsString();
				if (fixed.containsKey(v)) {
					obj.addProperty(key, fixed.get(v));
				}
			}
		}

		// Walks the same child arrays as collect, so a reference anywhere in the subtree sees the
		// new id.
		for (String key : CHILD_ARRAYS) {
			if (obj.has(key) && obj.get(key).isJsonArray()) {
				for (JsonElement e : obj.getAsJsonArray(key)) {
					if (e.isJsonObject())
						remap(e.getAsJsonObject(), fixed);
				}
			}
		}
	}

	/* Applying. */

	/**
	 * Applies one operation. Returns an error message or {@code null} on success;
	 * rebuilds the index afterwards.
	 */
	public static @Nullable String apply(QuestBook book, JsonObject op, JsonCtx ctx) {
		String name = JsonUtil.getString(op, "op", "");

		try {
			// Each handler yields null on success or a message saying why the edit was refused.
			String error = switch (name) {
				case "create" -> applyCreate(book, op, ctx);
				case "update" -> applyUpdate(book, op, ctx);
				case "delete" -> applyDelete(book, op);
				case "move" -> applyMove(book, op);
				case "reorder" -> applyReorder(book, op);
				case "move_to_chapter" -> applyMoveToChapter(book, op);
				case "paste_into" -> applyPasteInto(book, op, ctx);
				case "delete_many" -> applyDeleteMany(book, op);
				case "set_book" -> {
					// The book reloads itself from the supplied JSON, replacing all of its
					// content.
					book.fromJson(op.getAsJsonObject("data"), ctx);
					yield null;
				}
				default -> "Unknown edit '" + name + "'";
			};

			// The index is rebuilt even when a handler returned an error, because some handlers
			// change the book before they reach the point where they refuse.
			book.rebuildIndex();
			return error;
		} catch (RuntimeException e) {
			book.rebuildIndex();
			return "Edit failed: " + e.getMessage();
		}
	}

	private static @Nullable String applyCreate(QuestBook book, JsonObject op, JsonCtx ctx) {
		// The parent is looked up for every kind but is used only by quest, link, image, task and
		// reward. A missing parent gives null, which fails every instanceof check below.
		ObjectKind kind = ObjectKind.byName(JsonUtil.getString(op, "kind", ""));
		String parentId = JsonUtil.getString(op, "parent", "");
		int index = JsonUtil.getInt(op, "index", -1);
		JsonObject data = op.getAsJsonObject("data");
		String id = JsonUtil.getString(data, "id", "");

		// The id is taken from data, where assignIds has already placed a free one; an empty or
		// taken id is refused here rather than replaced.
		if (id.isEmpty() || book.isIdTaken(id)) {
			return "The new object needs a free id";
		}

		QuestObject parent = book.get(parentId);

		switch (kind) {
			case GROUP -> {
				// Groups, links and images are constructed first, then get their id, then read the
				// rest of data; chapters, tables, quests, tasks and rewards are built by their own
				// read methods.
				ChapterGroup group = new ChapterGroup(book);
				group.setIdInternal(id);
				group.fromJson(data, ctx);
				insert(book.groups, group, index);
			}
			case CHAPTER -> {
				insert(book.chapters, Chapter.read(book, data, ctx), index);
			}
			case TABLE -> insert(book.tables, RewardTable.read(book, data, ctx), index);
			case QUEST -> {
				if (!(parent instanceof Chapter chapter)) {
					return "A quest must be created in a chapter";
				}

				insert(chapter.quests, Quest.read(chapter, data, ctx), index);
			}
			case LINK -> {
				if (!(parent instanceof Chapter chapter)) {
					return "A link must be created in a chapter";
				}

				QuestLink link = new QuestLink(chapter);
				link.setIdInternal(id);
				link.fromJson(data, ctx);
				insert(chapter.links, link, index);
			}
			case IMAGE -> {
				if (!(parent instanceof Chapter chapter)) {
					return "An image must be created in a chapter";
				}

				ChapterImage image = new ChapterImage(chapter);
				image.setIdInternal(id);
				image.fromJson(data, ctx);
				insert(chapter.images, image, index);
			}
			case TASK -> {
				if (!(parent instanceof Quest quest)) {
					return "A task must be created in a quest";
				}

				// The task is read without an owner, and its back-reference to the quest is set
				// before it joins the list.
				Task task = TaskTypes.read(data, ctx);
				task.quest = quest;
				insert(quest.tasks, task, index);
			}
			case REWARD -> {
				Reward reward = RewardTypes.read(data, ctx);

				if (parent instanceof Quest quest) {
					reward.quest = quest;
					insert(quest.rewards, reward, index);
				} else if (parent instanceof RewardTable table) {
					reward.table = table;
					// The weight defaults to 1, and a negative weight is clamped to 0; for
					// example, -2 gives an entry weight of 0. A table reward gets its table set
					// but no quest.
					double weight = data.has("weight") ? data.get("weight").getAsDouble() : 1D;
					RewardTable.Entry entry = new RewardTable.Entry(Math.max(0D, weight), reward);
					insert(table.entries, entry, index);
				} else {
					return "A reward must be created in a quest or a reward table";
				}
			}
			default -> {
				return "Cannot create a " + kind.getSerializedName();
			}
		}

		return null;
	}

	private static @Nullable String applyUpdate(QuestBook book, JsonObject op, JsonCtx ctx) {
		QuestObject object = book.get(JsonUtil.getString(op, "id", ""));

		if (object == null) {
			return "No such object";
		}

		JsonObject data = op.getAsJsonObject("data");
		// Applies the given properties to the existing object in place; a missing data field
		// throws and is caught by apply.
		object.readProps(data, ctx);

		// A reward keeps its weight in the table entry; keep the two in sync.
		if (object instanceof Reward reward && reward.table != null && data.has("weight")) {
			// Entries are matched by identity, so only the entry that holds this reward object
			// gets the new weight, clamped at 0 like on create.
			for (RewardTable.Entry entry : reward.table.entries) {
				if (entry.reward == reward) {
					entry.weight = Math.max(0D, data.get("weight").getAsDouble());
				}
			}
		}

		return null;
	}

	private static @Nullable String applyDelete(QuestBook book, JsonObject op) {
		String id = JsonUtil.getString(op, "id", "");
		QuestObject object = book.get(id);

		if (object == null) {
			return "No such object";
		}

		switch (object) {
			case QuestBook b -> {
				return "The book cannot be deleted";
			}
			case ChapterGroup g -> {
				// The chapters of a deleted group are kept, but their group id is cleared.
				book.groups.remove(g);

				for (Chapter c : book.chapters) {
					if (c.group.equals(id))
						c.group = "";
				}
			}
			case Chapter c -> {
				book.chapters.remove(c);

				// As for a single quest, links and dependencies that name the chapter or one of its
				// quests go too.
				Set<String> removed = new HashSet<>(List.of(c.id()));
				c.quests.forEach(q -> removed.add(q.id()));

				for (Chapter other : book.chapters) {
					other.links.removeIf(l -> removed.contains(l.quest));

					for (Quest q : other.quests)
						q.dependencies.removeIf(removed::contains);
				}
			}
			case RewardTable t -> book.tables.remove(t);
			case Quest q -> {
				q.chapter().quests.remove(q);

				// Clean up the references to the removed quest.
				for (Chapter c : book.chapters) {
					// Links in every chapter, not only the quest's own, are removed when they
					// target the deleted id.
					c.links.removeIf(l -> l.quest.equals(id));

					if (c.autofocus.equals(id))
						c.autofocus = "";

					for (Quest other : c.quests)
						other.dependencies.remove(id);
				}
			}
			case QuestLink l -> l.chapter().links.remove(l);
			case ChapterImage i -> i.chapter().images.remove(i);
			case Task t -> {
				if (t.quest != null) {
					t.quest.tasks.remove(t);
				}
			}
			case Reward r -> {
				if (r.quest != null) {
					r.quest.rewards.remove(r);
				} else if (r.table != null) {
					// The table entry is found by identity with the reward and removed together
					// with it.
					r.table.entries.removeIf(e -> e.reward == r);
				}
			}
			default -> {
				return "Cannot delete " + object.describe();
			}
		}

		return null;
	}

	private static @Nullable String applyMove(QuestBook book, JsonObject op) {
		// A missing dx or dy throws and is reported by apply. The case null branch is needed
		// because a switch on a null object would otherwise throw, so unknown ids are silently
		// skipped.
		double dx = op.get("dx").getAsDouble();
		double dy = op.get("dy").getAsDouble();

		for (JsonElement e : op.getAsJsonArray("ids")) {
			QuestObject object = book.get(e.getAsString());

			switch (object) {
				case Quest q -> {
					q.x += dx;
					q.y += dy;
				}
				case QuestLink l -> {
					l.x += dx;
					l.y += dy;
				}
				case ChapterImage i -> {
					i.x += dx;
					i.y += dy;
				}
				case null, default -> {
				}
			}
		}

		return null;
	}

	private static @Nullable String applyReorder(QuestBook book, JsonObject op) {
		QuestObject object = book.get(JsonUtil.getString(op, "id", ""));
		// The index defaults to 0 and is clamped by move.
		int index = JsonUtil.getInt(op, "index", 0);

		switch (object) {
			case Chapter c -> move(book.chapters, c, index);
			case ChapterGroup g -> move(book.groups, g, index);
			case RewardTable t -> move(book.tables, t, index);
			// The guards limit reordering to tasks and rewards inside a quest; a reward in a table
			// falls through to the error.
			case Task t when t.quest != null -> move(t.quest.tasks, t, index);
			case Reward r when r.quest != null -> move(r.quest.rewards, r, index);
			case null, default -> {
				return "Cannot reorder that";
			}
		}

		return null;
	}

	private static @Nullable String applyMoveToChapter(QuestBook book, JsonObject op) {
		Chapter target = book.chapter(JsonUtil.getString(op, "chapter", ""));

		if (target == null) {
			return "No such chapter";
		}

		for (JsonElement e : op.getAsJsonArray("ids")) {
			QuestObject object = book.get(e.getAsString());

			switch (object) {
				// The guards skip objects already in the target chapter. Moved objects keep their
				// x and y and are appended at the end of the target's list.
				case Quest q when q.chapter() != target -> {
					q.chapter().quests.remove(q);
					q.chapter = target;
					target.quests.add(q);
				}
				case QuestLink l when l.chapter() != target -> {
					l.chapter().links.remove(l);
					l.chapter = target;
					target.links.add(l);
				}
				case ChapterImage i when i.chapter() != target -> {
					i.chapter().images.remove(i);
					i.chapter = target;
					target.images.add(i);
				}
				case null, default -> {
				}
			}
		}

		return null;
	}

	private static @Nullable String applyPasteInto(QuestBook book, JsonObject op, JsonCtx ctx) {
		// The target quests are validated first so nothing is changed when the
		// upload is not complete or the ids are not unique.
		ObjectKind kind = ObjectKind.byName(JsonUtil.getString(op, "kind", ""));

		if (kind != ObjectKind.TASK && kind != ObjectKind.REWARD) {
			return "Only tasks and rewards can be pasted into several quests";
		}

		// data must be an object, and both arrays must be present before anything is read.
		if (!op.has("data") || !op.get("data").isJsonObject()
				|| !op.has("quests") || !op.has("ids")) {
			return "Nothing to paste";
		}

		JsonObject template = op.getAsJsonObject("data");
		JsonArray questIds = op.getAsJsonArray("quests");
		JsonArray ids = op.getAsJsonArray("ids");

		// Example: three quests with two ids is refused, because every quest needs exactly one
		// copy id.
		if (questIds.size() == 0 || questIds.size() != ids.size()) {
			return "Nothing to paste";
		}

		if (questIds.size() > MAX_PASTE_TARGETS) {
			return "Paste into at most " + MAX_PASTE_TARGETS + " quests at once";
		}

		List<Quest> targets = new ArrayList<>();
		Set<String> seenQuests = new HashSet<>();
		Set<String> seenIds = new HashSet<>();

		for (int i = 0; i < questIds.size(); i++) {
			String questId = questIds.get(i).getAsString();

			// This loop only validates, and every failure returns before the book is touched;
			// targets keeps the quests in upload order.
			if (!(book.get(questId) instanceof Quest quest)) {
				return "No such quest: " + questId;
			}

			if (!seenQuests.add(questId)) {
				return "A quest is listed twice: " + questId;
			}

			String id = ids.get(i).getAsString();

			// Each copy id must be valid, not used in the book, and not repeated within this
			// paste.
			if (!Ids.isValid(id) || book.isIdTaken(id) || !seenIds.add(id)) {
				return "The pasted copies need free ids";
			}

			targets.add(quest);
		}

		// Read every copy completely, then append them in the order they were
		// uploaded.
		List<Task> tasks = new ArrayList<>();
		List<Reward> rewards = new ArrayList<>();

		for (int i = 0; i < targets.size(); i++) {
			// Each copy starts from a deep copy, so the copies share no JSON, and the template is
			// not altered when the id is set.
			JsonObject data = template.deepCopy();
			data.addProperty("id", ids.get(i).getAsString());

			if (kind == ObjectKind.TASK) {
				tasks.add(TaskTypes.read(data, ctx));
			} else {
				rewards.add(RewardTypes.read(data, ctx));
			}
		}

		// Appending happens only after every copy was read, so a read that throws leaves all
		// target quests unchanged.
		for (int i = 0; i < targets.size(); i++) {
			Quest quest = targets.get(i);

			if (kind == ObjectKind.TASK) {
				Task task = tasks.get(i);
				task.quest = quest;
				quest.tasks.add(task);
			} else {
				Reward reward = rewards.get(i);
				reward.quest = quest;
				quest.rewards.add(reward);
			}
		}

		return null;
	}

	private static @Nullable String applyDeleteMany(QuestBook book, JsonObject op) {
		if (!op.has("ids") || !op.get("ids").isJsonArray()) {
			return "Nothing to delete";
		}

		List<QuestObject> found = new ArrayList<>();

		// Unknown ids are skipped. Any found object that is not a task or reward owned by a quest
		// refuses the whole operation before the second loop removes anything.
		for (JsonElement e : op.getAsJsonArray("ids")) {
			QuestObject object = book.get(e.getAsString());

			if (object == null) {
				continue;
			}

			// A reward in a reward table has no quest and is therefore refused here.
			boolean inQuest = object instanceof Task t && t.quest != null
					|| object instanceof Reward r && r.quest != null;

			if (!inQuest) {
				return "Only tasks and rewards of quests can be deleted together";
			}

			found.add(object);
		}

		for (QuestObject object : found) {
			if (object instanceof Task task) {
				task.quest.tasks.remove(task);
			} else if (object instanceof Reward reward) {
				reward.quest.rewards.remove(reward);
			}
		}

		return null;
	}

	/**
	 * An index out of range appends. Example: with size 3, index 3 inserts at the end, and index 5
	 * or -1 appends as well.
	 */
	private static <T> void insert(List<T> list, T value, int index) {
		if (index < 0 || index > list.size()) {
			list.add(value);
		} else {
			list.add(index, value);
		}
	}

	/**
	 * The value is removed first, so the clamp uses the shrunk size. Example: moving a in [a, b,
	 * c] to index 5 removes it, clamps to 2 and gives [b, c, a]. A value not in the list leaves it
	 * unchanged.
	 */
	private static <T> void move(List<T> list, T value, int index) {
		if (list.remove(value)) {
			insert(list, value, Math.max(0, Math.min(index, list.size())));
		}
	}
}
