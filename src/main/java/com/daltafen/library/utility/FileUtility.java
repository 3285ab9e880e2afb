/*
 * Deletes, copies, measures and lists files and directory trees on the local file system. The
 * recursive methods walk listFiles results, and every single-file deletion goes through the
 * private delete helper, which applies the extension filter held in file_ext. Set that filter with
 * setFileExtension before deleting, because a null or empty filter lets every file be deleted. The
 * size, count and list methods build on getFileSize and report outcomes through MyLog rather than
 * exceptions.
 */
package com.daltafen.library.utility;

import com.daltafen.library.utilities.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class FileUtility {

    /**
     * Extensions are compared by exact string equality and without the dot, so "txt" matches a.txt
     * but not a.TXT. The vector starts empty, which means no filtering.
     */
    private Vector file_ext = new Vector();

    public void setFileExtension(Vector v) {
        // The caller's vector itself is kept, so later changes to it affect the deletions that
        // follow.
        file_ext = v;
    }

    public Vector getFileExtension() {
        return file_ext;
    }

    // Deletes the file when no extension filter is set, or when its extension matches the filter ("*" matches all).
    private void delete(File files) {
        String fileName = files.getName();
        if (fileName.indexOf(".") > -1) {
            // The text after the last dot is the extension, so "a.tar.gz" gives "gz". A name
            // ending in a dot gives an empty extension.
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
            if (file_ext != null && !file_ext.isEmpty()) {
                if (file_ext.contains("*") || file_ext.contains(ext)) {
                    files.delete();
                }
            } else {
                files.delete();
            }
        } else {
            // A name with no dot has no extension to match, so only "*" or an empty or null filter
            // lets it be deleted.
            if (file_ext == null || file_ext.isEmpty() || file_ext.contains("*")) {
                files.delete();
            }
        }
    }

    /**
     * paths must be a directory, because listFiles returns null for an existing regular file.
     * File.delete does not remove a non-empty directory, so the directory stays if the filter kept
     * any file.
     */
    public boolean deleteDirectory(String paths) {
        boolean result = false;
        File path = new File(paths);
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // The subdirectory is emptied first so that its own delete can succeed. The
                    // same extension filter applies at every depth.
                    deleteDirectory(files[i].toString());
                } else {
                    delete(files[i]);
                }
            }
            path.delete();
        } else {
            MyLog.error(this, "DIRECTORY NOT FOUND : " + paths);
        }
        // This is logged even when the directory was not found.
        MyLog.debug(this, "DIRECTORY DELETE FINISH : " + paths);
        return result;
    }

    public boolean deleteFileDirectory(String paths) {
        return deleteFileDirectory(paths, false);
    }

    /**
     * Only files are deleted. Directories are kept even when subDir is true.
     */
    public boolean deleteFileDirectory(String paths, boolean subDir) {
        boolean result = false;
        File path = new File(paths);
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Without subDir, subdirectories and all the files inside them are left untouched.
                if (files[i].isDirectory() && subDir) {
                    deleteFileDirectory(files[i].toString(), true);
                }
                if (files[i].isFile())
                    delete(files[i]);
            }
        } else {
            MyLog.error(this, "DIRECTORY NOT FOUND : " + paths);
        }
        MyLog.debug(this, "DIRECTORY DELETE FINISH : " + paths);
        return result;
    }

    public boolean deleteFile(String fileName) {
        boolean result = false;
        File files = new File(fileName);
        if (files.exists()) {
            // The filter still applies, so a file that exists may be kept, and the finish message
            // is logged either way.
            delete(files);
        } else {
            MyLog.error(this, "FILE NOT FOUND : " + fileName);
        }
        MyLog.debug(this, "FILE DELETE FINISH : " + fileName);
        return result;
    }

    public void copyDirectory(String srcPath, String dstPath) throws IOException {
        copyDirectory(new File(srcPath), new File(dstPath));
    }

    /**
     * mkdir creates only the last level, so the parent of dstPath must already exist.
     */
    public void copyDirectory(File srcPath, File dstPath) throws IOException {
        if (srcPath.isDirectory()) {
            if (!dstPath.exists()) {
                // An existing destination directory is reused, and files already in it that have
                // the same names are overwritten.
                dstPath.mkdir();
            }
            String files[] = srcPath.list();
            for (int i = 0; i < files.length; i++) {
                // Each entry's name is joined onto both srcPath and dstPath, so the destination
                // tree mirrors the source at every depth.
                copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]));
            }
        } else if (srcPath.exists()) {
            InputStream in = new FileInputStream(srcPath);
            // The nested try blocks close out before in, and in is still closed when opening out
            // fails.
            try {
                OutputStream out = new FileOutputStream(dstPath);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream. With this non-empty buffer it does not return 0.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } else {
            // A missing source is only logged, and no exception reaches the caller.
            MyLog.error(this, "DIRECTORY NOT FOUND : " + srcPath.toString());
        }
        MyLog.debug(this, "DIRECTORY COPY FINISH FROM : " + srcPath.toString() + " TO : " + dstPath.toString());
    }

    public float getFileSize(String path) {
        float value = 0;
        File files = new File(path);
        // A directory or a missing path gives 0. Use getDirSize for directories.
        if (files.exists() && files.isFile()) {
            value = getFileSize(files);
        }
        return value;
    }

    public float getFileSize(File files) {
        float value = 0;
        // This divides by 1024 and then by 1000. 2,048,000 bytes gives 2000 and then 2.0.
        value = (((files.length() / 1024f) / (float) 1000));
        return value;
    }

    public float getDirSize(String paths) {
        return getDirSize(paths, false);
    }

    /**
     * Without subDir, only the files directly in paths are summed.
     */
    public float getDirSize(String paths, boolean subDir) {
        float value = 0;
        File path = new File(paths);
        // A missing path gives 0 rather than an error.
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && subDir) {
                    // Nested totals are added unrounded. For example, a 1,024,000-byte file
                    // directly in paths and another in a subdirectory give 1.0 without subDir and
                    // 2.0 with it.
                    value = value + getDirSize(files[i].toString(), subDir);
                }
                if (files[i].isFile()) {
                    value = value + getFileSize(files[i]);
                }
            }
        }
        return value;
    }

    public int getDirCount(String paths) {
        return getDirCount(paths, false);
    }

    /**
     * Counts directories, not files. For root/a/b this gives 2 with subDir and 1 without.
     */
    public int getDirCount(String paths, boolean subDir) {
        int value = 0;
        File path = new File(paths);
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && subDir) {
                    // Each subdirectory is counted once, and subDir then adds whatever that
                    // subdirectory itself contains.
                    value += 1;
                    value = value + getDirCount(files[i].toString(), subDir);
                } else if (files[i].isDirectory()) {
                    value += 1;
                }
            }
        }
        return value;
    }

    public int getDirFileCount(String paths) {
        return getDirFileCount(paths, false);
    }

    public int getDirFileCount(String paths, boolean subDir) {
        int value = 0;
        File path = new File(paths);
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && subDir) {
                    // For a root holding a.txt and sub/b.txt, the result is 1 without subDir and 2
                    // with it.
                    value = value + getDirFileCount(files[i].toString(), subDir);
                }
                if (files[i].isFile()) {
                    value += 1;
                }
            }
        }
        return value;
    }

    public Vector getDirFileList(String paths) {
        return getDirFileList(paths, false);
    }

    /**
     * Each entry is "path : size" in the units of getFileSize. A subdirectory's entries are
     * inserted where that directory appears in listFiles order.
     */
    public Vector getDirFileList(String paths, boolean subDir) {
        Vector value = new Vector();
        File path = new File(paths);
        if (path.exists()) {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory() && subDir) {
                    // Entries from the subdirectory are copied one by one into value before the
                    // loop moves on to the next sibling.
                    Vector v = getDirFileList(files[i].toString(), subDir);
                    for (int j = 0; j < v.size(); j++)
                        value.add(v.elementAt(j));
                }
                if (files[i].isFile()) {
                    value.add(files[i] + " : " + getFileSize(files[i]));
                }
            }
        }
        return value;
    }
}
