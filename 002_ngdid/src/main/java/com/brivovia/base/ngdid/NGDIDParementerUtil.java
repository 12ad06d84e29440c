/*
 * Collects hardware and telephony values into one NGDIDParamenter through build(), which calls
 * each reader in turn and turns numeric readings into strings. The readers get their Context from
 * NGDIDGenerator.getInstance(), so that Context must be set before build runs. Most readers catch
 * their own failures, print the stack trace and return a fallback such as "", null, 0 or -1.
 * Serial, cid and csd are first read from the sysfs directory of whichever mmcblk device reports
 * type "sd". If that gives nothing, they come from fixed mmcblk0 paths.
 */
package com.brivovia.base.ngdid;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class NGDIDParementerUtil {

    /**
     * Candidate sysfs type files, probed in the order 0, 1, 2 by getMMCBLKPath; the first whose
     * content is "sd" selects the device directory.
     */
    private static final String BLOCK0_TYPE_PATH = "/sys/block/mmcblk0/device/type";
    private static final String BLOCK1_TYPE_PATH = "/sys/block/mmcblk1/device/type";
    private static final String BLOCK2_TYPE_PATH = "/sys/block/mmcblk2/device/type";


    /**
     * Fixed mmcblk0 files, read by getSerial, getCid and getCsd only when getSpecialInfo yields
     * nothing for the same tag.
     */
    private static final String BLOCK_CID_PATH = "/sys/block/mmcblk0/device/cid";
    private static final String BLOCK_CSD_PATH = "/sys/block/mmcblk0/device/csd";
    private static final String BLOCK_SERIAL_PATH = "/sys/block/mmcblk0/device/serial";

    private NGDIDParementerUtil() {

    }

    /**
     * 获得sd卡总大小
     *
     * @return
     */
    private static long getExternalStorageTotalBytes() {
        // Total size, not free space, of the volume at the external storage root; -1 on any
        // failure, which build stores as the string "-1".
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getAbsolutePath());

            // From JELLY_BEAN_MR2 the long getters are used; earlier, the int block size is
            // widened to long before multiplying, since e.g. 4096 bytes × 3,000,000 blocks =
            // 12,288,000,000 would overflow an int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
            } else {
                return ((long) statFs.getBlockSize() * statFs.getBlockCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /***
     * 获得机身内存总大小
     *
     * @return
     */
    private static long getInternalStorageTotalBytes() {
        // Same computation as the external case but on the data directory, so it measures internal
        // storage; -1 on failure.
        try {
            File path = Environment.getDataDirectory();
            StatFs statFs = new StatFs(path.getAbsolutePath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
            } else {
                return ((long) statFs.getBlockSize() * statFs.getBlockCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Fills a fresh object on each call and caches nothing, so every call rereads the files and
     * system services.
     */
    public static NGDIDParamenter build() {
        final NGDIDParamenter p = new NGDIDParamenter();
        p.setOs(getOs());
        p.setIMEI(getIMEI());
        p.setIMSI(getIMSI());
        p.setMac(getMac());

        // getSpecialInfo may return "" or null; TextUtils.isEmpty treats both as missing, so the
        // fixed mmcblk0 reader is tried, and that reader itself yields null when its file can't be
        // read.
        String serial = getSpecialInfo("serial");
        if (TextUtils.isEmpty(serial)) {
            serial = getSerial();
        }
        p.setSerialNumber(serial);
        // Each getSpecialInfo call repeats the mmcblk type probe, so the device directory is
        // looked up three times per build.
        String cid = getSpecialInfo("cid");
        if (TextUtils.isEmpty(cid)) {
            cid = getCid();
        }
        p.setCid(cid);
        String csd = getSpecialInfo("csd");
        if (TextUtils.isEmpty(csd)) {
            csd = getCsd();
        }
        p.setCsd(csd);
        // Byte totals are stored as decimal strings, -1 included; the CPU frequency below is
        // stored the same way, with 0 meaning it could not be read.
        p.setSd(String.valueOf(getExternalStorageTotalBytes()));
        p.setStorage(String.valueOf(getInternalStorageTotalBytes()));
        p.setRam(getRam());
        p.setSim(getSim());
        p.setBluetooth(getBluetoothMacAddress());
        p.setAId(getAndroidId());
        p.setFreq(String.valueOf(getCpuFreq()));
        p.setCpu(getCpuName());
        return p;
    }

    /**
     * 获得最大CPU频率
     *
     * @return
     */
    private static int getCpuFreq() {
        // Parses the first line of cpu0's cpuinfo_max_freq, which the kernel reports in kHz, e.g.
        // "1804800"; any read or parse error gives 0.
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")));
            return Integer.parseInt(br.readLine());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file whether parsing succeeded or threw.
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 获得RAM容量
     *
     * @return
     */
    private static String getRam() {
        // ActivityManager.MemoryInfo.totalMem exists only from JELLY_BEAN, so older systems get
        // "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                final Context context = NGDIDGenerator.getInstance().getContext();
                ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                long totalMemory = memInfo.totalMem;
                // Total RAM in bytes, returned as a decimal string.
                return "" + totalMemory;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 获得CPU型号
     *
     * @return
     */
    public static String getCpuName() {
        // Only the first line of /proc/cpuinfo is read; split with limit 2 cuts at the first colon
        // followed by whitespace, so "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1", and a line
        // without such a colon gives "".
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            String[] array = text.split(":\\s+", 2);
            return array.length < 2 ? "" : array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获得安卓ID
     *
     * @return
     */
    private static String getAndroidId() {
        // The context is dereferenced here without a null check, so it must be set before this
        // runs.
        final Context context = NGDIDGenerator.getInstance().getContext();
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Probes mmcblk0, 1 and 2 in that order and returns the device directory of the first whose
     * type file reads "sd", ignoring case, by removing "type" from its path, e.g.
     * "/sys/block/mmcblk1/device/"; "" when none matches.
     */
    private static String getMMCBLKPath() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader(BLOCK0_TYPE_PATH);
            bufferedReader = new BufferedReader(fileReader);
            // A missing file or an empty read throws, and the catch lets the next block still be
            // tried.
            boolean isContainSd = bufferedReader.readLine().toLowerCase().contentEquals("sd");
            if (isContainSd) {
                return BLOCK0_TYPE_PATH.replace("type", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed even when a match returns early, because finally runs before
            // the return completes.
            safeClose(fileReader);
            safeClose(bufferedReader);
        }

        try {
            fileReader = new FileReader(BLOCK1_TYPE_PATH);
            bufferedReader = new BufferedReader(fileReader);
            boolean isContainSd = bufferedReader.readLine().toLowerCase().contentEquals("sd");
            if (isContainSd) {
                return BLOCK1_TYPE_PATH.replace("type", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeClose(fileReader);
            safeClose(bufferedReader);
        }

        try {
            fileReader = new FileReader(BLOCK2_TYPE_PATH);
            bufferedReader = new BufferedReader(fileReader);
            boolean isContainSd = bufferedReader.readLine().toLowerCase().contentEquals("sd");
            if (isContainSd) {
                return BLOCK2_TYPE_PATH.replace("type", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeClose(fileReader);
            safeClose(bufferedReader);
        }
        return "";
    }
    /**
     * Accepts null; an IOException is printed rather than thrown, so the second close of each pair
     * still runs.
     */
    private static void safeClose(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the tag to the probed directory, e.g. "serial" gives
     * "/sys/block/mmcblk0/device/serial", and returns that file's first line; "" when no sd-type
     * block was found or the read failed.
     */
    private static String getSpecialInfo(String tag) {
        String mmcblkPath = getMMCBLKPath();
        if (!TextUtils.isEmpty(mmcblkPath)) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(mmcblkPath + tag);
                bufferedReader = new BufferedReader(fileReader);
                return bufferedReader.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                safeClose(fileReader);
                safeClose(bufferedReader);
            }
        }
        return "";
    }

    /**
     * 获得Mac地址
     *
     * @return
     */
    private static String getMac() {
        // MAC from the current Wi-Fi connection info, or "" when the service or its connection
        // info is absent or the call throws.
        final Context context = NGDIDGenerator.getInstance().getContext();
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm != null && wm.getConnectionInfo() != null) {
                return wm.getConnectionInfo().getMacAddress();
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Starts from "", so a null context or a thrown call leaves it empty; whatever getSubscriberId
     * returns is passed through unchanged.
     */
    private static String getIMSI() {
        String imsi = "";
        final Context context = NGDIDGenerator.getInstance().getContext();
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imsi = tm.getSubscriberId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imsi;
    }

    /**
     * Returns null, not "", when the device has no Bluetooth adapter or the call throws.
     */
    private static String getBluetoothMacAddress() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return null;
            }
            return bluetoothAdapter.getAddress();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fixed code stored as the os field of every result.
     */
    private static Integer getOs() {
        return 1;
    }


    /**
     * Same pattern as getIMSI, reading getDeviceId.
     */
    private static String getIMEI() {
        String imei = "";
        final Context context = NGDIDGenerator.getInstance().getContext();
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imei;
    }

    /**
     * Same pattern as getIMSI, reading getSimSerialNumber.
     */
    private static String getSim() {
        String sim = "";
        final Context context = NGDIDGenerator.getInstance().getContext();
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    sim = tm.getSimSerialNumber();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sim;
    }

    /**
     * 获取硬盘的序列号
     *
     * @return
     */
    public static String getSerial() {
        // Reads every line of the fixed mmcblk0 serial file and joins them with no separator; null
        // if the file is missing or unreadable, and build stores that null as is.
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        File f = null;

        try {
            f = new File(BLOCK_SERIAL_PATH);
            fileReader = new FileReader(f);
            bufferedReader = new BufferedReader(fileReader);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(fileReader);
            safeClose(bufferedReader);
        }

        return null;
    }

    /**
     * 获取硬盘的cid
     *
     * @return
     */
    public static String getCid() {
        // Same joining read as getSerial, for the mmcblk0 cid file.
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        File f = null;

        try {
            f = new File(BLOCK_CID_PATH);
            fileReader = new FileReader(f);
            bufferedReader = new BufferedReader(fileReader);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(fileReader);
            safeClose(bufferedReader);
        }

        return null;
    }

    /**
     * 获取硬盘的csd
     *
     * @return
     */
    public static String getCsd() {
        // Same joining read as getSerial, for the mmcblk0 csd file.
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        File f = null;

        try {
            f = new File(BLOCK_CSD_PATH);
            fileReader = new FileReader(f);
            bufferedReader = new BufferedReader(fileReader);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(fileReader);
            safeClose(bufferedReader);
        }

        return null;
    }
}
