/*
 * Stores string key/value pairs as "key=value" lines in one text file at a fixed path. Instances
 * come only from create (the file must not exist yet) or open (the file must already be a regular
 * file), and both return null otherwise. The static exists, delete and clear helpers wrap a
 * temporary instance for one call. putString reads the whole file into a map, drops the old entry
 * for the key, and rewrites the file with the new pair first. getString scans lines until the
 * first matching key.
 */
package com.brivovia.base.ngdid;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class NGDIDConfigFile {
	/**
	 * A read that reaches more than this many distinct keys makes putString fail. Example: with 10
	 * keys stored, adding an 11th succeeds, because the read sees only 10; after that, every
	 * putString sees 11 and returns false.
	 */
	private static final int CONFIG_KEY_MAX_COUNT = 10;

	/**
	 * 构造函数
	 * 
	 * @param strFilePath
	 *            记录ID的文件
	 */
	private NGDIDConfigFile(String strFilePath) {
		mFilePath = strFilePath;
	}

	/**
	 * 创建记录ID的文件
	 * 
	 * @param strFilePath
	 *            记录ID的文件
	 * @return 创建成功的NGDIDFile
	 */
	public static NGDIDConfigFile create(String strFilePath) {
		// Returns null for an empty path, an existing file, or a failed creation. Missing parent
		// directories are made first, because createNewFile cannot create them.
		if (!TextUtils.isEmpty(strFilePath)) {
			File file = new File(strFilePath);
			if (!file.exists()) {
				File parent = file.getParentFile();
				if (parent != null) {
					if (!parent.isDirectory() || !parent.exists()) {
						parent.mkdirs();
					}
				}
				try {
					if (file.createNewFile()) {
						return new NGDIDConfigFile(strFilePath);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 直接打开已经记录了ID的文件
	 * 
	 * @param strFilePath
	 *            记录ID的文件
	 * @return 创建成功的NGDIDFile
	 */
	public static NGDIDConfigFile open(String strFilePath) {
		// Only an existing regular file is accepted; a directory at the path gives null.
		if (!TextUtils.isEmpty(strFilePath)) {
			File file = new File(strFilePath);
			if (file.exists()) {
				if (file.isFile()) {
					return new NGDIDConfigFile(strFilePath);
				}
			}
		}
		return null;
	}

	/**
	 * The temporary instance uses the path without the checks done by create and open.
	 */
	public static boolean exists(String strFilePath) {
		NGDIDConfigFile configFile = new NGDIDConfigFile(strFilePath);
		return configFile.exists();
	}

	// 删除文件
	public static void delete(String strFilePath) {
		NGDIDConfigFile configFile = new NGDIDConfigFile(strFilePath);
		configFile.delete();
	}

	// 清除文件内容
	public static void clear(String strFilePath) {
		NGDIDConfigFile configFile = new NGDIDConfigFile(strFilePath);
		configFile.clear();
	}

	/**
	 * 将String按key存储
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            value
	 * @return boolean 是否保存成功
	 */
	public boolean putString(String key, String value) {
		assert (!TextUtils.isEmpty(mFilePath));

		// An empty key or value writes nothing and returns false.
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			HashMap<String, String> hashMap = new HashMap<String, String>();

			BufferedReader bReader = null;
			try {
				bReader = new BufferedReader(new FileReader(mFilePath));

				int nkeyValueSplit;
				String strLine = null;
				while ((strLine = bReader.readLine()) != null) {
					// The split is at the first '=', so keys cannot contain '=' but values can.
					// For example, "a=b=c" gives key "a" and value "b=c". Lines without '=' are
					// ignored.
					nkeyValueSplit = strLine.indexOf('=');
					if (nkeyValueSplit != -1) {
						hashMap.put(strLine.substring(0, nkeyValueSplit),
								strLine.substring(nkeyValueSplit + 1));
					}

					// 若文件的key数量>10则出现错误
					if (hashMap.size() > CONFIG_KEY_MAX_COUNT) {
						// The file has not been opened for writing yet, so it stays unchanged.
						return false;
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bReader != null) {
					try {
						bReader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					bReader = null;
				}
			}

			// Removing the key keeps it from being written a second time after the new first line.
			hashMap.remove(key);

			BufferedWriter bWriter = null;
			try {
				// FileWriter without append truncates the file, so the map holds the only copy of
				// the other pairs. After the new pair, they are written in HashMap iteration
				// order.
				bWriter = new BufferedWriter(new FileWriter(mFilePath));
				// 首项写入
				bWriter.write(key + '=' + value);
				bWriter.newLine();

				Map.Entry<String, String> mapEntry;
				Iterator<Map.Entry<String, String>> iter;
				for (iter = hashMap.entrySet().iterator(); iter.hasNext();) {
					mapEntry = iter.next();
					bWriter.write(mapEntry.getKey() + '=' + mapEntry.getValue());
					bWriter.newLine();
				}

				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bWriter != null) {
					try {
						bWriter.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					bWriter = null;
				}
			}
		}
		return false;
	}

	/**
	 * 根据key获取
	 * 
	 * @param key
	 * @return value
	 */
	public String getString(String key) {
		assert (!TextUtils.isEmpty(mFilePath));
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		BufferedReader bReader = null;
		try {
			bReader = new BufferedReader(new FileReader(mFilePath));

			int nkeyValueSplit;
			String strLine = null;
			while ((strLine = bReader.readLine()) != null) {
				nkeyValueSplit = strLine.indexOf('=');
				if (nkeyValueSplit != -1) {
					if (strLine.substring(0, nkeyValueSplit).equals(key)) {
						// The first matching line wins; putString always places the updated key
						// first.
						return strLine.substring(nkeyValueSplit + 1);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				bReader = null;
			}
		}
		return null;
	}

	/**
	 * NGDIDFile是否存在
	 * 
	 * @return boolean 是否存在
	 */
	public boolean exists() {
		if (!TextUtils.isEmpty(mFilePath)) {
			File file = new File(mFilePath);
			return file.exists();
		}
		return false;
	}

	/**
	 * 内部API，删除文本
	 */
	public void delete() {
		if (!TextUtils.isEmpty(mFilePath)) {
			File file = new File(mFilePath);
			if (file.exists()) {
				if (file.isFile()) {
					// Directories at the path are left in place.
					file.delete();
				}
			}
		}
	}

	/**
	 * 内部API，清除文本内容
	 */
	public void clear() {
		if (!TextUtils.isEmpty(mFilePath)) {
			File file = new File(mFilePath);
			if (file.exists()) {
				if (file.isFile()) {
					try {
						// A non-append FileOutputStream truncates the file to zero length, and
						// closing it right away leaves it empty.
						FileOutputStream fios = new FileOutputStream(mFilePath);
						fios.close();
					} catch (FileNotFoundException ex) {
						ex.printStackTrace();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	// ====================================================
	private String mFilePath = null;
	// ====================================================
}
