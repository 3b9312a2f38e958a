// Android AARs for a Maven build without the Android Gradle plugin.
// Run by exec-maven-plugin in generate-sources, as a single-file Java program (JDK 11+):
//   java build/AarTool.java <basedir> <target> <framework-res.apk> [aapt [full]]
// after maven-dependency-plugin:copy-dependencies put the .aar files in
// <target>/aar-files/main (compile scope) and <target>/aar-files/test (all scopes).
//
//  1. explodes every AAR into <target>/aar/<name>/
//  2. unzips each classes.jar (and libs/*.jar) into <target>/classes (main AARs) or
//     <target>/test-classes (test-only AARs such as androidx.test:monitor): Maven itself
//     puts no AAR on any class path
//  3. rewrites the libraries' res/ for Debian's aapt (v1, framework-res of API 29), which
//     does not know what aapt2-era libraries use: <macro>, <id name=.../>, format= on
//     android: attrs in declare-styleable, framework attrs/colors newer than API 29
//  4. runs aapt once: the app's R.java into <target>/generated-sources/r, and
//     <target>/resources.ap_ (resources.arsc, binary XML, binary manifest) which Robolectric
//     loads through com/android/tools/test_config.properties (android_resource_apk)
//  0. links every source under src/main/java that -Dsources.excluded (globs) does not name into
//     <target>/src-in-build, the source folder both compilers read (kotlinc has no excludes)
//  5. writes one small R.java per library package (from each AAR's manifest) whose nested
//     classes extend the app's (see slimR); with "full" as 5th argument aapt writes them
//     itself (--extra-packages: the whole R once per package, 2-3 MB each)
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All state is static and is filled by main in order: target first, known by
 * loadKnownFrameworkResources, then macros by loadMacros. sanitize reads known and macros, so both
 * must be loaded before it runs.
 */
