/*
 * Prepares the Android library archives and resources for a build, in a fixed sequence driven from
 * main. First it extracts each archive and copies its jar classes into the class output. It then
 * patches the library resource XML and merges the manifests and assets. After that it runs the
 * packager twice: the first run lists which resource names really exist, and writePublic pins
 * every id parsed from the committed R.java sources. The second run links with those pinned ids
 * and emits R.txt, which is checked and then used for the library R classes. The static paths and
 * tool settings are assigned once in main and read by most other methods, so those methods depend
 * on main having set them first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The build's Android resource step (run by Maven in generate-sources, see pom.xml and README.md):
 * unpacks the AARs Maven copied, puts their classes on the class path, makes their res/ readable by
 * Debian's aapt (v1), merges the manifests, links the app's and the libraries' resources with aapt so
 * that every resource gets the id that the committed R classes declare (checked), and writes the
 * libraries' R classes and Robolectric's test_config.properties.
 * Arguments: key=value for basedir, buildDir, aapt, framework, res (comma separated), package.
 */
public class AndroidResources {
    /**
     * Set only in main; android is the work directory that main wipes at start and that most later
     * steps write into.
     */
    static Path base, build, android;
    static String aapt, framework, appPackage;
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        // Each argument splits at its first '='; a repeated key keeps its last value, and an
        // argument with no '=' makes substring throw.
        for (String a : args) opt.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        base = Paths.get(opt.get("basedir"));
        build = Paths.get(opt.get("buildDir"));
        android = build.resolve("android");
        aapt = opt.get("aapt");
        framework = opt.get("framework");
        appPackage = opt.get("package");
        List<Path> appRes = new ArrayList<>();
        // Res entries naming no directory are dropped, so the list may be empty; surrounding
        // spaces are trimmed, e.g. "res, extra-res".
        for (String r : opt.get("res").split(",")) if (Files.isDirectory(base.resolve(r.trim()))) appRes.add(base.resolve(r.trim()));

        // Both output trees are removed first so archives, patched files or R classes from an
        // earlier run cannot carry into this one.
        deleteTree(android);
        deleteTree(build.resolve("generated-sources/android-r"));
        // Only the main archives are returned and used for resources, manifests and assets; the
        // test archives contribute classes only.
        List<Path> aars = unpack(build.resolve("aar-files"), build.resolve("classes"));
        unpack(build.resolve("test-aar-files"), build.resolve("test-classes"));
        // Patching must happen before either packaging run, because the packager reads these res
        // directories in place.
        for (Path aar : aars) sanitize(aar.resolve("res"));
        mergeManifests(aars);
        copyAssets(aars);

        List<String> resDirs = new ArrayList<>();
        for (Path r : appRes) resDirs.add(r.toString());
        Path publicRes = android.resolve("public-res");
        resDirs.add(publicRes.toString());
        // The -S order follows this list: app res first, then the generated public-res, then each
        // library's res in sorted archive order.
        for (Path aar : aars) if (Files.isDirectory(aar.resolve("res"))) resDirs.add(aar.resolve("res").toString());

