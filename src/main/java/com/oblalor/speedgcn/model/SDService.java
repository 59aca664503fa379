/*
 * Builds file-system paths for app media, APKs and backups in a folder on external storage. All
 * base paths are computed once, when the class loads. The save and download helpers create their
 * folder, with any parents, before returning a path, while the get helpers only join strings. For
 * example, with external storage at /storage/emulated/0, imgPath is
 * /storage/emulated/0/SpeedGIM/Image/.
 */
package com.oblalor.speedgcn.model;

import android.os.Environment;

import java.io.File;

public class SDService {
    public static String sdPath = Environment.getExternalStorageDirectory() + "";
    public static String folderPath = "SpeedGIM/";
    public static String path = sdPath + "/" + folderPath; //Folder Name

    public static String timelinePath = path + "Timeline/";
    public static String imgPath = path + "Image/";
    public static String audioPath = path + "Audio/";
    public static String videoPath = path + "Video/";
    public static String stickerPath = path + "Sticker/";
    public static String apkPath = path + "Apk/";
    public static String backUpPath = path + "BackUp/";
    public static String appCrazeebackUpPath = path + "BackUp/";
    public static String appApkName = "SpeedGIM.apk";

    public static String systemImagePath = sdPath + "/DCIM/";


    /**
     * mkdirs creates missing parents; its result is ignored, so a path is returned even when the
     * folder could not be made.
     */
    public static void createFolder(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Relative to the external storage root: unlike the other helpers, it has no sdPath prefix.
     */
    public static String imagePathForLibrary(String imgName) {
        return folderPath + "Image/" + imgName;
    }

    public static String downloadPath(String filename) {
        createFolder(path);
        return path + filename;
    }

    public static String appApkPath() {
        createFolder(path);
        return path + appApkName;
    }

    public static String saveApkPath(String filename) {
        createFolder(apkPath);
        return apkPath + filename;
    }


    public static String saveTimeLineImagePath(String filename) {
        System.out.println("Image Path = " + filename);
        createFolder(timelinePath);
        return timelinePath + filename;
    }

    public static String saveImageSystemPath(String filename) {
        // One leading slash is dropped, so "/a.jpg" gives .../DCIM/a.jpg instead of a double
        // slash; a null name is appended as the text "null".
        if (filename != null && filename.startsWith("/")) filename = filename.substring(1, filename.length());
        System.out.println("Image Path = " + filename);
        createFolder(systemImagePath);
        return systemImagePath + filename;
    }

    public static String saveImagePath(String filename) {
        if (filename != null && filename.startsWith("/")) filename = filename.substring(1, filename.length());
        System.out.println("Image Path = " + filename);
        createFolder(imgPath);
        return imgPath + filename;
    }

    public static String saveAudioPath(String filename) {
        if (filename != null && filename.startsWith("/")) filename = filename.substring(1, filename.length());
        createFolder(audioPath);
        return audioPath + filename;
    }


    public static String saveVideoPath(String filename) {
        if (filename != null && filename.startsWith("/")) filename = filename.substring(1, filename.length());
        createFolder(videoPath);
        return videoPath + filename;
    }


    public static String saveStickerPath(String filename) {
        if (filename != null && filename.startsWith("/")) filename = filename.substring(1, filename.length());
        createFolder(stickerPath);
        return stickerPath + filename;
    }


    /**
     * backUpPath and appCrazeebackUpPath have the same value, so this helper and
     * getAppCrazeeDbFromSD use one folder.
     */
    public static String saveDbToSD(String file) {
        createFolder(backUpPath);
        return backUpPath + file;
    }

    public static String getDbFromSD(String file) {
        return backUpPath + file;
    }

    public static String getAppCrazeeDbFromSD(String file) {
        return appCrazeebackUpPath + file;
    }

    /**
     * No folder is created, and the returned file may not exist.
     */
    public static String getStickerFromSD(String folder, String file) {
        return stickerPath + folder + "/" + file;
    }


}
