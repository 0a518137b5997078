/*
 * Lays out the app's storage folders and moves image directories between them, with StorageHelper
 * doing the file work. initialize must run first: it sets the two static base paths that every
 * path getter builds on, unpacks the bundled assets.zip once per update key, and creates the user
 * folders. Editing goes through one working-image folder, which loadWorkingImage fills and the
 * save methods copy out.
 */
package ly.appt.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import ly.appt.ALAppController;

public class DataManager {

    /**
     * Set only by initialize; before that every getter built on it starts with the text "null".
     */
    public static String mainStoragePath;
    public static String internalStoragePath;

    /**
     * The trailing slash is needed because StorageHelper.unpackZip joins this path and the zip
     * name without adding a separator.
     */
    public static String getBlazarPath() {
        return getInternalStoragePath() + "/blazar/";
    }

    public static String getMainStoragePath() {
        return mainStoragePath;
    }

    public static String getInternalStoragePath() {
        return internalStoragePath;
    }

    public static String getImagesPath() {
        return getMainStoragePath() + "/images";
    }

    public static String getExportPath() {
        return getMainStoragePath() + "/" + ALAppController.getAppName();
    }

    public static String getWorkingImagePath() {
        return getMainStoragePath() + "/workingImage";
    }

    /**
     * The working folder is deleted and recreated first, so nothing from the previous image
     * remains; copyDir also puts files from nested folders straight into it.
     */
    public static void loadWorkingImage(String imageDirPath) {
        File destDir = new File(getWorkingImagePath());
        Log.d("debug", "copying " + imageDirPath + " to " + destDir);
        StorageHelper.deleteRecursive(destDir);
        destDir.mkdirs();
        StorageHelper.copyDir(new File(imageDirPath), destDir);
    }

    private static String getRandomFileEnding() {
        Random random = new Random();
        int randomInt = random.nextInt(100); // [0,100)
        return String.format("%02d", randomInt); // two-digit number with leading 0
    }
    
    /**
     * The saved path is the given one with its last two characters replaced by a new random
     * ending, e.g. ".../stamp_07" may become ".../stamp_42"; that path is returned and the working
     * folder is left empty.
     */
    public static String saveWorkingImage(File imageThumbnail) {
        File srcDir = new File(getWorkingImagePath());
        String newFileName = imageThumbnail.getPath();
        newFileName = newFileName.substring(0, newFileName.length() -2);
        newFileName = newFileName + getRandomFileEnding();
        // If the new ending equals the old one, the copy below recreates this same folder.
        StorageHelper.deleteRecursive(imageThumbnail);
        Log.d("debug", "copying " + srcDir + " to " + imageThumbnail);
        StorageHelper.copyDir(srcDir, new File(newFileName));

        // delete workingImage dir
        StorageHelper.deleteRecursive(srcDir);
        srcDir.mkdirs();

        return newFileName;
    }

    /**
     * Unlike saveWorkingImage, this keeps the working folder, and clearing the destination first
     * leaves only the working files there.
     */
    public static void saveWorkingFeaturePoints(File destDir) {
        File srcDir = new File(getWorkingImagePath());
        Log.d("debug", "copying " + srcDir + " to " + destDir);
        StorageHelper.deleteRecursive(destDir);
        destDir.mkdirs();
        StorageHelper.copyDir(srcDir, destDir);
    }

    public static String saveWorkingImage() {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // This suffix is swapped for another by the overload below, which deletes the folder made
        // here.
        File imageThumbnail = new File(DataManager.getImagesPath() + "/" + date.format(new Date()) + "_" + getRandomFileEnding());
        imageThumbnail.mkdirs();

        return saveWorkingImage(imageThumbnail);
    }

    /**
     * Reverse name order puts later timestamps first, and DummyDir sorts ahead of names starting
     * with digits; if listing fails, listFiles gives null, sort throws, and null is returned.
     */
    public static File[] getAllImageDirs() {
        File[] files = null;
        try {
            File mainDir = new File(DataManager.getImagesPath());
            files = mainDir.listFiles();
            Arrays.sort(files, Collections.reverseOrder());
        } catch (Exception ex) {}
        return files;
    }

    public static void initialize(Context context) {
        mainStoragePath = StorageHelper.getAvailableStoragePath(context) + "/" + context.getPackageName();
        internalStoragePath = context.getFilesDir().toString();

        // Used only if package info can't be read; otherwise app name plus version name, so each
        // new version unpacks again.
        String updateKey = "UPDATE";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            updateKey = ALAppController.getAppName() + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(updateKey, "preference key for update");

        SharedPreferences prefs = ALAppController.getSharedPreference();

        // need to do initial copy
        if (!prefs.getBoolean(updateKey, false)) {

            // delete assets folder
            File blazarPath = new File(getBlazarPath());
            StorageHelper.deleteRecursive(blazarPath);
            Log.e(updateKey, "deleted dirs");


            StorageHelper.copyFileFromAssets(context.getAssets(), "assets.zip", getBlazarPath());
            // set finished copying only once the unpack worked, so a failed one runs again at the
            // next launch
            if (StorageHelper.unpackZip(getBlazarPath(), "assets.zip")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(updateKey, true);
                editor.apply();
            }
        }
        // Set whether the unpack succeeded, failed or was not needed.
        StorageHelper.setFinishedCopying(true);

        mkdirsForUserData();
    }

    // make dir for user data
    public static void mkdirsForUserData() {
        File imageDir = new File(DataManager.getImagesPath());
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        File workingImageDir = new File(DataManager.getWorkingImagePath());
        if (!workingImageDir.exists()) {
            workingImageDir.mkdirs();
        }

        // This empty folder is always among the results of getAllImageDirs.
        File dummyDir = new File(DataManager.getImagesPath()+"/DummyDir");
        if (!dummyDir.exists()) {
            dummyDir.mkdirs();
        }
    }

}
