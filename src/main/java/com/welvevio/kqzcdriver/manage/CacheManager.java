/*
 * Key-value store over CacheDao: put writes objects as Gson JSON strings and getObject reads them
 * back by class or Type, while get returns the raw stored value for the caller to cast.
 */
package com.welvevio.kqzcdriver.manage;

import com.google.gson.Gson;
import com.welvevio.kqzcdriver.db.dao.CacheDao;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * App缓存数据管理
 */
public class CacheManager {

    private volatile static CacheManager instance = null;
    private static CacheDao cacheDao;

    private CacheManager() {
        cacheDao = new CacheDao();
    }

    /**
     * Besides creating the lazy singleton, this recreates the static cacheDao whenever it is null.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        if (cacheDao == null) {
            synchronized (CacheManager.class) {
                cacheDao = new CacheDao();
            }
        }
        return instance;
    }

    public void put(String key, Object obj) {
        String json = new Gson().toJson(obj);
        putString(key, json);
    }

    public void putString(String key, String json) {
        cacheDao.saveValue(key, json);
    }

    public void putAll(Map<String, String> infoMap) {
        cacheDao.saveAll(infoMap);
    }

    public void remove(String...keys) {
        cacheDao.removeKeys(keys);
    }

    public Object get(String key, Object defaultValue) {
        return cacheDao.getValue(key, defaultValue);
    }

    /**
     * Reads a JSON entry written by put back into cls.
     */
    public <T> T getObject(String key, Class<T> cls) {
        return cacheDao.getJson(key, cls);
    }

    /**
     * For generic targets such as a List, which a Class object cannot describe.
     */
    public <T> T getObjectByType(String key, Type type) {
        return cacheDao.getJson(key, type);
    }

}
