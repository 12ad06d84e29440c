/*
 * Keeps one identifier string in three places: two config files in a hidden folder under external
 * storage and the system setting "ngdid". It also caches the string in mNGDID behind a lazily
 * created singleton. save writes all three only when nothing is cached yet. get, on an empty
 * cache, reads all three, takes the first non-empty value in the order setting, first file, second
 * file, and rewrites any place that differs. delete and clear wipe the stores and the cache, so
 * the next get reads afresh.
 */
package com.brivovia.base.ngdid;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

class NGDIDStroage {
    private static final String TAG = "NGDIDStroage";
    private static final String TAG_NGDID = "ngdid";
    /**
     * Both paths are resolved against the external storage root in the constructor; the second
     * sits in a Global subfolder.
     */
    private static final String RELATIVE_CONFIG_PATH1 = ".NGSystemStorage/ngdid.conf";
    private static final String RELATIVE_CONFIG_PATH2 = ".NGSystemStorage/Global/ngdid.conf";

    private static volatile NGDIDStroage mInstance = null;

    private String mConfigPath1;
    private String mConfigPath2;
    /**
     * Empty means nothing has been loaded or saved yet; both get and save test for this.
     */
    private String mNGDID = "";

    private NGDIDStroage() {
        File sdCardFile = Environment.getExternalStorageDirectory();
        if (sdCardFile != null) {
            String externalStorageDirectory = sdCardFile.getAbsolutePath();
            mConfigPath1 = externalStorageDirectory + File.separator + RELATIVE_CONFIG_PATH1;
            mConfigPath2 = externalStorageDirectory + File.separator + RELATIVE_CONFIG_PATH2;
        } else {
            // Falls back to "/sdcard" when no external storage directory is reported.
            mConfigPath1 = "/sdcard" + "/" + RELATIVE_CONFIG_PATH1;
            mConfigPath2 = "/sdcard" + "/" + RELATIVE_CONFIG_PATH2;
        }

    }

    /**
     * A missing file is created rather than skipped, so even a read through get leaves both config
     * files behind; callers still check the result for null.
     */
    private NGDIDConfigFile openOrCreateConfigFile(String filePath) {
        if (NGDIDConfigFile.exists(filePath)) {
            return NGDIDConfigFile.open(filePath);
        } else {
            return NGDIDConfigFile.create(filePath);
        }
    }

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static NGDIDStroage getInstance() {
        if (mInstance == null) {
            synchronized (NGDIDStroage.class) {
                if (mInstance == null) {
                    mInstance = new NGDIDStroage();
                }
            }
        }
        return mInstance;
    }

    public boolean save(String ngdid) {
        try {
            // Refuses to overwrite a value that is already cached and refuses empty input,
            // returning false in both cases.
            if (!TextUtils.isEmpty(mNGDID) || TextUtils.isEmpty(ngdid)) {
                return false;
            }

            // the first config
            NGDIDConfigFile configFile1 = openOrCreateConfigFile(mConfigPath1);
            if (configFile1 != null) {
                configFile1.putString(TAG_NGDID, ngdid);
            }

            // the second config
            NGDIDConfigFile configFile2 = openOrCreateConfigFile(mConfigPath2);
            if (configFile2 != null) {
                configFile2.putString(TAG_NGDID, ngdid);
            }

            // If this write throws, the files above keep the new value but mNGDID stays empty and
            // save returns false, so a later get picks the value up from a file.
            final Context context = NGDIDGenerator.getInstance().getContext();
            Settings.System.putString(context.getContentResolver(), TAG_NGDID, ngdid);

            mNGDID = ngdid;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: with the setting empty, the first file holding "A" and the second "B", get returns
     * "A" and rewrites the setting and the second file to "A".
     */
    public String get() {
        try {
            if (TextUtils.isEmpty(mNGDID)) {
                final Context context = NGDIDGenerator.getInstance().getContext();
                String settingNgdid = Settings.System.getString(context.getContentResolver(),
                        TAG_NGDID);

                NGDIDConfigFile configFile2 = openOrCreateConfigFile(mConfigPath2);
                String configFileNgdid2 = null;
                if (configFile2 != null) {
                    configFileNgdid2 = configFile2.getString(TAG_NGDID);
                }

                NGDIDConfigFile configFile1 = openOrCreateConfigFile(mConfigPath1);
                String configFileNgdid1 = null;
                if (configFile1 != null) {
                    configFileNgdid1 = configFile1.getString(TAG_NGDID);
                }

                // select a not nullable value
                if (!TextUtils.isEmpty(settingNgdid)) {
                    mNGDID = settingNgdid;
                } else if (!TextUtils.isEmpty(configFileNgdid1)) {
                    mNGDID = configFileNgdid1;
                } else if (!TextUtils.isEmpty(configFileNgdid2)) {
                    mNGDID = configFileNgdid2;
                }

                if (!TextUtils.isEmpty(mNGDID)) {
                    // check value
                    if (!mNGDID.equals(settingNgdid)) {
                        // need change the setting ngdid
                        // A refused write, e.g. without the right to write system settings, still
                        // lets the files below be brought in line.
                        try {
                            Settings.System.putString(context.getContentResolver(), TAG_NGDID, mNGDID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Only files that opened are brought in line; one holding null or a different
                    // value is overwritten.
                    if (configFile1 != null && !mNGDID.equals(configFileNgdid1)) {
                        // need change the first config ngdid
                        configFile1.putString(TAG_NGDID, mNGDID);
                    }

                    if (configFile2 != null && !mNGDID.equals(configFileNgdid2)) {
                        // need change the second config ngdid
                        configFile2.putString(TAG_NGDID, mNGDID);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when no store held a value or an error occurred before one was chosen.
        return mNGDID;
    }

    /**
     * Unlike clear, removes the files and writes a null setting instead of emptying them; both
     * reset the cache.
     */
    public void delete() {

        NGDIDConfigFile.delete(mConfigPath1);
        NGDIDConfigFile.delete(mConfigPath2);

        final Context context = NGDIDGenerator.getInstance().getContext();
        Settings.System.putString(context.getContentResolver(), TAG_NGDID, null);

        mNGDID = "";
    }

    public void clear() {
        // clear config
        NGDIDConfigFile.clear(mConfigPath1);
        NGDIDConfigFile.clear(mConfigPath2);

        // clear setting value
        final Context context = NGDIDGenerator.getInstance().getContext();
        Settings.System.putString(context.getContentResolver(), TAG_NGDID, "");

        mNGDID = "";
    }

}
