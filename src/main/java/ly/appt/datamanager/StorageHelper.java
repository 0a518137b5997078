/*
 * Static file helpers for copying, deleting and unpacking, plus shared progress state. unpackZip,
 * copyAssetsToDir and the asset file copy update processedNumOfFile and totalNumOfFile, which
 * getProgress turns into a percentage; finishedCopying is a flag that callers set and read.
 * getAvailableStoragePath prefers external storage when it is mounted writable. Most methods log
 * or swallow errors; unpackZip returns false on an I/O error, and deleteRecursive returns whether
 * the top entry was deleted.
 */
package ly.appt.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class StorageHelper {

    private static final String TAG = StorageHelper.class.getSimpleName();
    private static final int BUFFER_SIZE = 16384;

    private static boolean mExternalStorageAvailable = false;
    private static boolean mExternalStorageWriteable = false;
    /**
     * Overwritten by unpackZip and copyAssetsToDir with the number of entries they are about to
     * process.
     */
    private static int totalNumOfFile = 123;
    private static int processedNumOfFile = 0;
    private static boolean finishedCopying = false;

    /**
     * Truncates, e.g. 30 of 123 gives 24.39, cast to 24; with a total of zero the float division
     * gives NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE).
     */
    public static int getProgress() {
        return (int)((float)processedNumOfFile/(float)totalNumOfFile * 100);
    }
    public static void setFinishedCopying(boolean b) {
        finishedCopying = b;
    }
    public static boolean getFinishedCopying() {
        return finishedCopying;
    }

    /**
     * Mounted means readable and writable, read-only means readable only, and every other state
     * means neither.
     */
    private static void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * The mount state is checked again on each call, so results can change between calls.
     */
    public static File getAvailableStoragePath(Context context) {
        updateExternalStorageState();

        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            return new File(Environment.getExternalStorageDirectory(), "/Android/data");
        } else {
            return context.getFilesDir();
        }
    }

    /**
     * Failures are only logged. If either stream fails to open or the copy throws, the streams
     * opened so far are closed and the destination may be partial.
     */
    public static void copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in copyFile()", e);
        }
    }

    /**
     * Children are deleted first because File.delete only removes empty directories; their results
     * are not returned, so a failed child shows up only as the parent's delete returning false.
     * Null gives false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean deleted = false;
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
                for (File child : fileOrDirectory.listFiles()) {
                    if (child != null) {
                        deleteRecursive(child);
                    }
                }
            }
            deleted = fileOrDirectory.delete();
        }
        return deleted;
    }

    /**
     * A file is copied into dst under its own name, but a directory's contents are copied into dst
     * itself rather than a subfolder, and nested folders are flattened: src/a and src/sub/b both
     * end up as dst/a and dst/b, and a later same-named file replaces an earlier one.
     */
    public static void copyDir(File src, File dst) {
        if (src == null || dst == null) {
            return;
        }
        if (src.isFile()) {
            File dstFile = new File(dst.getAbsolutePath() + "/" + src.getName());
            StorageHelper.copyFile(src, dstFile);
        } else {
            if (dst != null) {
                if (!dst.exists()) {
                    dst.mkdirs();
                }
            }
            if (src != null && src.listFiles() != null) {
                for (File child : src.listFiles()) {
                    if (child != null && dst != null) {
                        copyDir(child, dst);
                    }
                }
            }
        }
    }

    /**
     * The file keeps the asset's base name inside destinationPath, e.g. "x/y.bin" goes to
     * destinationPath/y.bin.
     */
    private static void copyFileFromAssets(AssetManager assetManager, String sourcePath, String destinationPath, boolean overwrite) {
        File destinationDir = new File(destinationPath);
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
        File destinationFile = new File(destinationPath + "/" + new File(sourcePath).getName());
        try {
            // With overwrite false the file is always replaced; with overwrite true an existing
            // file is kept and only counted.
            if (!destinationFile.exists() || !overwrite) {
                if (destinationFile.exists()) {
                    destinationFile.delete();
                }
                try (InputStream in = assetManager.open(sourcePath);
                     OutputStream out = new FileOutputStream(destinationFile)) {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                }
                // Counted in both branches but not when an exception is thrown, so progress stays
                // lower after a failure.
                processedNumOfFile += 1;
            } else {
                processedNumOfFile += 1;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in copyFileFromAssets() of " + destinationFile.toString(), e);
        }
    }
    private static void unzipAssets(AssetManager assetManager, String sourcePath, String destinationPath, boolean overwrite) {
        try {
            // No stream is closed here; unzip closes it when it closes the wrapping
            // ZipInputStream.
            InputStream in = assetManager.open(sourcePath, AssetManager.ACCESS_STREAMING);
            unzip(in, new File(destinationPath));
        } catch (Exception e) {
            Log.e(TAG, "Exception in unzipAssets of " + sourcePath, e);
        }
    }
    /**
     * Writes every entry under destFolder, converting backslash separators to the platform one. A
     * failed entry is skipped and the next one read; an error reading the archive itself ends the
     * loop and is only printed. The progress counters are not touched.
     */
    private static void unzip(InputStream inputStream, File destFolder) {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipName = zipEntry.getName().replace('\\', File.separatorChar);
                File unzipFile = new File(destFolder, zipName);
                if (zipEntry.isDirectory()) {
                    unzipFile.mkdirs();
                } else {
                    BufferedOutputStream bufferedOutputStream = null;
                    try {
                        bufferedOutputStream = new BufferedOutputStream(
                                new FileOutputStream(unzipFile));
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = zipInputStream.read(buffer, 0, buffer.length)) > 0) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                        bufferedOutputStream.flush();

                        Log.e(TAG, "Extracted " + zipName);

                    } catch (Throwable e) {
                        // skip entries that fail to extract
                    } finally {
                        if (bufferedOutputStream != null) {
                            try {
                                bufferedOutputStream.close();
                            } catch (IOException e) { }
                        }
                        try {
                            zipInputStream.closeEntry();
                        } catch (Throwable e) { }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * Extracts path+zipname into path, so path must end with a separator. Progress restarts at
     * zero with the archive's entry count as the total, and each entry is counted as soon as it is
     * read. Any IOException, including one from a file whose parent folder doesn't exist yet,
     * stops extraction and returns false, leaving the entries written so far.
     */
    public static boolean unpackZip(String path, String zipname) {
        InputStream is;
        ZipInputStream zis = null;
        try {
            String filename;
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            // The archive is opened a second time as a ZipFile only to read the entry count for
            // progress.
            ZipFile zipFile = new ZipFile(path + zipname);
            totalNumOfFile = zipFile.size();
            zipFile.close();
            processedNumOfFile = 0;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();

                // Need to create directories if not exists, or
                // it will generate an Exception...
                processedNumOfFile += 1;
                if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    fmd.mkdirs();
                    continue;
                }
                try (FileOutputStream fout = new FileOutputStream(path + filename)) {
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);

                    }
                }
                // Closing the entry moves the stream to the end of the current entry before
                // getNextEntry reads the next.
                zis.closeEntry();
            }

        } catch(IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) { }
            }
        }
        return true;

    }

    /**
     * Walks the asset tree, mirroring it under destinationPath/<base name of sourcePath>. Each
     * directory level resets the progress counters to its own entry count, so progress reflects
     * the directory entered most recently.
     */
    public static void copyAssetsToDir(AssetManager assetManager, String sourcePath, String destinationPath, boolean overwrite) {
        try {
            String fileList[] = assetManager.list(sourcePath);
            // AssetManager.list returns an empty array for a plain file, so such a path is copied
            // as one file.
            if ( fileList.length == 0) { // assume it's a file?
                copyFileFromAssets(assetManager, sourcePath, destinationPath, overwrite);
            } else {
                totalNumOfFile = fileList.length;
                processedNumOfFile = 0;
                File destinationDir = new File(destinationPath + "/" + new File(sourcePath).getName());
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                } else if (overwrite) {
                    // With overwrite true, an existing folder holding as many entries as the asset
                    // folder is taken as complete and skipped, without checking names or contents.
                    if (destinationDir.listFiles().length == fileList.length) {
                        // must already exist and be copied correctly
                        return;
                    }
                }
                for (String fileName : fileList) {
                    copyAssetsToDir(assetManager, sourcePath + "/" + fileName, destinationDir.toString(), overwrite);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception", e);
        }
    }

    /**
     * Same walk as copyAssetsToDir, but each asset file is unzipped into its destination folder,
     * and progress counters are not updated.
     */
    public static void unzipAssetsToDir(AssetManager assetManager, String sourcePath, String destinationPath, boolean overwrite) {
        try {
            String fileList[] = assetManager.list(sourcePath);
            if ( fileList.length == 0) { // assume it's a file?
                unzipAssets(assetManager, sourcePath, destinationPath, overwrite);
            } else {
                File destinationDir = new File(destinationPath + "/" + new File(sourcePath).getName());
                // With overwrite true, an existing folder is skipped entirely, whatever it
                // contains.
                if (!destinationDir.exists()) {
                    destinationDir.mkdirs();
                } else if (overwrite) {
                    // already exists
                    return;
                }
                for (String fileName : fileList) {
                    unzipAssetsToDir(assetManager, sourcePath + "/" + fileName, destinationDir.toString(), overwrite);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception", e);
        }
    }

    /**
     * Passes false, so existing files are replaced and existing folders are never skipped.
     */
    public static void copyAssetsToDir(AssetManager assetManager, String sourcePath, String destinationPath) {
        copyAssetsToDir(assetManager, sourcePath, destinationPath, false);
    }

    /**
     * Passes false, so an existing file at the destination is always replaced.
     */
    public static void copyFileFromAssets(AssetManager assetManager, String sourcePath, String destinationPath) {
        copyFileFromAssets(assetManager, sourcePath, destinationPath, false);
    }
}