        // Read before pass 1 so that conflicting or non-app ids in the committed sources stop the
        // build before the packager runs.
        Map<String, Map<String, Integer>> committed = readCommittedR();
        // public-res/values must exist before pass 1 because its path is already passed to the
        // packager, even though it holds no files yet.
        Files.createDirectories(publicRes.resolve("values"));
        // pass 1: which resources exist, under their real names
        aaptPackage(resDirs, android.resolve("pass1.ap_"), null);
        // Names come back as the packager prints them, possibly with dots; writePublic maps them
        // from the underscore form that R fields use.
        Map<String, Set<String>> existing = dumpNames(android.resolve("pass1.ap_"));
        writePublic(publicRes.resolve("values"), committed, existing);
        // pass 2: the resources with the committed ids
        Path gen = android.resolve("aapt-gen");
        Files.createDirectories(gen);
        // Pass 2 writes R.txt into the android directory, which the next line reads, and its Java
        // sources into aapt-gen.
        aaptPackage(resDirs, android.resolve("resources.ap_"), gen);
        Map<String, String> rtxt = readRTxt(android.resolve("R.txt"));
        // verify throws on the first mismatch, so no library R class or test config is written for
        // a link with wrong ids.
        verify(committed, rtxt);
        writeLibraryR(aars, rtxt);
        // Points the test runtime at the merged manifest, the pass-2 package and the app package;
        // it sits under test-classes so it is on the test class path.
        Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, Arrays.asList(
                "android_merged_manifest=" + android.resolve("AndroidManifest.xml"),
                "android_resource_apk=" + android.resolve("resources.ap_"),
                "android_custom_package=" + appPackage));
    }

    /** Unzips each AAR and extracts its classes.jar and libs/*.jar into classesDir. */
    static List<Path> unpack(Path aarDir, Path classesDir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return out;
        List<Path> files;
        // Sorted so that extraction order, and with it the later res and asset order, is the same
        // on every run.
        try (Stream<Path> s = Files.list(aarDir)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : files) {
            // Each archive unpacks into a directory named after its file without the suffix, e.g.
            // lib-1.0.aar goes to aars/lib-1.0.
            Path dir = android.resolve("aars").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(Files.newInputStream(aar), dir, n -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // All jars land in one classes directory with REPLACE_EXISTING, so a class found in
            // several jars ends up as the copy from the last jar extracted; META-INF entries are
            // skipped.
            for (Path jar : jars) unzip(Files.newInputStream(jar), classesDir, n -> !n.startsWith("META-INF/"));
            out.add(dir);
        }
        return out;
    }

    interface NameFilter { boolean accept(String name); }

    /**
     * Copies each file entry the filter accepts under dir, creating parent directories; closing
     * the ZipInputStream also closes the stream passed in.
     */
    static void unzip(InputStream in, Path dir, NameFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.accept(e.getName())) continue;
                Path target = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, such as ../x, are skipped instead of
                // being written outside it.
                if (!target.startsWith(dir)) continue;
                Files.createDirectories(target.getParent());
                // Files.copy reads only the current entry's bytes from the zip stream, so the loop
                // can go on to the next entry.
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites what aapt v1 cannot read in a library's res/. */
    static void sanitize(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path dir : dirs) {
            // Finds an API-level qualifier, e.g. values-v31 gives 31 and drawable-v21-night gives
            // 21.
            Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(dir.getFileName().toString());
            // Directories for API levels above 29 are deleted outright, not patched.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) { deleteTree(dir); continue; }
            boolean values = dir.getFileName().toString().startsWith("values");
            boolean layout = dir.getFileName().toString().startsWith("layout");
            // Only values* and layout* directories are rewritten; other directories keep their
            // files unchanged.
            if (!values && !layout) continue;
            try (Stream<Path> s = Files.list(dir)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String t = new String(Files.readAllBytes(f), StandardCharsets.UTF_8), o = t;
                    if (values) {
                        // Turns <id name="x"/> into <item type="id" name="x"/>.
                        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        // Drops format from references to android: attrs, whether it comes before
                        // or after the name, e.g. <attr format="color" name="android:textColor"/>
                        // becomes <attr name="android:textColor"/>.
                        t = t.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1").replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                        // A dimen whose text ends in %, e.g. 50%, becomes an item of type dimen
                        // with format fraction.
                        t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                    } else {
                        // Layout references @id/x become @+id/x, so each id is declared where it
                        // is used.
                        t = t.replace("\"@id/", "\"@+id/");
                    }
                    // A file is written back only when some pattern changed its text.
                    if (!t.equals(o)) Files.write(f, t.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** The app's manifest with each library's permissions and application components. */
    static void mergeManifests(List<Path> aars) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(base.resolve("src/main/AndroidManifest.xml").toFile());
        Element root = app.getDocumentElement();
        // The first application element under the root is the one that library components are
        // added to.
        Element application = (Element) root.getElementsByTagName("application").item(0);
        Map<String, Element> known = new HashMap<>();
        Set<String> removed = new HashSet<>();
        // known maps keys such as uses-permission|android.permission.INTERNET to the element
        // already present in the app manifest.
        for (Element e : children(root)) known.put(key(e), e);
        for (Element e : children(application)) {
            // Children marked tools:node="remove" are dropped from the output, and their keys are
            // kept so the same component from any library is also left out.
            if ("remove".equals(e.getAttributeNS("http://schemas.android.com/tools", "node"))) { removed.add(key(e)); application.removeChild(e); }
            else known.put(key(e), e);
        }
        for (Path aar : aars) {
            Path m = aar.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Element lib = f.newDocumentBuilder().parse(m.toFile()).getDocumentElement();
            // Only uses-permission is taken from a library's top level; it is inserted before
            // application and deduplicated by key.
            for (Element e : children(lib)) if (e.getTagName().equals("uses-permission") && !known.containsKey(key(e))) {
                Node n = app.importNode(e, true); root.insertBefore(n, application); known.put(key(e), (Element) n);
            }
            NodeList apps = lib.getElementsByTagName("application");
            if (apps.getLength() == 0) continue;
            for (Element e : children((Element) apps.item(0))) {
                String k = key(e);
                if (removed.contains(k)) continue;
                // A new component is imported whole; one whose key already exists only gains the
                // meta-data children whose key it lacks.
                Element have = known.get(k);
                if (have == null) {
                    Node n = app.importNode(e, true); application.appendChild(n); known.put(k, (Element) n);
                } else {
                    Set<String> metas = new HashSet<>();
                    for (Element c : children(have)) metas.add(key(c));
                    // metas.add returns false for a key already present, so each meta-data name is
                    // appended once.
                    for (Element c : children(e)) if (c.getTagName().equals("meta-data") && metas.add(key(c))) have.appendChild(app.importNode(c, true));
                }
            }
        }
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(w));
        Files.createDirectories(android);
        // Every ${applicationId} placeholder in the serialized text is replaced by the package
        // argument.
        Files.write(android.resolve("AndroidManifest.xml"), w.toString().replace("${applicationId}", appPackage).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Dedup key; elements without android:name get an empty name part, so all of them under one
     * tag share a key.
     */
    static String key(Element e) { return e.getTagName() + "|" + e.getAttributeNS(ANDROID_NS, "name"); }

    /**
     * Returns element children only, in document order, as a new list, so callers may remove nodes
     * while looping over it.
     */
    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    /** App assets, then the libraries' (the first file of a name wins). */
    static void copyAssets(List<Path> aars) throws IOException {
        List<Path> dirs = new ArrayList<>();
        dirs.add(base.resolve("src/main/assets"));
        for (Path aar : aars) dirs.add(aar.resolve("assets"));
        Path out = android.resolve("assets");
        Files.createDirectories(out);
        for (Path d : dirs) {
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.walk(d)) {
                for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    // The relative path is kept, e.g. fonts/a.ttf in any source directory goes to
                    // assets/fonts/a.ttf.
                    Path t = out.resolve(d.relativize(p).toString());
                    // Skipping targets that already exist is what gives the app, then earlier
                    // archives, priority.
                    if (Files.exists(t)) continue;
                    Files.createDirectories(t.getParent());
                    Files.copy(p, t);
                }
            }
        }
    }

    /**
     * Links resDirs into apk; a null gen means pass 1, which writes no Java sources, no R.txt and
     * no command file.
     */
    static void aaptPackage(List<String> resDirs, Path apk, Path gen) throws Exception {
        // --auto-add-overlay lets later res directories add new resources, not only override
        // existing ones.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", android.resolve("AndroidManifest.xml").toString(), "-I", framework));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(Arrays.asList("-A", android.resolve("assets").toString(), "-F", apk.toString()));
        if (gen != null) {
            // -m creates package directories under gen and --non-constant-id makes the fields
            // non-final; the full command line is also saved to aapt-command.txt.
            cmd.addAll(Arrays.asList("-m", "--non-constant-id", "-J", gen.toString(), "--output-text-symbols", android.toString()));
            Files.write(android.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        }
        run(cmd);
    }

    static String run(List<String> cmd) throws Exception {
        // stderr is merged into stdout so the failure message carries both.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The message names only the first two arguments, i.e. the tool path and the subcommand.
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
        return out;
    }

    /** type -> resource names that the linked apk holds. */
    static Map<String, Set<String>> dumpNames(Path apk) throws Exception {
        Map<String, Set<String>> names = new TreeMap<>();
        // Matches dump lines such as "resource 0x7f020001 pkg:drawable/icon:", giving type
        // drawable and name icon.
        Matcher m = Pattern.compile("resource 0x[0-9a-f]+ [\\w.]+:(\\w+)/([\\w.]+):").matcher(run(Arrays.asList(aapt, "dump", "resources", apk.toString())));
        while (m.find()) names.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(m.group(2));
        return names;
    }

    /** type -> field name -> id, from every R.java under src/main/java (styleable left out). */
    static Map<String, Map<String, Integer>> readCommittedR() throws IOException {
        Map<String, Map<String, Integer>> r = new TreeMap<>();
        Map<Integer, String> byId = new HashMap<>();
        Map<Integer, String> typeByByte = new HashMap<>();
        List<Path> files;
        // Sorted for a stable order, which decides which name is reported first when two files
        // clash.
        try (Stream<Path> s = Files.walk(base.resolve("src/main/java"))) { files = s.filter(p -> p.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList()); }
        // field accepts hex or decimal values, with or without final, e.g. public static final int
        // app_name = 0x7f0b0001;
        Pattern cls = Pattern.compile("class (\\w+)"), field = Pattern.compile("static (?:final )?int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
        for (Path f : files) {
            String type = null;
            for (String line : Files.readAllLines(f)) {
                Matcher c = cls.matcher(line);
                // A class line other than R sets the current type, e.g. class string; fields seen
                // before any nested class are ignored.
                if (c.find() && !c.group(1).equals("R")) type = c.group(1);
                Matcher m = field.matcher(line);
                // styleable is skipped because its ints are array indexes, not resource ids.
                if (type == null || type.equals("styleable") || !m.find()) continue;
                int id = Integer.decode(m.group(2));
                String name = m.group(1), t = type;
                // The same name with the same id in two files is accepted; a different id throws.
                Integer had = r.computeIfAbsent(t, k -> new TreeMap<>()).put(name, id);
                if (had != null && had != id) throw new IllegalStateException(t + "/" + name + " has two ids");
                String other = byId.put(id, t + "/" + name);
                if (other != null && !other.equals(t + "/" + name)) throw new IllegalStateException(String.format("0x%08x is both %s and %s/%s", id, other, t, name));
                // Byte 2 of an id, e.g. 0x02 in 0x7f020001, is the type id, and each byte may
                // belong to one type only.
                String tb = typeByByte.put((id >> 16) & 0xff, t);
                if (tb != null && !tb.equals(t)) throw new IllegalStateException(t + " and " + tb + " share a type id");
                // The top byte must be 0x7f, the app package id.
                if ((id >>> 24) != 0x7f) throw new IllegalStateException(t + "/" + name + " is not an app id");
            }
        }
        return r;
    }

    /** public.xml pins every committed id; ids.xml and reserved.xml make the names exist. */
    static void writePublic(Path values, Map<String, Map<String, Integer>> committed, Map<String, Set<String>> existing) throws IOException {
        StringBuilder pub = new StringBuilder(), ids = new StringBuilder(), reserved = new StringBuilder();
        List<String> missing = new ArrayList<>();
        Set<Integer> typeBytes = new TreeSet<>();
        int attrByte = 0;
        for (Map.Entry<String, Map<String, Integer>> t : committed.entrySet()) {
            String type = t.getKey();
            // real maps the underscore form used by R back to the dumped name, e.g. Theme_App to
            // Theme.App.
            Map<String, String> real = new HashMap<>();
            for (String n : existing.getOrDefault(type, Collections.emptySet())) real.put(n.replace('.', '_'), n);
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                typeBytes.add((e.getValue() >> 16) & 0xff);
                // attrByte ends as attr's type byte; the checks in readCommittedR keep it the same
                // for every attr entry.
                if (type.equals("attr")) attrByte = (e.getValue() >> 16) & 0xff;
                String name = real.get(e.getKey());
                // Ids are always declared in ids.xml and pinned under their R name, whether or not
                // pass 1 found them.
                if (type.equals("id")) {
                    name = e.getKey();
                    ids.append(String.format("    <item type=\"id\" name=\"%s\"/>\n", name));
                } else if (name == null) {
                    name = e.getKey();
                    missing.add(type + "/" + name);
                    if (type.equals("style")) reserved.append(String.format("    <style name=\"%s\"/>\n", name));
                    else if (type.equals("attr")) reserved.append(String.format("    <attr name=\"%s\"/>\n", name));
                    else reserved.append(String.format("    <item type=\"%s\" name=\"%s\">@null</item>\n", type, name));
                }
                // Each committed entry gets one line, e.g. <public type="string" name="app_name"
                // id="0x7f0b0001"/>.
                pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, e.getValue()));
            }
        }
        // types that the committed R does not name go to free type ids above attr's (aapt: the first type must be attr)
        int next = attrByte + 1;
        for (Map.Entry<String, Set<String>> t : existing.entrySet()) {
            if (committed.containsKey(t.getKey()) || t.getValue().isEmpty()) continue;
            while (typeBytes.contains(next)) next++;
            // Pinning one name at entry 0 fixes the type's byte for the packager.
            pub.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", t.getKey(), t.getValue().iterator().next(), next++));
        }
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n", tail = "</resources>\n";
        Files.write(values.resolve("public.xml"), (head + pub + tail).getBytes(StandardCharsets.UTF_8));
        Files.write(values.resolve("ids.xml"), (head + ids + tail).getBytes(StandardCharsets.UTF_8));
        Files.write(values.resolve("reserved.xml"), (head + reserved + tail).getBytes(StandardCharsets.UTF_8));
        // Missing names are written one per line, and the file is written even when the list is
        // empty.
        Files.write(android.resolve("public-missing.txt"), missing);
        System.out.println("[resources] " + missing.size() + " committed names have no resource yet (target/android/public-missing.txt)");
    }

    /** "type name" -> value text, from aapt's R.txt. */
    static Map<String, String> readRTxt(Path file) throws IOException {
        // LinkedHashMap keeps the R.txt order.
        Map<String, String> r = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file)) {
            // Lines look like "int string app_name 0x7f0b0001" or "int[] styleable View {
            // 0x7f010000 }"; a limit of 4 keeps the array text whole in the last field.
            String[] p = line.split(" ", 4);
            // Lines with fewer than four fields are ignored; the key is "type name" and the value
            // is "javatype value".
            if (p.length == 4) r.put(p[1] + " " + p[2], p[0] + " " + p[3]);
        }
        return r;
    }

    /**
     * Checks that every committed type/name appears in R.txt with the same id, comparing the text
     * after the Java type word.
     */
    static void verify(Map<String, Map<String, Integer>> committed, Map<String, String> rtxt) {
        int n = 0;
        for (Map.Entry<String, Map<String, Integer>> t : committed.entrySet())
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                String got = rtxt.get(t.getKey() + " " + e.getKey());
                // A value of "int 0x7f0b0001" decodes to 0x7f0b0001; a missing entry or a
                // different number throws.
                if (got == null || Integer.decode(got.substring(got.indexOf(' ') + 1)).intValue() != e.getValue())
                    throw new IllegalStateException(t.getKey() + "/" + e.getKey() + " came out as " + got + ", not " + String.format("0x%08x", e.getValue()));
                n++;
            }
        System.out.println("[resources] all " + n + " committed ids verified");
    }

    /** For each library with an R.txt: its R class, holding its own symbols with the final values. */
    static void writeLibraryR(List<Path> aars, Map<String, String> rtxt) throws Exception {
        Map<String, Map<String, Map<String, String>>> packages = new TreeMap<>();
        for (Path aar : aars) {
            Path r = aar.resolve("R.txt"), m = aar.resolve("AndroidManifest.xml");
            // Libraries with a missing or empty R.txt, or with no manifest, get no R class.
            if (!Files.exists(r) || Files.size(r) == 0 || !Files.exists(m)) continue;
            // The manifest's package attribute names the R package; archives that share a package
            // merge into one class.
            String pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m.toFile()).getDocumentElement().getAttribute("package");
            Map<String, Map<String, String>> types = packages.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (Map.Entry<String, String> e : readRTxt(r).entrySet())
                types.computeIfAbsent(e.getKey().split(" ")[0], k -> new TreeMap<>()).put(e.getKey().split(" ")[1], e.getValue().split(" ")[0]);
        }
        Path out = build.resolve("generated-sources/android-r");
        int unset = 0;
        for (Map.Entry<String, Map<String, Map<String, String>>> p : packages.entrySet()) {
            StringBuilder s = new StringBuilder("package " + p.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : p.getValue().entrySet()) {
                s.append("    public static final class ").append(t.getKey()).append(" {\n");
                for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                    // The value comes from the app's pass-2 R.txt, so library code sees the ids
                    // that were actually linked.
                    String v = rtxt.get(t.getKey() + " " + e.getKey());
                    boolean array = e.getValue().equals("int[]");
                    if (v == null) unset++;
                    // Symbols missing from the app link become 0 or an empty array and are
                    // counted.
                    String value = v != null ? v.substring(v.indexOf(' ') + 1) : array ? "{ }" : "0";
                    // Produces lines such as "public static int icon = 0x7f020001;" or "public
                    // static int[] View = new int[] { 0x7f010000 };".
                    s.append("        public static ").append(e.getValue()).append(" ").append(e.getKey()).append(" = ")
                            .append(array ? "new int[] " : "").append(value).append(";\n");
                }
                s.append("    }\n");
            }
            // Package a.b is written to a/b/R.java under the output tree.
            Path f = out.resolve(p.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.write(f, s.append("}\n").toString().getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("[resources] R classes of " + packages.size() + " library packages; " + unset + " symbols with no resource set to 0");
    }

    /**
     * Deletes children before their parents by walking in reverse path order; a missing path is a
     * no-op.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
