/* Stand-in for the host (Minecraft): the en_us translations, read from every assets/<ns>/lang/en_us.json on the class path. */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

/**
 * Loads en_us translations once, on the first getInstance call, by walking java.class.path. It
 * reads directories holding assets/<ns>/lang/en_us.json and jars with matching entries, and jars
 * named in a manifest Class-Path are appended to the same list and scanned in turn. Later files
 * overwrite earlier keys, an unreadable entry is logged to stderr and skipped, and a missing key
 * reads back as itself or as the given fallback.
 */
public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;
    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        if (instance == null) instance = new Language(loadFromClassPath());
        return instance;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** The text ready for drawing, with its §-codes applied. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            parts.add(sink -> StringDecomposer.iterateFormatted(s, style, sink));
            return Optional.empty();
        }, net.minecraft.network.chat.Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    /** Scans the class path (directories, jars, and jars named by a manifest Class-Path) for assets/NS/lang/en_us.json. */
    private static Map<String, String> loadFromClassPath() {
        Map<String, String> map = new HashMap<>();
        List<Path> roots = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Path.of(entry).toAbsolutePath());
        }
        for (int i = 0; i < roots.size(); i++) {
            Path root = roots.get(i);
            String entry = root.toString();
            try {
                if (Files.isDirectory(root.resolve("assets"))) {
                    try (Stream<Path> ns = Files.list(root.resolve("assets"))) {
                        for (Path p : ns.map(d -> d.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            try (InputStream in = Files.newInputStream(p)) {
                                read(in, map);
                            }
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(root)) {
                    try (ZipFile zip = new ZipFile(root.toFile())) {
                        manifestClassPath(zip, root, roots);
                        for (ZipEntry e : zip.stream().filter(z -> LANG_FILE.matcher(z.getName()).matches()).toList()) {
                            try (InputStream in = zip.getInputStream(e)) {
                                read(in, map);
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[Language] cannot read " + entry + ": " + e);
            }
        }
        return map;
    }

    private static void manifestClassPath(ZipFile zip, Path jar, List<Path> roots) throws IOException {
        ZipEntry m = zip.getEntry("META-INF/MANIFEST.MF");
        if (m == null) return;
        String cp = new java.util.jar.Manifest(zip.getInputStream(m)).getMainAttributes().getValue("Class-Path");
        if (cp == null) return;
        for (String s : cp.trim().split("\\s+")) {
            try {
                Path p = Path.of(jar.toUri().resolve(s));
                if (!roots.contains(p)) roots.add(p);
            } catch (RuntimeException ignored) {
                // not a file location
            }
        }
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