public class AarTool {
    static Path target;
    static Set<String> known = new HashSet<>();      // "attr/lStar", "color/black", ...
    /**
     * Macro name to its trimmed body, merged from every main AAR's macros.properties; when two
     * AARs define the same name, the one loaded later (sorted file order) wins.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Kind of rewrite to how often it happened, filled by count and printed at the end; TreeMap
     * keeps the kinds sorted by name.
     */
    static Map<String, Integer> patched = new TreeMap<>();

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[2]);
        // Without a 4th argument, aapt is looked up on PATH by onPath.
        String aapt = args.length > 3 ? args[3] : "aapt";
        boolean fullR = args.length > 4 && args[4].equals("full");   // aapt's own --extra-packages R files
        long t0 = System.currentTimeMillis();
        // Checked before any output directory is touched; die exits with status 2.
        if (!Files.isRegularFile(frameworkRes) || !onPath(aapt))
            die("needs Debian's aapt and " + frameworkRes + ": apt-get update && apt-get install -y aapt android-framework-res");

        // An empty sources.excluded puts every file under src/main/java into src-in-build.
        linkSources(base.resolve("src/main/java"), target.resolve("src-in-build"),
                System.getProperty("sources.excluded", ""));

        Path files = target.resolve("aar-files"), aarRoot = target.resolve("aar");
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Files.createDirectories(aarRoot);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        List<Path> mainAars = list(files.resolve("main"), ".aar");
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // The test folder holds all scopes, so it also contains the main AARs; dropping those by
        // file name puts each AAR's classes into exactly one of classes or test-classes.
        List<Path> testAars = list(files.resolve("test"), ".aar").stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        List<Path> mainDirs = new ArrayList<>(), fresh = new ArrayList<>();
        // fresh gets only the directories unpacked in this run; test AARs get a throwaway list
        // because their resources are never rewritten or passed to aapt.
        for (Path aar : mainAars) mainDirs.add(explode(aar, aarRoot, fresh));
        List<Path> testDirs = new ArrayList<>();
        for (Path aar : testAars) testDirs.add(explode(aar, aarRoot, new ArrayList<>()));

        // Runs for every AAR, reused or not, so classes and test-classes are filled again even
        // when the exploded directories are up to date.
        for (Path d : mainDirs) unjarAll(d, classes);
        for (Path d : testDirs) unjarAll(d, testClasses);

        // --- resources ---
        loadKnownFrameworkResources(aapt, frameworkRes);
        // Only fresh directories: collectMacros strips <macro> from the files, so running it again
        // on an already stripped directory would find nothing and overwrite macros.properties with
        // an empty set.
        for (Path d : fresh) collectMacros(d);
        // All main AARs are loaded, because a freshly unpacked AAR can use a macro that an
        // unchanged one defines.
        for (Path d : mainDirs) loadMacros(d);
        // The rewrites stay in the exploded directory, whose .exploded stamp then stops it from
        // being unpacked and rewritten again.
        for (Path d : fresh) sanitize(d);

        // -m writes R.java under package directories below -J. --auto-add-overlay lets the library
        // -S directories added below bring in resources that the app's res does not have.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        TreeSet<String> pkgs = new TreeSet<>();
        for (Path d : mainDirs) {
            Path res = d.resolve("res");
            // list with an empty suffix matches every entry, so this skips only a res directory
            // that is missing or empty.
            if (Files.isDirectory(res) && !list(res, "").isEmpty()) {
                cmd.add("-S");
                cmd.add(res.toString());
            }
            // An AAR with no manifest, or with no package= in it, gets no R of its own.
            String p = manifestPackage(d.resolve("AndroidManifest.xml"));
            if (p != null) pkgs.add(p);
        }
        Path gen = target.resolve("generated-sources/r");
        // Cleared first so that R.java files of packages that are no longer dependencies do not
        // stay behind.
        deleteTree(gen);
        Files.createDirectories(gen);
        String appPkg = manifestPackage(base.resolve("src/main/AndroidManifest.xml"));
        // Splitting an empty r.packages gives one empty string; the next line removes it.
        pkgs.addAll(List.of(System.getProperty("r.packages", "").trim().split("[,\\s]+")));
        pkgs.remove("");
        // The app's R is written by aapt; left in the set, slimR would overwrite it with a class
        // that extends itself.
        pkgs.remove(appPkg);
        cmd.addAll(List.of("-I", frameworkRes.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // The library packages are joined with ':', e.g. two packages become "a.b:c.d".
        if (fullR) cmd.addAll(List.of("--extra-packages", String.join(":", pkgs)));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // inheritIO passes aapt's output and errors straight to the Maven log.
        Process pr = new ProcessBuilder(cmd).inheritIO().start();
        int rc = pr.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed (" + rc + "): " + String.join(" ", cmd));
            System.exit(rc);
        }
        // Only when aapt did not write the library R files itself.
        if (!fullR) slimR(gen, appPkg, pkgs);
        long rFiles;
        // Path.endsWith compares whole name elements, so only files named exactly R.java are
        // counted.
        try (Stream<Path> s = Files.walk(gen)) { rFiles = s.filter(p -> p.endsWith("R.java")).count(); }
        System.out.printf("AarTool: %d main AARs (%d unpacked now), %d test-only AARs, %d R.java, resources.ap_ %d bytes, %d ms%n",
                mainDirs.size(), fresh.size(), testDirs.size(), rFiles,
                Files.size(target.resolve("resources.ap_")), System.currentTimeMillis() - t0);
        if (!patched.isEmpty()) System.out.println("AarTool: rewrote for aapt v1: " + patched);
    }

    // aapt --extra-packages writes the whole R (2-3 MB with javadoc) once per library package: ~50
    // copies made javac take 20 s. Instead: the app R without comments and with non-final nested
    // classes, and per library package an R whose nested classes extend the app's. The library
    // bytecode's getstatic androidx/appcompat/R$attr.x resolves through the superclass (JVMS 5.4.3.2).
    static void slimR(Path gen, String appPkg, Set<String> libPkgs) throws IOException {
        Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
        String s = Files.readString(appR);
        // Strips block comments (non-greedy, across lines), then the blank lines they leave.
        s = s.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*\n", "");
        // Nested classes lose final so the library R classes can extend them; the fields inside
        // keep their modifiers.
        s = s.replaceAll("public static final class (\\w+) \\{", "public static class $1 {");
        Files.writeString(appR, s);
        List<String> nested = new ArrayList<>();
        // Matches only the headers rewritten above, so each nested class name of the app R, such
        // as attr or id, is listed once.
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(s);
        while (m.find()) nested.add(m.group(1));
        for (String pkg : libPkgs) {
            StringBuilder b = new StringBuilder("// generated by build/AarTool.java: resolves to the app's R\n");
            b.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
            // Each library R gets one empty subclass per nested app class: a library's R.attr
            // extends the app's R.attr, so field lookups resolve to the app's values.
            for (String n : nested)
                b.append("    public static final class ").append(n).append(" extends ").append(appPkg).append(".R.").append(n).append(" {}\n");
            b.append("}\n");
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            // Creates the package path, e.g. a.b.c becomes gen/a/b/c.
            Files.createDirectories(out.getParent());
            Files.writeString(out, b.toString());
        }
    }

    static void linkSources(Path src, Path out, String excluded) throws IOException {
        List<PathMatcher> globs = new ArrayList<>(), kept = new ArrayList<>();   // "!glob" takes a file back in
        // Entries are split on commas or whitespace; the empty string produced by an empty
        // property is skipped.
        for (String g : excluded.trim().split("[,\\s]+"))
            if (g.startsWith("!")) kept.add(FileSystems.getDefault().getPathMatcher("glob:" + g.substring(1)));
            else if (!g.isEmpty()) globs.add(FileSystems.getDefault().getPathMatcher("glob:" + g));
        // Rebuilt from scratch so that files deleted from src, or newly excluded, are not linked
        // any more.
        deleteTree(out);
        int in = 0, left = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path rel = src.relativize(f);
                // A file is left out only if some exclude glob matches it and no "!" glob does.
                if (globs.stream().anyMatch(g -> g.matches(rel)) && kept.stream().noneMatch(g -> g.matches(rel))) { left++; continue; }
                Path link = out.resolve(rel);
                Files.createDirectories(link.getParent());
                // Links point at the absolute source path, so edits in src/main/java reach the
                // build without a rerun; a new file needs a rerun to be linked.
                Files.createSymbolicLink(link, f.toAbsolutePath());
                in++;
            }
        }
        System.out.printf("AarTool: %d sources in the build, %d kept out by sources.excluded%n", in, left);
    }

    static boolean onPath(String exe) {
        // A name containing '/' is taken as a path and checked directly; otherwise every non-empty
        // PATH entry is tried.
        if (exe.contains("/")) return Files.isExecutable(Paths.get(exe));
        for (String d : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator))
            if (!d.isEmpty() && Files.isExecutable(Paths.get(d, exe))) return true;
        return false;
    }

    static void die(String msg) {
        System.err.println("AarTool: " + msg);
        System.exit(2);
    }

    static List<Path> list(Path dir, String ext) throws IOException {
        // A missing directory gives an empty, mutable list.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorted so the -S order, the macro override order and the unzip order are the same in
            // every run.
            return s.filter(p -> p.toString().endsWith(ext)).sorted().collect(Collectors.toList());
        }
    }

    static Path explode(Path aar, Path root, List<Path> fresh) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = root.resolve(name), stamp = dir.resolve(".exploded");
        // The directory is reused when its stamp is at least as new as the .aar. The stamp is
        // written only after unzip finishes, so an interrupted unpack leaves no stamp and runs
        // again.
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0)
            return dir;
        deleteTree(dir);
        unzip(aar, dir, n -> true);
        Files.writeString(stamp, "");
        fresh.add(dir);
        return dir;
    }

    static void unjarAll(Path aarDir, Path dest) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        jars.addAll(list(aarDir.resolve("libs"), ".jar"));
        for (Path j : jars)
            unzip(j, dest, n -> !n.equals("META-INF/MANIFEST.MF") && !n.startsWith("META-INF/versions/")
                    && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)"));
    }

    interface NameFilter { boolean ok(String name); }

    static void unzip(Path zip, Path dest, NameFilter f) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!f.ok(e.getName())) continue;
                // An entry name with ".." that normalizes to a path outside dest is refused with
                // an IOException.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Reading from the ZipInputStream copies only the current entry's bytes.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted; the list is collected before any delete.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Reluctant and DOTALL, so it finds the first package= inside the <manifest> start tag
        // even when that tag spans several lines.
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---------- resources for aapt v1 ----------

    static void loadKnownFrameworkResources(String aapt, Path frameworkRes) throws Exception {
        Path cache = target.resolve("aar/framework-res.names");
        // The aapt dump is rerun when the cache file is missing or older than framework-res.
        if (!Files.exists(cache) || Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(frameworkRes)) < 0) {
            Process p = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
            // Captures type/name from each "spec resource" line, e.g. "attr/foo" from "...
            // android:attr/foo:".
            Pattern spec = Pattern.compile("spec resource 0x\\w+ android:([\\w-]+/[\\w.]+):");
            TreeSet<String> names = new TreeSet<>();
            // stderr is merged into stdout, so reading stdout to the end drains both before
            // waitFor.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) {
                    Matcher m = spec.matcher(l);
                    if (m.find()) names.add(m.group(1));
                }
            }
            // An empty name list counts as a failure, so an empty cache is never written.
            if (p.waitFor() != 0 || names.isEmpty()) throw new IOException("aapt dump resources " + frameworkRes + " failed");
            Files.write(cache, names);
        }
        known.addAll(Files.readAllLines(cache));
    }

    /**
     * The body is matched non-greedily, and trailing whitespace is consumed so removing a macro
     * leaves no blank line.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);

    static List<Path> xmlFiles(Path aarDir) throws IOException {
        Path res = aarDir.resolve("res");
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml") && Files.isRegularFile(p)).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Matches values, values-v21, values-night and any other qualified values folder.
     */
    static boolean isValues(Path f) { return f.getParent().getFileName().toString().startsWith("values"); }

    static void collectMacros(Path aarDir) throws IOException {
        Properties props = new Properties();
        for (Path f : xmlFiles(aarDir)) {
            if (!isValues(f)) continue;
            String s = Files.readString(f);
            Matcher m = MACRO.matcher(s);
            int any = 0;
            // Bodies are trimmed; if two files define the same macro, the later file in sorted
            // order wins.
            while (m.find()) { props.setProperty(m.group(1), m.group(2).trim()); any++; }
            if (any > 0) {
                // A file is rewritten only if it contained a macro.
                Files.writeString(f, MACRO.matcher(s).replaceAll(""));
                count("<macro> removed", any);
            }
        }
        // Written even when empty, so every freshly unpacked AAR has a macros.properties for
        // loadMacros.
        try (Writer w = Files.newBufferedWriter(aarDir.resolve("macros.properties"))) { props.store(w, null); }
    }

    static void loadMacros(Path aarDir) throws IOException {
        Path f = aarDir.resolve("macros.properties");
        if (!Files.exists(f)) return;
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(f)) { p.load(r); }
        for (String k : p.stringPropertyNames()) macros.put(k, p.getProperty(k));
    }

    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    /**
     * Accepts both <id name="x"/> and an empty <id name="x"></id>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    /**
     * Groups: text before name, the attr name, text after it, and "/" when the tag closes itself.
     */
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b([^>]*?)name=\"android:([\\w]+)\"([^>]*?)(/?)>");
    /**
     * Leading whitespace is part of the match, so a dropped item leaves no blank line.
     */
    static final Pattern ITEM_ANDROID = Pattern.compile("\\s*<item\\s+name=\"android:([\\w]+)\"[^>]*?(?:/>|>.*?</item>)", Pattern.DOTALL);
    static final Pattern XML_ATTR = Pattern.compile("\\s+android:([\\w]+)=\"[^\"]*\"");
    /**
     * Matches percentages such as 50% or 10%p, which aapt v1 does not take in a <dimen>.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[\\d.]+%p?)\\s*</dimen>");
    static final Pattern ID_REF = Pattern.compile("=\"@id/");
    static final Pattern FW_REF = Pattern.compile("@android:(\\w+)/([\\w.]+)");
    static final String ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction";

    static void sanitize(Path aarDir) throws IOException {
        for (Path f : xmlFiles(aarDir)) {
            String s = Files.readString(f), o = s;
            // Up to 10 passes expand macros whose bodies use other macros. Unknown macros are left
            // as they are, and the cap ends the loop when they remain.
            for (int i = 0; i < 10 && s.contains("@macro/"); i++)
                s = replace(MACRO_REF, s, m -> {
                    String v = macros.get(m.group(1));
                    if (v == null) return m.group();
                    count("@macro/ inlined", 1);
                    return v;
                });
            if (isValues(f)) {
                // <dimen name="w">50%p</dimen> becomes <item name="w" type="dimen"
                // format="fraction">50%p</item>.
                s = replace(FRACTION_DIMEN, s, m -> { count("<dimen>N%</dimen> -> fraction item", 1);
                    return "<item name=\"" + m.group(1) + "\" type=\"dimen\" format=\"fraction\">" + m.group(2) + "</item>"; });
                s = replace(ID_TAG, s, m -> { count("<id> -> <item type=id>", 1);
                    return "<item type=\"id\" name=\"" + m.group(1) + "\"/>"; });
                s = replace(ATTR_TAG, s, m -> {
                    String attr = m.group(2), rest = m.group(1) + m.group(3);
                    // Any other attributes on a renamed attr are dropped; the full format list
                    // lets it take any value type.
                    if (!known.contains("attr/" + attr)) {   // newer than API 29: keep the R field, own attr
                        count("android:" + attr + " declared as android_" + attr, 1);
                        return "<attr name=\"android_" + attr + "\" format=\"" + ANY_FORMAT + "\"" + m.group(4) + ">";
                    }
                    if (rest.contains("format=")) {
                        count("format= dropped on android: attr", 1);
                        rest = rest.replaceAll("\\s*format=\"[^\"]*\"", "");
                    }
                    // For <attr name="android:x"/>, rest is blank, and a single space keeps "<attr
                    // name=" well formed.
                    return "<attr" + (rest.isBlank() ? " " : rest) + "name=\"android:" + attr + "\"" + m.group(4) + ">";
                });
                s = replace(ITEM_ANDROID, s, m -> {
                    // Style items for framework attrs that aapt v1 cannot resolve are removed;
                    // known ones stay unchanged.
                    if (known.contains("attr/" + m.group(1))) return m.group();
                    count("<item name=android:" + m.group(1) + "> dropped", 1);
                    return "";
                });
            } else {
                // aapt2 accepts a forward @id/x (defined further down by @+id/x); aapt v1 does not
                s = replace(ID_REF, s, m -> { count("=\"@id/ -> =\"@+id/", 1); return "=\"@+id/"; });
                // In layouts and other XML, an android:x="..." attribute unknown to the framework
                // is removed.
                s = replace(XML_ATTR, s, m -> {
                    if (known.contains("attr/" + m.group(1))) return m.group();
                    count("android:" + m.group(1) + "= dropped", 1);
                    return "";
                });
            }
            s = replace(FW_REF, s, m -> {
                String key = m.group(1) + "/" + m.group(2);
                if (known.contains(key)) return m.group();
                // Unknown framework colors become opaque grey. Other unknown references are only
                // counted and left as they are, so aapt still reports them.
                if (m.group(1).equals("color")) { count("@android:color/(API 30+) -> grey", 1); return "#FF808080"; }
                count("unknown " + key, 1);
                return m.group();
            });
            // Written only when something changed, so untouched files keep their timestamps.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    interface Fn { String apply(Matcher m); }

    static String replace(Pattern p, String s, Fn fn) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(fn.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    static void count(String what, int n) { patched.merge(what, n, Integer::sum); }
}
