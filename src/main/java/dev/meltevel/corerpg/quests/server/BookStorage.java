/*
 * Loads and saves the quest book as a folder of JSON files: book.json holds the book's own
 * properties, its groups and the chapter order, while each chapter and reward table lives in its
 * own file named from its id. load reads book.json first, then every chapter file, then orders the
 * chapters by the saved order list, and finally reads the reward tables. save writes the same
 * layout back and deletes any chapter or table file it did not write in that pass, so the folder
 * always mirrors the book in memory.
 */
package dev.meltevel.corerpg.quests.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.ChapterGroup;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Persists the quest book as plain JSON: one {@code book.json} plus a
 * {@code chapters/} folder (one file per chapter, {@code /} in ids
 * becomes {@code ~}) and a {@code reward_tables/} folder.
 */
public final class BookStorage {
	private BookStorage() {
	}

	public static Path bookDir(Path configDir) {
		return configDir.resolve("book");
	}

	/**
	 * On a missing book.json the example is written out at once, so later starts take the normal
	 * read path below.
	 */
	public static QuestBook load(Path dir, JsonCtx ctx) {
		QuestBook book = new QuestBook();
		Path bookFile = dir.resolve("book.json");

		if (!Files.exists(bookFile)) {
			CoreQuests.LOG.info("No quest book found in {}; writing the example book", dir);
			JsonObject example = exampleBook();

			if (example != null) {
				book.fromJson(example, ctx);
			} else {
				// With no bundled example the book stays empty, but the index is still rebuilt
				// before saving.
				book.rebuildIndex();
			}

			save(book, dir, ctx);
			return book;
		}

		try {
			JsonObject json = JsonUtil.readObject(bookFile);
			book.readProps(json, ctx);

			if (json.has("groups")) {
				for (JsonElement e : json.getAsJsonArray("groups")) {
					ChapterGroup group = new ChapterGroup(book);
					// The id is set before fromJson, so the group's id is in place while its other
					// fields are read.
					group.setIdInternal(JsonUtil.getString(e.getAsJsonObject(), "id", ""));
					group.fromJson(e.getAsJsonObject(), ctx);
					book.groups.add(group);
				}
			}

			// Keyed by id in sorted file-name order, so a later file with the same id replaces an
			// earlier one.
			Map<String, Chapter> chapters = new LinkedHashMap<>();

			for (Path file : jsonFiles(dir.resolve("chapters"))) {
				try {
					Chapter chapter = Chapter.read(book, JsonUtil.readObject(file), ctx);

					// A chapter without an id takes it from its file name, undoing fileName:
					// "main~intro.json" becomes "main/intro".
					if (chapter.id().isEmpty()) {
						chapter.setIdInternal(file.getFileName().toString().replace(".json", "").replace('~', '/'));
					}

					chapters.put(chapter.id(), chapter);
				} catch (IOException | RuntimeException e) {
					// One bad chapter file is logged and skipped; the rest of the book still
					// loads.
					CoreQuests.LOG.error("Could not read chapter file {}: {}", file, e.getMessage());
				}
			}

			if (json.has("chapter_order")) {
				for (JsonElement e : json.getAsJsonArray("chapter_order")) {
					// remove keeps a chapter from being added twice, and ids named in the order
					// but without a file are ignored.
					Chapter chapter = chapters.remove(e.getAsString());

					if (chapter != null) {
						book.chapters.add(chapter);
					}
				}
			}

			// Chapters not named in chapter_order come after the ordered ones, in file-name order.
			book.chapters.addAll(chapters.values());

			for (Path file : jsonFiles(dir.resolve("reward_tables"))) {
				try {
					book.tables.add(RewardTable.read(book, JsonUtil.readObject(file), ctx));
				} catch (IOException | RuntimeException e) {
					CoreQuests.LOG.error("Could not read reward table file {}: {}", file, e.getMessage());
				}
			}
		} catch (IOException | RuntimeException e) {
			// A partly read book is not handed on, since its next save would delete the chapter
			// and table files that were never read.
			throw new IllegalStateException("Could not read the quest book from " + dir, e);
		}

		book.rebuildIndex();
		CoreQuests.LOG.info("Loaded the quest book: {} chapters, {} quests, {} reward tables", book.chapters.size(), book.allQuests().size(), book.tables.size());
		return book;
	}

	public static void save(QuestBook book, Path dir, JsonCtx ctx) {
		try {
			JsonObject json = book.propsToJson(ctx);
			// book.json holds no id, since the folder itself stands for the book.
			json.remove("id");

			JsonArray groups = new JsonArray();
			book.groups.forEach(g -> groups.add(g.toJson(ctx)));
			json.add("groups", groups);

			JsonArray order = new JsonArray();
			book.chapters.forEach(c -> order.add(c.id()));
			json.add("chapter_order", order);

			JsonUtil.write(dir.resolve("book.json"), json);

			Set<Path> written = new HashSet<>();
			Path chapterDir = dir.resolve("chapters");

			for (Chapter chapter : book.chapters) {
				Path file = chapterDir.resolve(fileName(chapter.id()));
				JsonUtil.write(file, chapter.toJson(ctx));
				written.add(file);
			}

			// Files not written above belong to chapters that were removed or renamed, so they are
			// deleted; an IOException earlier skips this step.
			deleteStale(chapterDir, written);
			written.clear();
			Path tableDir = dir.resolve("reward_tables");

			for (RewardTable table : book.tables) {
				Path file = tableDir.resolve(fileName(table.id()));
				JsonUtil.write(file, table.toJson(ctx));
				written.add(file);
			}

			deleteStale(tableDir, written);
		} catch (IOException e) {
			CoreQuests.LOG.error("Could not save the quest book to {}", dir, e);
		}
	}

	/**
	 * Unlike save, failures reach the caller instead of being logged.
	 */
	public static void exportSingleFile(QuestBook book, Path file, JsonCtx ctx) throws IOException {
		JsonUtil.write(file, book.toJson(ctx));
	}

	/**
	 * "/" cannot appear in a file name, so "main/intro" becomes "main~intro.json".
	 */
	static String fileName(String id) {
		return id.replace('/', '~') + ".json";
	}

	private static List<Path> jsonFiles(Path dir) throws IOException {
		// A missing folder counts as empty, so a new book loads without a chapters/ or
		// reward_tables/ folder.
		if (!Files.isDirectory(dir)) {
			return List.of();
		}

		try (Stream<Path> stream = Files.list(dir)) {
			// Sorting makes the load order the same on every file system.
			return new ArrayList<>(stream.filter(p -> p.getFileName().toString().endsWith(".json")).sorted().toList());
		}
	}

	private static void deleteStale(Path dir, Set<Path> keep) throws IOException {
		for (Path file : jsonFiles(dir)) {
			// The kept paths were built by resolve on this same folder, so they compare equal to
			// the listed ones.
			if (!keep.contains(file)) {
				Files.deleteIfExists(file);
			}
		}
	}

	private static JsonObject exampleBook() {
		try (InputStream in = BookStorage.class.getResourceAsStream("/corerpg_quests/example_book.json")) {
			// Null when the resource is absent or cannot be read; load then starts from an empty
			// book.
			if (in == null) {
				return null;
			}

			return JsonUtil.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException | RuntimeException e) {
			CoreQuests.LOG.error("Could not read the bundled example book", e);
			return null;
		}
	}
}
