/*
 * File cache with expiry: put writes the expiry time, a newline and the JSON text, and
 * getAsJSONArray returns null for missing, expired or unreadable entries, deleting expired files.
 * A lock on the class serialises access across all instances.
 */
package com.coder.kzxt.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;

/**
 * 带有效期的本地文件缓存，每个key一个文件：首行为过期时间(毫秒)，其后为内容
 */
public class Cache {
	private File dir;

	private Cache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static Cache get(Context context) {
		// Each call builds a new instance on the same directory; mkdirs does nothing once the
		// directory exists.
		return new Cache(new File(context.getCacheDir(), "kzxt_cache"));
	}

	/** 保存saveTime秒 */
	public void put(String key, JSONArray value, int saveTime) {
		// saveTime * 1000L is long arithmetic; 259200 s at time T stores T + 259,200,000.
		String text = (System.currentTimeMillis() + saveTime * 1000L) + "\n" + value.toString();
		synchronized (Cache.class) {
			try {
				FileOutputStream out = new FileOutputStream(new File(dir, key));
				out.write(text.getBytes("UTF-8"));
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 没有或已过期返回null */
	public JSONArray getAsJSONArray(String key) {
		File file = new File(dir, key);
		synchronized (Cache.class) {
			try {
				if (!file.exists()) {
					return null;
				}
				byte[] data = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(data);
				in.close();
				String text = new String(data, "UTF-8");
				int i = text.indexOf('\n');
				// A file without a newline gives index -1, substring throws, and the catch returns
				// null.
				if (System.currentTimeMillis() > Long.parseLong(text.substring(0, i))) {
					file.delete();
					return null;
				}
				return new JSONArray(text.substring(i + 1));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public void remove(String key) {
		synchronized (Cache.class) {
			new File(dir, key).delete();
		}
	}
}
