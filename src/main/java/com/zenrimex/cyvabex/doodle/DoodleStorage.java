/*
 * Names new video, audio and image files by the current minute inside a CyvaBex folder under the
 * app's storage path, and moves an older "favorite" folder into that name when one exists. From a
 * media path it derives the sibling .base and .json paths and reads the saved .json data. It also
 * keeps Realm recollection groups, one per uri, whose items are ordered newest first, inserting
 * items here and delegating deletion to RecollectionDeleteTransaction.
 */
package com.zenrimex.cyvabex.doodle;

import android.text.TextUtils;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RecollectionGroup;
import com.zenrimex.cyvabex.data2.RecollectionItem;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.DebugLog;
import com.cyvabex.ui.FileUtils;

import io.realm.RealmList;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DoodleStorage {

    private static String NO_URI = "[NoUri]";
    private static String favoriteDir = null;
    private static String cyvaBexDir = null;
    /**
     * These hold the last plain name handed out for each kind of file, so a second request within
     * the same minute switches to a numbered name.
     */
    private static String lastVideoName;
    private static String lastAudioName;
    private static String lastImageName;
    /**
     * Used only to pick the .mp4, .jpg and .amr files to rescan after the old folder is renamed.
     */
    private static FileFilter mediaFilter = MediaFileFilter.getInstance();

    public static File newVideoFile() {
        String fileTitle = timestamp();
        String fileName = fileTitle + ".mp4";
        // Suppose the title is T. The first call in a minute stores and returns T.mp4. A later
        // call in the same minute matches it and asks getUniqueFile with the pattern T-%d.mp4.
        // lastVideoName is not updated on that path, so every further call in that minute also
        // takes the numbered route.
        if (!TextUtils.equals(fileName, lastVideoName)) {
            lastVideoName = fileName;
            return new File(DoodleStorage.getFilePath(fileName));
        } else {
            return ActionBarUtils.getUniqueFile(getSaveDir(), fileTitle + "-%d.mp4");
        }
    }

    public static File newAudioFile() {
        String fileTitle = timestamp();
        String fileName = fileTitle + ".amr";
        if (!TextUtils.equals(fileName, lastAudioName)) {
            lastAudioName = fileName;
            return new File(DoodleStorage.getFilePath(fileName));
        } else {
            return ActionBarUtils.getUniqueFile(getSaveDir(), fileTitle + "-%d.amr");
        }
    }

    static File newImageFile() {
        String fileTitle = timestamp();
        String fileName = fileTitle + ".jpg";
        if (!TextUtils.equals(fileName, lastImageName)) {
            lastImageName = fileName;
            return new File(DoodleStorage.getFilePath(fileName));
        } else {
            return ActionBarUtils.getUniqueFile(getSaveDir(), fileTitle + "-%d.jpg");
        }
    }

    /**
     * Goes through getSaveDir, so every path built here may also trigger the folder rename or
     * creation.
     */
    public static String getFilePath(String fileName) {
        return getSaveDir() + File.separator + fileName;
    }

    /**
     * Returns null for a null file. getJsonFile has no such check.
     */
    public static File getBaseFile(File file) {
        if (file != null) {
            return new File(FileUtils.changeExtension(file.getAbsolutePath(), "base"));
        }
        return null;
    }

    public static File getJsonFile(File file) {
        return new File(FileUtils.changeExtension(file.getAbsolutePath(), "json"));
    }

    /**
     * The data saved beside a doodle's picture (its moves log), null when there is none.
     */
    public static String readData(String imagePath) {
        File file = getJsonFile(new File(imagePath));
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from file.length() cast to int. readFully throws EOFException, which
        // is caught here, if the file yields fewer bytes. The text is decoded with the default
        // charset.
        byte[] data = new byte[(int) file.length()];
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file))) {
            in.readFully(data);
            return new String(data);
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getJsonFileName(String fileName) {
        return FileUtils.changeExtension(fileName, "json");
    }

    /**
     * Everything runs in one Realm transaction: a new item is created, and the group for uri is
     * found or created with uri as its key. The group's name is overwritten with the given name on
     * every call, and the item is inserted so the list stays ordered newest first.
     */
    public static void addRecollectionItem(String uri, String type, String path, String name) {
        DebugLog.info("Recollection", "addRecollectionItem: " + uri + "," + type + "," + path + "," + name);
        RealmManager.executeTransaction(realm -> {
            Date date = new Date();
            DebugLog.info("Recollection", "addRecollectionItemRaw: " + uri + "," + type + "," + path + "," + date + "," + name);
            RecollectionItem item = realm.createObject(RecollectionItem.class);
            item.setFileKey(path);
            item.setDate(date);
            item.setType(type);
            item.setUri(uri);
            RecollectionGroup group = realm.where(RecollectionGroup.class).equalTo("uri", uri).findFirst();
            if (group == null) {
                group = realm.createObject(RecollectionGroup.class, uri);
                DebugLog.info("Recollection", "addRecollectionItemRaw: create new group for " + uri);
            }
            group.setName(name);
            // Index 0 means no existing item is newer, so the group's latest date and item are
            // moved to the new one.
            int index = findInsertPosition(group.getItems(), item);
            if (index == 0) {
                group.setLatestDate(item.getDate());
                group.setLatestItem(item);
            }
            DebugLog.info("Recollection", "addRecollectionItemRaw: add to position " + index);
            group.getItems().add(index, item);
        });
    }

    // 将时间从大到小排序
    private static int findInsertPosition(RealmList<RecollectionItem> items, RecollectionItem itemToInsert) {
        // Returns the first index whose date is strictly older than the new item's. For example,
        // inserting t2 into [t3, t2, t1] (newest first) returns 2, after the existing t2, so equal
        // dates keep their arrival order. An empty list returns 0.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (itemToInsert.getDate().compareTo(items.get(i).getDate()) > 0) {
                return i;
            }
        }
        return size;
    }

    public static void deleteRecollectionItem(RecollectionGroup group, RecollectionItem item) {
        DebugLog.info("Recollection", "deleteRecollectionItem: " + item);
        // Only the item and group are logged here. The deletion and the repair of the group's
        // latest item happen inside the transaction.
        RealmManager.executeTransaction(new RecollectionDeleteTransaction(item, group));
    }

    private static String timestamp() {
        // Minute resolution in the default time zone. The English locale keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).format(new Date());
    }

    /**
     * Runs on every new file name. If the old "favorite" folder exists, it is renamed to CyvaBex
     * plus any suffix after the folder name's last "." and its media files are rescanned. Otherwise the
     * CyvaBex folder is created. The cached CyvaBex path is always returned.
     */
    private static String getSaveDir() {
        // Both paths are built once from the storage path and LoginManager.appId and then reused,
        // so a later change of appId does not affect them.
        if (favoriteDir == null) {
            favoriteDir = ActionBarUtils.getStoragePath(JApplication.instance)
                    + File.separator + LoginManager.appId
                    + File.separator + "favorite";
        }
        File favDir = new File(favoriteDir);

        if (cyvaBexDir == null) {
            cyvaBexDir = ActionBarUtils.getStoragePath(JApplication.instance)
                    + File.separator + LoginManager.appId
                    + File.separator + "CyvaBex";
        }
        
        // The suffix is taken from the last "." in the folder name. Since the name "favorite" has
        // no dot, the suffix is empty and the target is parent/CyvaBex, the same path as
        // cyvaBexDir.
        if (favDir.exists()) {
            String newFavoritePath;
            String dirPath = favDir.getParent();
            String filePath = favDir.getName();
            String suffix = filePath.contains(".") ? filePath.substring(filePath.lastIndexOf("."), filePath.length()) : "";
            newFavoritePath = dirPath + File.separator + "CyvaBex" + suffix;
            File newFavoriteFile = new File(newFavoritePath);
            favDir.renameTo(newFavoriteFile);

            // The media files found in the renamed folder are handed to FileUtils.scanFiles.
            File[] files = newFavoriteFile.listFiles(mediaFilter);
            FileUtils.scanFiles(JApplication.instance, files);
        } else {
            // mkdirs creates any missing parent folders. It runs only when the folder does not
            // exist yet.
            File newDir = new File(cyvaBexDir);
            if (!newDir.exists()) {
                newDir.mkdirs();
            }
        }

        return cyvaBexDir;
    }

}
