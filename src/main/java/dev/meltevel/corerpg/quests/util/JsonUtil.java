/*
 * Reads and writes the JSON files and payloads of the mod with Gson: parsing text, reading an
 * object from a file, writing pretty-printed files (creating missing parent folders), gzip
 * packing of payload text, and lenient getters that fall back to a default when a key is absent
 * or holds the wrong kind of value.
 */
package dev.meltevel.corerpg.quests.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * JSON helpers shared by storage, networking and the editor.
 */
public final class JsonUtil {
    /** One line, no spacing: payloads and the clipboard. */
    public static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

    private JsonUtil() {}

    /** Parses text; malformed input throws Gson's unchecked JsonParseException. */
    public static JsonElement parse(String text) {
        return JsonParser.parseString(text);
    }

    /** Reads a file whose root must be an object. */
    public static JsonObject readObject(Path file) throws IOException {
        return parse(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Writes pretty-printed JSON, creating the parent folders first. */
    public static void write(Path file, JsonElement json) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) Files.createDirectories(parent);
        Files.writeString(file, PRETTY.toJson(json) + "\n", StandardCharsets.UTF_8);
    }

    /** UTF-8 text packed with gzip. */
    public static byte[] gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** The reverse of gzip; bytes that are not gzip data throw UncheckedIOException. */
    public static String gunzip(byte[] data) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getString(JsonObject obj, String key, String dflt) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : dflt;
    }

    public static int getInt(JsonObject obj, String key, int dflt) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : dflt;
    }

    public static long getLong(JsonObject obj, String key, long dflt) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : dflt;
    }

    public static boolean getBool(JsonObject obj, String key, boolean dflt) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : dflt;
    }

    /** The object under key, or a new empty object when it is absent or not an object. */
    public static JsonObject getObject(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
