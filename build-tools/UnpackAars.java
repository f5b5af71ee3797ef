import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Puts the classes of each AAR (classes.jar and libs/*.jar) into a class folder,
 * since Maven puts no AAR on a class path. Arguments: pairs of AAR folder and class folder.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        java.util.Set<String> done = new java.util.HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            File dir = new File(args[i]);
            Path out = Paths.get(args[i + 1]);
            // an AAR of an earlier pair (the main class path) is not copied again
            File[] aars = dir.listFiles((d, n) -> n.endsWith(".aar") && !done.contains(n));
            if (aars == null) continue;
            for (File aar : aars) done.add(aar.getName());
            for (File aar : aars) {
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                                copyClasses(jar, out);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void copyClasses(ZipInputStream jar, Path out) throws IOException {
        ZipEntry e;
        while ((e = jar.getNextEntry()) != null) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path target = out.resolve(e.getName()).normalize();
            if (!target.startsWith(out)) continue;
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
