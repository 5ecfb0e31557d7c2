/* Stand-in for the loaders' metadata readers: fabric.mod.json (gson) and META-INF/neoforge.mods.toml (a tiny TOML reader). */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ModMetadata {
    public static final String FABRIC = "fabric.mod.json";
    public static final String NEOFORGE = "META-INF/neoforge.mods.toml";

    private ModMetadata() {}

    /** The loader this JVM plays: system property standin.loader ("fabric", the default, or "neoforge"). */
    public static String loader() {
        return System.getProperty("standin.loader", "fabric");
    }

    public static List<URL> resources(String name) {
        try {
            return Collections.list(ClassLoader.getSystemClassLoader().getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String read(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static List<JsonObject> fabricMods() {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : resources(FABRIC)) mods.add(JsonParser.parseString(read(url)).getAsJsonObject());
        return mods;
    }

    /** Entry point class names of one kind ("main", "client") from a fabric.mod.json. */
    public static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> out = new ArrayList<>();
        JsonObject eps = mod.getAsJsonObject("entrypoints");
        if (eps != null && eps.has(kind)) {
            for (JsonElement e : eps.getAsJsonArray(kind)) {
                // An object entry's adapter is ignored; Fabric Loader would use it to pick a
                // language adapter.
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    /** The [[name]] tables of every neoforge.mods.toml on the class path. */
    public static List<Map<String, Object>> tomlTables(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (URL url : resources(NEOFORGE)) {
            Map<String, List<Map<String, Object>>> doc = parseToml(read(url));
            out.addAll(doc.getOrDefault(name, List.of()));
        }
        return out;
    }

    /** The mixin configs the chosen loader lists for its mods. */
    public static List<String> mixinConfigs(String loader) {
        List<String> configs = new ArrayList<>();
        if (loader.equals("neoforge")) {
            for (Map<String, Object> t : tomlTables("mixins")) configs.add((String) t.get("config"));
        } else {
            for (JsonObject mod : fabricMods()) {
                if (!mod.has("mixins")) continue;
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    // The environment field is ignored, so a config that Fabric Loader applies
                    // only on one side is applied here regardless.
                    configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                }
            }
        }
        return configs;
    }

    /**
     * Just enough TOML for mods.toml: [[array]] and [table] headers, key = "string" / 'string' /
     * true / false / number. Top-level keys go under "". Tables map to a one-element list.
     */
    static Map<String, List<Map<String, Object>>> parseToml(String text) {
        Map<String, List<Map<String, Object>>> doc = new LinkedHashMap<>();
        Map<String, Object> current = new LinkedHashMap<>();
        doc.put("", new ArrayList<>(List.of(current)));
        for (String raw : text.split("\n")) {
            String line = stripComment(raw).trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("[[")) {
                current = new LinkedHashMap<>();
                doc.computeIfAbsent(line.substring(2, line.length() - 2).trim(), k -> new ArrayList<>()).add(current);
            } else if (line.startsWith("[")) {
                current = new LinkedHashMap<>();
                doc.put(line.substring(1, line.length() - 1).trim(), new ArrayList<>(List.of(current)));
            } else {
                int eq = line.indexOf('=');
                if (eq < 0) throw new IllegalArgumentException("Bad TOML line: " + raw);
                String key = line.substring(0, eq).trim().replace("\"", "");
                String v = line.substring(eq + 1).trim();
                Object value;
                // Quotes are cut off as written with no escape handling, unlike TOML; any other
                // value that is not true or false is parsed as a number.
                if (v.startsWith("\"") || v.startsWith("'")) value = v.substring(1, v.length() - 1);
                else if (v.equals("true") || v.equals("false")) value = Boolean.parseBoolean(v);
                else value = v.contains(".") ? (Object) Double.parseDouble(v) : (Object) Long.parseLong(v);
                current.put(key, value);
            }
        }
        return doc;
    }

    private static String stripComment(String line) {
        boolean dq = false, sq = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && !sq) dq = !dq;
            else if (c == '\'' && !dq) sq = !sq;
            else if (c == '#' && !dq && !sq) return line.substring(0, i);
        }
        return line;
    }
}
