/*
 * Build step for the Maven build (run by exec-maven-plugin in generate-sources as
 * "java tools/AndroidResources.java ...", Java 11+ single-file source mode: nothing to compile first).
 *
 * It does what the Android Gradle plugin would do for a unit-test build:
 *   1. unpacks every AAR the build depends on: classes.jar (and libs/*.jar) into target/classes,
 *      res/ into target/android/aar/NN-name/res, assets/ into target/android/assets;
 *   2. rewrites the AARs' resources into the dialect Debian's aapt (v1, Android 10) reads
 *      (see normalize*() below: <id> tags, <macro>, duplicate styleable attrs, -vNN folders
 *      newer than the framework, framework attributes newer than the framework);
 *   3. runs aapt once: R.java for the app package and the compiled resources apk (resources.ap_)
 *      that Robolectric loads; then an R.java per library package (its R.txt symbols, app's ids);
 *   4. writes com/android/tools/test_config.properties into target/test-classes for Robolectric.
 * A fingerprint of all inputs makes a second run with unchanged inputs a no-op.
 *
 * Arguments (all --key=value): basedir, aars (file with the AAR paths, path-separator separated,
 * as written by dependency:build-classpath), manifest, res, assets, out, classes, gen, testClasses,
 * aapt, framework, frameworkApi, package (optional; default: the manifest's package), self (this file,
 * so that editing it invalidates the fingerprint).
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {

  static Map<String, String> opt = new HashMap<>();
  static Set<String> frameworkPublic = new HashSet<>(); // "attr/lStar", "color/white", ...
  static Set<String> compatAttrs = new TreeSet<>();     // framework attrs we had to fake locally
  static Set<String> droppedAttrs = new TreeSet<>();    // framework attrs whose uses we dropped
  static Map<String, String> macros = new HashMap<>();
  static List<String> extracted = new ArrayList<>();      // class files unpacked from AARs
  static Map<Path, String> owner = new HashMap<>();      // class file -> AAR it came from
  static Set<String> clashes = new TreeSet<>();          // "a.aar / b.aar": same class, different bytes
  static int frameworkApi;

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      int eq = a.indexOf('=');
      opt.put(a.substring(2, eq), a.substring(eq + 1));
    }
    Path base = Paths.get(opt.get("basedir"));
    Path out = base.resolve(opt.getOrDefault("out", "target/android"));
    Path classes = base.resolve(opt.getOrDefault("classes", "target/classes"));
    Path gen = base.resolve(opt.getOrDefault("gen", "target/generated-sources/aapt"));
    Path testClasses = base.resolve(opt.getOrDefault("testClasses", "target/test-classes"));
    Path manifest = base.resolve(opt.getOrDefault("manifest", "src/main/AndroidManifest.xml"));
    Path appRes = base.resolve(opt.getOrDefault("res", "src/main/res"));
    Path appAssets = base.resolve(opt.getOrDefault("assets", "src/main/assets"));
    String aapt = opt.getOrDefault("aapt", "aapt");
    Path framework = Paths.get(opt.getOrDefault("framework",
        "/usr/share/android-framework-res/framework-res.apk"));
    frameworkApi = Integer.parseInt(opt.getOrDefault("frameworkApi", "29"));

    List<Path> aars = readList(base.resolve(opt.get("aars")));
    List<Path> testAars = opt.containsKey("testAars") ? readList(base.resolve(opt.get("testAars"))) : List.of();
    testAars = testAars.stream().filter(a -> !aars.contains(a)).collect(Collectors.toList());

    // ---- up-to-date check -------------------------------------------------------------
    List<Path> allAars = new ArrayList<>(aars);
    allAars.addAll(testAars);
    String fingerprint = fingerprint(allAars, manifest, appRes, appAssets);
    Path stamp = out.resolve("fingerprint");
    Path classesStamp = classes.resolve("META-INF/aar-classes.fingerprint");
    Path testClassesStamp = testClasses.resolve("META-INF/aar-test-classes.fingerprint");
    Path apk = out.resolve("resources.ap_");
    if (Files.exists(stamp) && Files.readString(stamp).equals(fingerprint) && Files.exists(apk)
        && Files.exists(classesStamp) && Files.readString(classesStamp).equals(fingerprint)
        && Files.exists(testClassesStamp) && Files.readString(testClassesStamp).equals(fingerprint)) {
      System.out.println("[android] resources and AAR classes up to date");
      writeTestConfig(testClasses, apk, manifest, opt.getOrDefault("package", packageOf(manifest)));
      return;
    }

    // ---- 1. unpack AARs -----------------------------------------------------------------
    if ((aapt.contains(File.separator) && !Files.isExecutable(Paths.get(aapt))) || !Files.isRegularFile(framework)) {
      System.err.println("[android] " + aapt + " or " + framework + " is missing"
          + "  (apt-get install -y aapt android-framework-res)");
      System.exit(2);
    }
    deleteTree(out.resolve("aar"));
    deleteTree(out.resolve("assets"));
    deleteTree(gen);
    Files.createDirectories(out);
    Files.createDirectories(classes);
    Path extractedList = out.resolve("extracted-classes.txt"); // remove what an older AAR set left behind
    if (Files.exists(extractedList)) {
      for (String f : Files.readAllLines(extractedList)) Files.deleteIfExists(Paths.get(f));
    }
    extracted.clear();
    Path assetsOut = out.resolve("assets");
    if (Files.isDirectory(appAssets)) copyTree(appAssets, assetsOut);
    List<Path> libResDirs = new ArrayList<>();
    Map<String, Set<String>> libSymbols = new TreeMap<>(); // library package -> lines of its R.txt
    int i = 0;
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = out.resolve("aar").resolve(String.format("%03d-%s", i++, name));
      String libPackage = null;
      String rTxt = "";
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classes, name); }
          } else if (n.startsWith("res/")) {
            String folder = n.split("/")[1];
            if (apiOf(folder) > frameworkApi) continue; // e.g. values-v31: framework too old
            Path t = dir.resolve(n).normalize();
            if (!t.startsWith(dir.normalize())) continue;
            copy(zip, e, t);
          } else if (n.startsWith("assets/")) {
            Path t = assetsOut.resolve(n.substring("assets/".length())).normalize();
            if (!t.startsWith(assetsOut.normalize())) continue;
            copy(zip, e, t);
          } else if (n.equals("AndroidManifest.xml")) {
            try (InputStream in = zip.getInputStream(e)) {
              libPackage = packageOf(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
          } else if (n.equals("R.txt")) {
            try (InputStream in = zip.getInputStream(e)) { rTxt = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
          }
        }
      }
      if (Files.isDirectory(dir.resolve("res"))) libResDirs.add(dir.resolve("res"));
      if (!rTxt.isBlank() && libPackage != null) {
        libSymbols.computeIfAbsent(libPackage, k -> new TreeSet<>()).addAll(List.of(rTxt.trim().split("\\R")));
      }
    }
    for (Path aar : testAars) { // test-only AARs (e.g. androidx.test:monitor): classes only, for the tests
      try (ZipFile zip = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(zip.entries())) {
          String n = e.getName();
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (InputStream in = zip.getInputStream(e)) { unzipJar(in, testClasses, aar.getFileName().toString()); }
          }
        }
      }
    }
    Files.write(extractedList, extracted);
    if (!clashes.isEmpty()) {
      System.err.println("[android] ERROR: these AARs hold different versions of the same classes; pin one "
          + "version (dependencyManagement) or exclude one: " + clashes);
      if (!"false".equals(opt.get("failOnClash"))) System.exit(3);
    }
    Files.createDirectories(classesStamp.getParent());
    Files.writeString(classesStamp, fingerprint);
    Files.createDirectories(testClassesStamp.getParent());
    Files.writeString(testClassesStamp, fingerprint);

    // ---- 2. make the AARs' resources readable by aapt v1 --------------------------------
    loadFrameworkSymbols(aapt, framework);
    for (Path res : libResDirs) collectMacros(res);
    for (Path res : libResDirs) {
      for (Path f : listFiles(res)) {
        if (!f.toString().endsWith(".xml")) continue;
        String folder = f.getParent().getFileName().toString();
        String text = Files.readString(f);
        String fixed = folder.startsWith("values") ? normalizeValues(text) : normalizeXml(text);
        if (!fixed.equals(text)) Files.writeString(f, fixed);
      }
    }
    if (!droppedAttrs.isEmpty()) System.out.println("[android] uses of framework attributes newer than API "
        + frameworkApi + " dropped from library resources: " + droppedAttrs);
    List<Path> resDirs = new ArrayList<>();
    if (Files.isDirectory(appRes)) resDirs.add(appRes); // first -S wins: the app overrides libraries
    resDirs.addAll(libResDirs);
    if (!compatAttrs.isEmpty()) { // local stand-ins for framework attrs newer than the framework
      Path compat = out.resolve("aar/compat/res/values/compat_attrs.xml");
      Files.createDirectories(compat.getParent());
      Files.writeString(compat, "<resources>\n" + compatAttrs.stream()
          .map(a -> "  <attr name=\"android_" + a + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
      resDirs.add(compat.getParent().getParent());
      System.out.println("[android] framework attributes newer than API " + frameworkApi
          + " replaced by local attrs: " + compatAttrs);
    }

    // ---- 3. aapt: R.java + resources.ap_ --------------------------------------------------
    String appPackage = opt.getOrDefault("package", packageOf(manifest));
    libSymbols.remove(appPackage);
    Files.createDirectories(gen);
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework.toString(), "-J", gen.toString(),
        "-F", apk.toString(), "--output-text-symbols", out.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(assetsOut)) { cmd.add("-A"); cmd.add(assetsOut.toString()); }
    if (opt.containsKey("aaptArgs")) cmd.addAll(Arrays.asList(opt.get("aaptArgs").trim().split("\\s+")));
    System.out.println("[android] aapt: " + aars.size() + " AARs, " + resDirs.size() + " res dirs; R for "
        + appPackage + " + " + libSymbols.size() + " library packages");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) {
      System.err.println(log);
      System.err.println("[android] aapt failed: " + String.join(" ", cmd));
      System.exit(1);
    }
    if (!log.isBlank() && opt.containsKey("verbose")) System.out.println(log);

    // ---- 3b. library R classes --------------------------------------------------------------
    // An AAR's classes.jar has no R class: its code reads e.g. androidx.appcompat.R.attr.x at run time.
    // Each library gets an R with the symbols its own R.txt lists, valued as aapt just numbered them
    // for the app (aapt's --extra-packages would do it too, but copies ALL symbols into every package:
    // ~2.5 MB of Java per library, 68 MB for Material's closure, 10-20 s more javac).
    Map<String, String> appSymbols = new HashMap<>();
    for (String line : Files.readAllLines(out.resolve("R.txt"))) {
      String[] s = line.split(" ", 4);
      if (s.length == 4) appSymbols.put(s[0] + " " + s[1] + " " + s[2], s[3]);
    }
    for (Map.Entry<String, Set<String>> lib : libSymbols.entrySet()) {
      Map<String, StringBuilder> types = new TreeMap<>();
      for (String line : lib.getValue()) {
        String[] s = line.split(" ", 4);
        if (s.length < 4) continue;
        String v = appSymbols.get(s[0] + " " + s[1] + " " + s[2]);
        if (v == null) v = s[0].equals("int[]") ? "{ }" : "0"; // resource dropped above (e.g. only in values-v31)
        types.computeIfAbsent(s[1], k -> new StringBuilder())
            .append("    public static final ").append(s[0]).append(' ').append(s[2]).append(" = ").append(v).append(";\n");
      }
      StringBuilder java = new StringBuilder("/* generated by tools/AndroidResources.java */\npackage " + lib.getKey() + ";\n\n"
          + "public final class R {\n  private R() {}\n");
      types.forEach((type, fields) -> java.append("  public static final class ").append(type).append(" {\n")
          .append("    private ").append(type).append("() {}\n").append(fields).append("  }\n"));
      java.append("}\n");
      Path f = gen.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, java);
    }

    // ---- 4. Robolectric's test_config.properties ------------------------------------------
    writeTestConfig(testClasses, apk, manifest, appPackage);
    Files.writeString(stamp, fingerprint);
  }

  // ====================================================================================
  // resource rewriting (aapt2-era AAR resources -> aapt v1)

  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
  static final Pattern STYLEABLE_ATTR = Pattern.compile("\\s*<attr\\b([^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL);
  static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
  static final Pattern ITEM = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
  static final Pattern ANDROID_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");

  static void collectMacros(Path res) throws IOException {
    for (Path f : listFiles(res)) {
      if (!f.getParent().getFileName().toString().startsWith("values")) continue;
      Matcher m = MACRO.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
  }

  static String normalizeValues(String t) {
    // <id name="x"/> (aapt2 short form) -> <item type="id" name="x"/>
    t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*(/>|>[^<]*</id>)", "<item type=\"id\" name=\"$1\"/>");
    // <dimen>30%</dimen>: aapt v1 wants fractions spelled out as such
    t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>",
        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // <macro> (aapt2 only): drop the definitions, inline the uses
    t = MACRO.matcher(t).replaceAll("");
    t = inlineMacros(t);
    // declare-styleable: drop duplicate attrs; framework attrs newer than the framework -> local attr
    Matcher sm = STYLEABLE.matcher(t);
    StringBuilder sb = new StringBuilder();
    while (sm.find()) {
      Set<String> seen = new HashSet<>();
      Matcher am = STYLEABLE_ATTR.matcher(sm.group(2));
      StringBuilder body = new StringBuilder();
      while (am.find()) {
        Matcher nm = NAME.matcher(am.group(1));
        String name = nm.find() ? nm.group(1) : "";
        String repl = am.group();
        if (!seen.add(name)) repl = "";
        else if (name.startsWith("android:") && frameworkPublic.contains("attr/" + name.substring(8)))
          repl = "\n        <attr name=\"" + name + "\"/>"; // a framework attr must not be redefined (format=...)
        else if (name.startsWith("android:") && !frameworkPublic.contains("attr/" + name.substring(8))) {
          compatAttrs.add(name.substring(8));
          repl = "\n        <attr name=\"android_" + name.substring(8) + "\"/>";
        }
        am.appendReplacement(body, Matcher.quoteReplacement(repl));
      }
      am.appendTail(body);
      sm.appendReplacement(sb, Matcher.quoteReplacement(sm.group(1) + body + sm.group(3)));
    }
    sm.appendTail(sb);
    t = sb.toString();
    // style items that set framework attrs newer than the framework: drop them
    t = ITEM.matcher(t).replaceAll(mr -> keep(mr.group(1)) ? Matcher.quoteReplacement(mr.group()) : "");
    return t;
  }

  static String normalizeXml(String t) {
    t = inlineMacros(t);
    // aapt2 resolves forward references to ids declared later in the same file, aapt v1 does not
    t = t.replace("\"@id/", "\"@+id/");
    // attributes android:foo="..." where foo is newer than the framework: drop them
    return ANDROID_ATTR.matcher(t).replaceAll(mr -> keep(mr.group(1)) ? Matcher.quoteReplacement(mr.group()) : "");
  }

  /** Is android:attr/name known to the framework aapt links against? Records the ones that are not. */
  static boolean keep(String name) {
    if (name.equals("id") || frameworkPublic.contains("attr/" + name)) return true;
    droppedAttrs.add(name);
    return false;
  }

  static String inlineMacros(String t) {
    for (int round = 0; round < 5 && t.contains("@macro/"); round++) {
      t = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t)
          .replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
    }
    return t;
  }

  static void loadFrameworkSymbols(String aapt, Path framework) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+): flags=0x40000000");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher m = spec.matcher(line);
        if (m.find()) frameworkPublic.add(m.group(1));
      }
    }
    if (p.waitFor() != 0 || frameworkPublic.isEmpty()) throw new IllegalStateException("cannot read " + framework);
  }

  /** "values-v31" -> 31, "drawable-night-v23" -> 23, "layout" -> 0 */
  static int apiOf(String folder) {
    Matcher m = Pattern.compile("-v(\\d+)(?=-|$)").matcher(folder);
    return m.find() ? Integer.parseInt(m.group(1)) : 0;
  }

  // ====================================================================================
  // helpers

  /** Robolectric 4.18.1 (DefaultManifestFactory) reads exactly these three keys; assets travel inside the apk. */
  static void writeTestConfig(Path testClasses, Path apk, Path manifest, String pkg) throws IOException {
    Path f = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(f.getParent());
    Properties p = new Properties();
    p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    p.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
    p.setProperty("android_custom_package", pkg);
    try (Writer w = Files.newBufferedWriter(f)) { p.store(w, "written by tools/AndroidResources.java"); }
  }

  static List<Path> readList(Path file) throws IOException {
    List<Path> list = new ArrayList<>();
    for (String p : Files.readString(file).trim().split(File.pathSeparator)) {
      if (p.trim().endsWith(".aar")) list.add(Paths.get(p.trim()));
    }
    return list;
  }

  static String packageOf(Path manifest) throws IOException { return packageOf(Files.readString(manifest)); }

  static String packageOf(String manifestXml) {
    Matcher m = Pattern.compile("<manifest[^>]*\\spackage=\"([^\"]+)\"", Pattern.DOTALL).matcher(manifestXml);
    return m.find() ? m.group(1) : null;
  }

  static String fingerprint(List<Path> aars, Path manifest, Path res, Path assets) throws Exception {
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    List<Path> inputs = new ArrayList<>(aars);
    inputs.add(manifest);
    if (Files.isDirectory(res)) inputs.addAll(listFiles(res));
    if (Files.isDirectory(assets)) inputs.addAll(listFiles(assets));
    md.update(opt.toString().getBytes(StandardCharsets.UTF_8));
    if (opt.containsKey("self")) md.update(Files.readAllBytes(Paths.get(opt.get("self")))); // this file
    for (Path p : inputs) {
      md.update((p + ":" + Files.size(p) + ":" + Files.getLastModifiedTime(p).toMillis() + "\n")
          .getBytes(StandardCharsets.UTF_8));
    }
    return HexFormat.of().formatHex(md.digest());
  }

  static void unzipJar(InputStream in, Path dest, String aarName) throws IOException {
    try (ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path t = dest.resolve(e.getName()).normalize();
        if (!t.startsWith(dest)) continue;
        byte[] bytes = z.readAllBytes();
        String first = owner.putIfAbsent(t, aarName);
        if (first != null && e.getName().endsWith(".class") && !Arrays.equals(bytes, Files.readAllBytes(t))) {
          clashes.add(first + " / " + aarName); // two versions of one library: a POM type mix-up
        }
        Files.createDirectories(t.getParent());
        Files.write(t, bytes);
        extracted.add(t.toString());
      }
    }
  }

  static void copy(ZipFile zip, ZipEntry e, Path t) throws IOException {
    Files.createDirectories(t.getParent());
    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
  }

  static List<Path> listFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
  }

  static void copyTree(Path from, Path to) throws IOException {
    for (Path f : listFiles(from)) {
      Path t = to.resolve(from.relativize(f).toString());
      Files.createDirectories(t.getParent());
      Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
