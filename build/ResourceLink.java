/*
 * Build step (run by exec-maven-plugin before compiling): unpacks the AAR libraries, puts their classes
 * on the class path (target/classes, or target/test-classes for test-scope AARs), pins the resource ids
 * that the first commit's R.java / R$*.java files give (generated public.xml), links the manifest and the
 * resources with Debian's aapt into target/app.ap_, generates R.java for every package that uses R, and
 * writes Robolectric's test_config.properties.
 *
 * Usage: java build/ResourceLink.java BASEDIR CLASSPATH FRAMEWORK_APK
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class ResourceLink {
    /**
     * Packages that get an R class through aapt's --extra-packages, beside those read from each
     * non-test AAR manifest; the TreeSet in main sorts the merged list and removes duplicates.
     */
    static final String[] R_PACKAGES = ("com.eldenia.catalog com.eldenia.cogo com.eldenia.communication com.eldenia.contouring "
            + "com.eldenia.csgui com.eldenia.csrepository com.eldenia.cws com.eldenia.exchange com.eldenia.importexport "
            + "com.eldenia.javadtools com.eldenia.jcommunity com.eldenia.jmate com.eldenia.jps2rin com.eldenia.levels "
            + "com.eldenia.map com.eldenia.maplist com.eldenia.opusprocess com.eldenia.pairmodem com.eldenia.photoaudio "
            + "com.eldenia.receiverfilemanager com.eldenia.selectpoint com.eldenia.service_control com.eldenia.smarttip "
            + "com.eldenia.storage com.eldenia.stringparcer com.eldenia.survey com.eldenia.ts_bluetooth_exchange_lib "
            + "com.eldenia.update com.eldenia.update.oaf com.eldenia.utils com.eldenia.utils.internationalization "
            + "com.eldenia.utils.preferences com.eldenia.utils.ringtone com.eldenia.wizard "
            + "com.velbevel.android.simplefilechooser com.eldenia.cs peltetro.client com.yandex.mapkit").split(" ");
    /** Type codes of the types that the given R files do not list, in the order that the given ones imply. */
    static final Map<String, Integer> FREE_TYPES = Map.of("anim", 0x15, "animator", 0x16, "array", 0x17,
            "interpolator", 0x0b, "plurals", 0x0e, "raw", 0x0f, "xml", 0x12, "font", 0x13, "mipmap", 0x14);

    /**
     * Steps run in a fixed order: unpack and sort the AARs, write the generated public.xml and
     * ids.xml, run aapt until it succeeds or no pin can be dropped, then write the test config.
     * args[0] is the project base, args[1] the class path split on the platform path separator,
     * and args[2] the framework APK passed to aapt as -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        Path aarDir = target.resolve("aar");
        List<Path> aarRes = new ArrayList<>();
        Set<String> packages = new TreeSet<>(Arrays.asList(R_PACKAGES));
        // Only class-path entries ending in .aar are handled; jars and directories are skipped.
        for (String entry : args[1].split(File.pathSeparator)) {
            if (!entry.endsWith(".aar")) continue;
            Path aar = Paths.get(entry);
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarDir.resolve(name);
            // An AAR is unpacked and sanitized only once: an existing folder under target/aar is
            // reused as it is, so a changed AAR with the same file name is not read again until
            // that folder is removed.
            if (!Files.exists(out)) {
                unzip(aar, out);
                sanitize(out.resolve("res"));
            }
            // An AAR counts as test scope when its class-path entry contains /androidx/test/; its
            // classes go to test-classes, and its resources and package are left out of the link.
            boolean test = entry.contains("/androidx/test/");
            Path classes = target.resolve(test ? "test-classes" : "classes");
            // The empty stamp file records that this AAR's jars were copied into the class folder,
            // so a rerun skips the copy while the stamp exists.
            Path stamp = target.resolve("aar-stamps").resolve(name);
            if (!Files.exists(stamp)) {
                // classes.jar and every .jar under libs are unpacked straight into the class
                // folder; unzip replaces existing files, so a later jar overwrites an earlier
                // entry with the same path.
                if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), classes);
                Path libs = out.resolve("libs");
                if (Files.isDirectory(libs)) for (Path jar : list(libs)) if (jar.toString().endsWith(".jar")) unzip(jar, classes);
                Files.createDirectories(stamp.getParent());
                Files.writeString(stamp, "");
            }
            if (test) continue;
            // A res folder is added as an -S folder only when it has at least one entry.
            if (Files.isDirectory(out.resolve("res")) && list(out.resolve("res")).size() > 0) aarRes.add(out.resolve("res"));
            // The manifest's package attribute names one more package that gets an R class; a
            // manifest without it adds nothing, while a missing AndroidManifest.xml makes
            // Files.readString throw.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
            if (m.find()) packages.add(m.group(1));
        }
        Path mainRes = base.resolve("src/main/res");
        Path genRes = target.resolve("generated-res");
        writePublic(base, genRes, mainRes, aarRes);

        Path rOut = target.resolve("generated-sources/r");
        Files.createDirectories(rOut);
        // com.eldenia.javadmain is not in R_PACKAGES, so this removal only matters when an AAR
        // manifest declares it; it keeps that package out of --extra-packages.
        packages.remove("com.eldenia.javadmain");
        // -f overwrites outputs, -m writes the R files into package folders under -J, and
        // --auto-add-overlay accepts resources that appear only in later folders; the -S folders
        // follow in this order: main res, each AAR, then the generated pins.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[2], "-J", rOut.toString(), "-F", target.resolve("app.ap_").toString(),
                "--extra-packages", String.join(":", packages), "-S", mainRes.toString()));
        for (Path r : aarRes) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("-S");
        cmd.add(genRes.toString());
        // Assets are passed only if the folder exists, but the test config below names that folder
        // either way.
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // Pins can be dropped only on attempts 0 to 2. A fourth failure, or any failure whose
        // output names no pin, prints aapt's output and throws.
        for (int attempt = 0; ; attempt++) {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // With stderr merged into stdout, all output is read before waitFor, so a full pipe
            // cannot stall aapt.
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() == 0) break;
            // aapt refuses a pin on a few styles that overlays define in a way it does not count: drop those pins
            Matcher m = Pattern.compile("Public symbol (\\w+)/(\\w+) declared here is not defined").matcher(out);
            Path pub = genRes.resolve("values/public.xml");
            String text = Files.readString(pub);
            boolean dropped = false;
            while (attempt < 3 && m.find()) {
                // The reported pin's opening is replaced by a comment and a placeholder tag that
                // keeps the rest, e.g. '<public type="style" name="Foo" id="0x…"/>' becomes '<!--
                // unpinned Foo --><x  id="0x…"/>'; the match needs the exact spacing that
                // writePublic writes.
                text = text.replace("<public type=\"" + m.group(1) + "\" name=\"" + m.group(2) + "\"", "<!-- unpinned " + m.group(2) + " --><x ");
                dropped = true;
            }
            if (!dropped) {
                System.err.print(out);
                throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
            }
            // The placeholder tag, up to its closing >, is then removed and only the comment
            // stays, so aapt numbers that resource itself on the next attempt.
            Files.writeString(pub, text.replaceAll("<!-- unpinned (\\w+) --><x [^>]*>", "<!-- unpinned $1 -->"));
        }

        // The properties file is written under test-classes so that the test runner finds it on
        // the class path; every path in it is absolute, built from the base.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("app.ap_") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_custom_package=com.eldenia.javadmain\n");
    }

    /** public.xml pins each given id whose resource the res folders define; ids.xml declares every given id. */
    static void writePublic(Path base, Path genRes, Path mainRes, List<Path> aarRes) throws IOException {
        // given maps each R type to its field names and ids, both sorted by name, read from the
        // R.java and R$*.java sources under src/main/java.
        Map<String, Map<String, Integer>> given = new TreeMap<>();
        // The first branch takes the type from 'class R$type'; a plain 'class R' matches it with
        // both groups null, so type stays null until a nested 'static final class type' line
        // follows.
        Pattern cls = Pattern.compile("class\\s+R(?:\\$(\\w+))?\\b|static\\s+final\\s+class\\s+(\\w+)");
        // Only decimal or hex literals ending in a semicolon match; negative values and array
        // initializers do not.
        Pattern field = Pattern.compile("static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        try (Stream<Path> files = Files.walk(base.resolve("src/main/java"))) {
            for (Path f : files.filter(f -> f.getFileName().toString().matches("R(\\$\\w+)?\\.java")).collect(Collectors.toList())) {
                String type = null;
                for (String line : Files.readAllLines(f)) {
                    Matcher c = cls.matcher(line);
                    if (c.find()) type = c.group(1) != null ? c.group(1) : c.group(2);
                    Matcher m = field.matcher(line);
                    // styleable fields are skipped because they are attribute indexes and arrays,
                    // not ids; an int field that comes before any class line is also dropped,
                    // since type is still null.
                    if (type != null && !type.equals("styleable") && m.find()) {
                        // Long.decode accepts literals above Integer.MAX_VALUE, which
                        // Integer.decode would reject, and the cast keeps their bits, e.g.
                        // 0xffffffff decodes to 4294967295 and becomes -1.
                        int v = (int) Long.decode(m.group(2)).longValue();
                        // A later field with the same type and name overwrites the earlier id.
                        given.computeIfAbsent(type, k -> new TreeMap<>()).put(m.group(1), v);
                    }
                }
            }
        }
        Map<String, Set<String>> defined = new HashMap<>();
        List<Path> all = new ArrayList<>();
        all.add(mainRes);
        all.addAll(aarRes);
        // Definitions come from main res and every AAR res; the generated folder is not scanned.
        for (Path res : all) scanDefined(res, defined);
        // Every id named in the R files counts as defined, so it is declared in ids.xml and can be
        // pinned even when no layout or values file names it.
        defined.computeIfAbsent("id", k -> new HashSet<>()).addAll(given.getOrDefault("id", Map.of()).keySet());

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // used holds the ids already pinned, so a second name with the same id is skipped; the
        // first one in sorted type and name order keeps it.
        Set<Integer> used = new HashSet<>();
        // Debian's aapt needs attr as the first type (0x7f01): attr ids are left to it, every other type keeps its code
        given.remove("attr");
        for (Map.Entry<String, Map<String, Integer>> t : given.entrySet()) {
            // Only names that a res folder defines get a pin; aapt rejects a pin on an undefined
            // name with the error that main's retry loop reads.
            Set<String> names = new HashSet<>(defined.getOrDefault(t.getKey(), Set.of()));
            // aapt does not take a pin on a style that an overlay also defines for a qualified configuration
            if (t.getKey().equals("style")) names.removeAll(defined.getOrDefault("qualified-style", Set.of()));
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                if (names.contains(e.getKey()) && used.add(e.getValue()))
                    pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t.getKey(), e.getKey(), e.getValue()));
            }
        }
        // ids.xml lists every id found, sorted; the id set is never null here because it was
        // created above.
        for (String id : new TreeSet<>(defined.get("id"))) ids.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // Each type that is missing from the R files but present in res gets a pin only on its
        // alphabetically first name, at entry 0 of its type code, e.g. code 0x0f gives 0x7f0f0000;
        // aapt numbers the other names of that type.
        for (Map.Entry<String, Integer> t : FREE_TYPES.entrySet()) {
            List<String> names = new ArrayList<>(new TreeSet<>(defined.getOrDefault(t.getKey(), Set.of())));
            if (!names.isEmpty())
                pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", t.getKey(), names.get(0), t.getValue()));
        }
        Files.createDirectories(genRes.resolve("values"));
        Files.writeString(genRes.resolve("values/public.xml"), pub.append("</resources>\n").toString());
        Files.writeString(genRes.resolve("values/ids.xml"), ids.append("</resources>\n").toString());
    }

    static void scanDefined(Path res, Map<String, Set<String>> defined) throws IOException {
        if (!Files.isDirectory(res)) return;
        Pattern plusId = Pattern.compile("@\\+?id/(\\w+)");
        Pattern valueTag = Pattern.compile("<(string|color|dimen|bool|integer|style|attr|item|array|string-array|integer-array|plurals|declare-styleable|public|id|drawable|fraction)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname=\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype=\"([^\"]+)\"");
        for (Path dir : list(res)) {
            // The type is the folder name up to the first dash, so drawable-hdpi counts as
            // drawable and values-ru as values.
            String type = dir.getFileName().toString().split("-")[0];
            for (Path f : list(dir)) {
                String file = f.getFileName().toString();
                if (type.equals("values")) {
                    // Names from qualified values folders go under 'qualified-' keys, e.g. a style
                    // in values-v21 is recorded as qualified-style, which writePublic uses to hold
                    // back style pins.
                    String into = dir.getFileName().toString().equals("values") ? "" : "qualified-";
                    String text = Files.readString(f);
                    boolean inStyleable = false;
                    // declare-styleable, string-array and integer-array come before string and
                    // integer in the alternation because \b also matches before a dash, so
                    // '<string-array' would otherwise be read as string.
                    Matcher m = Pattern.compile("<(/?)(declare-styleable|string-array|integer-array|string|color|dimen|bool|integer|style|attr|item|array|plurals|id|drawable|fraction)\\b([^>]*)>").matcher(text);
                    int depth = 0;
                    while (m.find()) {
                        String tag = m.group(2);
                        // declare-styleable only sets or clears inStyleable: an opening tag that
                        // is not self-closing starts the block, and any other form ends it; inside
                        // the block only attr children are recorded.
                        if (tag.equals("declare-styleable")) { inStyleable = m.group(1).isEmpty() && !m.group(3).endsWith("/"); continue; }
                        if (!m.group(1).isEmpty()) continue;
                        Matcher n = nameAttr.matcher(m.group(3));
                        if (!n.find()) continue;
                        String name = n.group(1);
                        // Names with the android: prefix are skipped rather than recorded.
                        if (name.startsWith("android:")) continue;
                        String t = tag;
                        // An item with a type attribute is recorded under that type, e.g. <item
                        // type="id" name="x"/> as id; every tag ending in -array is recorded as
                        // array.
                        if (tag.equals("item")) {
                            Matcher ty = typeAttr.matcher(m.group(3));
                            if (!ty.find()) continue; // an item of a style or an array
                            t = ty.group(1);
                        } else if (tag.endsWith("-array")) t = "array";
                        else if (inStyleable && !tag.equals("attr")) continue;
                        // Dots become underscores as in R field names, e.g. a style Theme.App is
                        // recorded as Theme_App, which matches the name read from R.
                        defined.computeIfAbsent(into + t, k -> new HashSet<>()).add(name.replace('.', '_'));
                    }
                } else {
                    // The name is the file name without .9.png or its last extension, e.g.
                    // btn.9.png and btn.png both give btn.
                    String name = file.replaceAll("\\.9\\.png$", "").replaceAll("\\.[^.]+$", "");
                    defined.computeIfAbsent(type, k -> new HashSet<>()).add(name);
                    if (file.endsWith(".xml")) {
                        Matcher m = plusId.matcher(Files.readString(f));
                        while (m.find()) defined.computeIfAbsent("id", k -> new HashSet<>()).add(m.group(1));
                    }
                }
            }
        }
    }

    /** Rewrites what Debian's aapt cannot read in AAR values: the id tag, and formats given to android: attributes. */
    static void sanitize(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        for (Path dir : list(res)) {
            // Only values folders are rewritten, in place, inside the unpacked AAR.
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path f : list(dir)) {
                String text = Files.readString(f);
                // <id name="x"/> becomes <item type="id" name="x"/>, and a format attribute
                // written before name on an android: attr is dropped; a format after the name, or
                // an id tag with other attributes, is left as it is.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
                // A file is written only when something changed.
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    /**
     * Entries are sorted by path, so folders, files and jars are processed in a stable order;
     * try-with-resources closes the directory stream.
     */
    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    /**
     * Extracts every file entry into out and replaces existing files.
     */
    static void unzip(Path zip, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = out.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside out, such as names containing ../,
                // are skipped.
                if (!dest.startsWith(out)) continue;
                if (e.isDirectory()) { Files.createDirectories(dest); continue; }
                // Parent folders are created for each file entry, since an archive need not list
                // its directory entries.
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
