/*
 * File cache with expiry, one instance per process. Each key maps to a file named by the key's
 * hashCode, inside an ACache folder in the app cache dir. A file holds an expiry time in
 * milliseconds followed by the serialized value.
 */
package com.gartelin.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 带有效期的文件缓存，在应用 cache 目录下，一个 key 一个文件
 */
public class ACache {
    private static ACache instance;
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * 进程内唯一，绑定第一次调用时的应用 cache 目录
     */
    public static synchronized ACache get(Context context) {
        if (instance == null) {
            // Uses the application context's cache dir; contexts passed on later calls are
            // ignored.
            instance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return instance;
    }

    /**
     * 保存 saveTime 秒，同名 key 覆盖
     */
    public synchronized void put(String key, Serializable value, int saveTime) {
        cacheDir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            // The long multiply avoids int overflow; e.g. saveTime 60 at time T stores T + 60000.
            out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有或已过期时为 null，过期的文件同时删除
     */
    public synchronized Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (System.currentTimeMillis() <= in.readLong()) {
                return in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after expiry or after a read error; the file is removed either way.
        file.delete();
        return null;
    }

    private File file(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
