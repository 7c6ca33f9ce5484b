// Stand-in for the kd.bos platform: stores files under a folder (system property "standin.files.dir",
// default a new temp folder); the stored path is the item's path.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

public class FileService {
    private Path root;
    private final Set<Path> stored = new LinkedHashSet<>();

    public synchronized String upload(FileItem item) {
        String path = item.getPath().startsWith("/") ? item.getPath() : "/" + item.getPath();
        Path file = resolve(path);
        try (InputStream in = item.getInStream()) {
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        stored.add(file);
        return path;
    }

    public synchronized InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host: deletes the files this service stored. */
    public synchronized void clear() {
        for (Path file : stored) {
            try {
                Files.deleteIfExists(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        stored.clear();
    }

    private Path resolve(String path) {
        try {
            if (root == null) {
                String dir = System.getProperty("standin.files.dir");
                root = (dir == null ? Files.createTempDirectory("kd-files") : Paths.get(dir)).toAbsolutePath().normalize();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || file.equals(root)) {
            throw new IllegalArgumentException("bad file path: " + path);
        }
        return file;
    }
}
