package com.renbenix.plugin.substitute.common;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage roots a device may have (primary external, second SD card, eMMC, other card, internal)
 * and their free space in bytes; a missing root has 0 bytes free.
 */
public class StorageUtil {
    private static final String SDCARD2 = "/mnt/sdcard2";
    private static final String EMMC = "/mnt/emmc";
    private static final String OTHER_EXTERNAL = "/mnt/extsd";

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static long getExternaltStorageAvailableSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return availableSpace(getExternalStorageDirectory());
    }

    public static String getSdcard2StorageDirectory() {
        return SDCARD2;
    }

    public static long getSdcard2StorageAvailableSpace() {
        return availableSpace(SDCARD2);
    }

    public static String getEmmcStorageDirectory() {
        return EMMC;
    }

    public static long getEmmcStorageAvailableSpace() {
        return availableSpace(EMMC);
    }

    public static String getOtherExternalStorageDirectory() {
        return OTHER_EXTERNAL;
    }

    public static long getOtherExternaltStorageAvailableSpace() {
        return availableSpace(OTHER_EXTERNAL);
    }

    public static String getInternalStorageDirectory() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public static long getInternalStorageAvailableSpace() {
        return availableSpace(getInternalStorageDirectory());
    }

    private static long availableSpace(String path) {
        if (!new File(path).isDirectory()) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
