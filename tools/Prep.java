// Build step run by Maven (generate-sources): unpacks the AAR dependencies, puts their classes on the
// class paths, runs aapt over the app's and the libraries' resources (R classes and the resource APK)
// and writes Robolectric's test_config.properties. Args: basedir, target dir, generated R dir.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Prep {
    /**
     * Needs three arguments in this order: basedir, target dir, generated R dir. The main AARs are
     * unpacked first because that step fills resDirs and packages, and the aapt command below is
     * built from both lists.
     */
    public static void main(String[] a) throws Exception {
        Path base = Paths.get(a[0]), target = Paths.get(a[1]), gen = Paths.get(a[2]);
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        unpack(target, "aar-main.txt", "aars", target.resolve("classes"), resDirs, packages);
        // Passing null for both lists means the test AARs only add classes to test-classes; their
        // resources and packages never reach aapt.
        unpack(target, "aar-test.txt", "aars-test", target.resolve("test-classes"), null, null);
        Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // Later -S directories act as overlays, and --auto-add-overlay lets resources found only
        // in a library directory be added. With several -S directories, aapt gives precedence to
        // the first match from the left, so the app's own res wins over the libraries'.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // --extra-packages takes the libraries' manifest packages joined with ':', so aapt also
        // writes an R class for each library package under the -J directory.
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed aapt run stops the build here, before the properties file is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Absolute paths keep the file valid whatever directory the tests run from.
        Files.writeString(cfg, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=com.nra.biodatamaker\n");
    }

    /**
     * The list file holds AAR paths joined with the platform path separator. If it is missing or
     * blank, nothing happens.
     */
    static void unpack(Path target, String list, String dirName, Path classes, List<String> resDirs,
                       List<String> packages) throws IOException {
        Path listFile = target.resolve(list);
        if (!Files.exists(listFile)) return;
        String cp = Files.readString(listFile).trim();
        if (cp.isEmpty()) return;
        Files.createDirectories(classes);
        int i = 0;
        for (String aar : cp.split(File.pathSeparator)) {
            // The index prefix keeps two AARs with the same file name apart; for example, two
            // copies of x.aar go to 0-x.aar and 1-x.aar.
            Path dir = target.resolve(dirName).resolve((i++) + "-" + Paths.get(aar).getFileName());
            // The .done marker is written only after the unzip completes. A run cut short leaves
            // no marker, so that AAR is extracted again next time.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(Paths.get(aar), dir);
                Files.writeString(dir.resolve(".done"), "");
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                for (Path j : ds) jars.add(j);
            }
            for (Path j : jars) unzipClasses(j, classes);
            if (resDirs == null) continue;
            Path res = dir.resolve("res");
            // A res directory with no entries is not passed to aapt.
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) resDirs.add(res.toString());
            Path man = dir.resolve("AndroidManifest.xml");
            if (Files.exists(man)) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(man));
                // Only the first package attribute in the manifest is used, and each package is
                // added once.
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a re-extraction write over files left by an earlier
                // partial run.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Jar META-INF entries are skipped, so manifests and signature files from
                // different jars do not pile into one classes directory.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = classes.resolve(e.getName()).normalize();
                // The first copy of a class wins. Jars are handled in list order, so a class from
                // an earlier AAR, or from an earlier run, is kept and later duplicates are
                // ignored.
                if (Files.exists(out)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out);
            }
        }
    }
}
