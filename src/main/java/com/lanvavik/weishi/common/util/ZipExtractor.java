/*
 * Unpacks a zip file into a target directory. The constructor creates the directory. unzip reads
 * the entries in order, skips any whose resolved path falls outside the target, makes directories
 * for directory entries and parent directories for files, and copies file data byte by byte. Paths
 * are built by appending entry names directly to targetDir, so targetDir needs a trailing
 * separator. Without it, "out" plus "a/b" gives "outa/b", which the containment check rejects. Any
 * error is logged and ends extraction.
 */
package com.lanvavik.weishi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String zipPath;
    private String targetDir;

    public ZipExtractor(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        // An empty name makes ensureDirectory create targetDir itself.
        ensureDirectory("");
    }

    private void ensureDirectory(String dirName) {
        File f = new File(this.targetDir + dirName);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private boolean isInsideTargetDir(String entryName) throws IOException {
        // Canonical paths resolve ".." and symbolic links. For example, with base /data/out, the
        // entry "../x" resolves to /data/x and fails the prefix test.
        String base = new File(this.targetDir).getCanonicalPath();
        String path = new File(this.targetDir + entryName).getCanonicalPath();
        // The appended separator stops a sibling such as /data/outer from passing as inside
        // /data/out.
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public void unzip() {
        try (FileInputStream fileInputStream = new FileInputStream(this.zipPath);
             ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
            ZipEntry ze = null;

            while (( ze = zipInputStream.getNextEntry()) != null) {
                Logger.debug("ZipUtils", "Unzipping " + ze.getName());
                if (!isInsideTargetDir(ze.getName())) {
                    Logger.warn("ZipUtils", "Skipping entry outside target dir: " + ze.getName());
                    // Closing the entry skips its remaining data before moving on to the next one.
                    zipInputStream.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    ensureDirectory(ze.getName());
                }
                else {
                    // The parent directory is created here, in case the file's directory entry
                    // hasn't come first.
                    File parent = new File(targetDir + ze.getName()).getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (FileOutputStream fout = new FileOutputStream(targetDir + ze.getName())) {
                        // Reads one byte per call until read returns -1 at the end of the current
                        // entry.
                        for (int c = zipInputStream.read(); c != -1; c = zipInputStream.read()) {
                            fout.write(c);
                        }
                        zipInputStream.closeEntry();
                        fout.close();
                    }
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            Logger.errorWithException("Decompress", "unzip", e);
        }
    }
}
