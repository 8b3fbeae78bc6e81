package com.neusoft.airmacau.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences 统一管理类
 */
public class StorageManager {

    private final Context context;

    /**
     * 构造方法
     *
     * @param context 上下文（建议传入 ApplicationContext）
     */
    public StorageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取 SharedPreferences 编辑器
     *
     * @param name SharedPreferences 文件名
     * @return SharedPreferences.Editor
     */
    private SharedPreferences.Editor getEditor(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    /**
     * 获取 SharedPreferences 读取器
     *
     * @param name SharedPreferences 文件名
     * @return SharedPreferences
     */
    private SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * 写入字符串
     *
     * @param name  文件名
     * @param key   键
     * @param value 值
     */
    public void putString(String name, String key, String value) {
        getEditor(name).putString(key, value).apply();
    }

    /**
     * 写入整数
     *
     * @param name  文件名
     * @param key   键
     * @param value 值
     */
    public void putInt(String name, String key, int value) {
        getEditor(name).putInt(key, value).apply();
    }

    /**
     * 写入布尔值
     *
     * @param name  文件名
     * @param key   键
     * @param value 值
     */
    public void putBoolean(String name, String key, boolean value) {
        getEditor(name).putBoolean(key, value).apply();
    }

    /**
     * 写入浮点数
     *
     * @param name  文件名
     * @param key   键
     * @param value 值
     */
    public void putFloat(String name, String key, float value) {
        getEditor(name).putFloat(key, value).apply();
    }

    /**
     * 写入长整型
     *
     * @param name  文件名
     * @param key   键
     * @param value 值
     */
    public void putLong(String name, String key, long value) {
        getEditor(name).putLong(key, value).apply();
    }

    /**
     * 写入字符串集合
     *
     * @param name  文件名
     * @param key   键
     * @param value 值
     */
    public void putStringSet(String name, String key, Set<String> value) {
        getEditor(name).putStringSet(key, value).apply();
    }

    /**
     * 读取字符串
     *
     * @param name         文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 字符串值
     */
    public String getString(String name, String key, String defaultValue) {
        return getSharedPreferences(name).getString(key, defaultValue);
    }

    /**
     * 读取整数
     *
     * @param name         文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 整数值
     */
    public int getInt(String name, String key, int defaultValue) {
        return getSharedPreferences(name).getInt(key, defaultValue);
    }

    /**
     * 读取布尔值
     *
     * @param name         文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 布尔值
     */
    public boolean getBoolean(String name, String key, boolean defaultValue) {
        return getSharedPreferences(name).getBoolean(key, defaultValue);
    }

    /**
     * 读取浮点数
     *
     * @param name         文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 浮点数值
     */
    public float getFloat(String name, String key, float defaultValue) {
        return getSharedPreferences(name).getFloat(key, defaultValue);
    }

    /**
     * 读取长整型
     *
     * @param name         文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 长整型值
     */
    public long getLong(String name, String key, long defaultValue) {
        return getSharedPreferences(name).getLong(key, defaultValue);
    }

    /**
     * 读取字符串集合
     *
     * @param name         文件名
     * @param key          键
     * @param defaultValue 默认值
     * @return 字符串集合
     */
    public Set<String> getStringSet(String name, String key, Set<String> defaultValue) {
        return getSharedPreferences(name).getStringSet(key, defaultValue);
    }

    /**
     * 判断某个 key 是否存在
     *
     * @param name 文件名
     * @param key  键
     * @return 存在返回 true，否则 false
     */
    public boolean contains(String name, String key) {
        return getSharedPreferences(name).contains(key);
    }

    /**
     * 删除某个 key
     *
     * @param name 文件名
     * @param key  键
     */
    public void remove(String name, String key) {
        getEditor(name).remove(key).apply();
    }

    /**
     * 清空某个 SharedPreferences 文件的所有数据
     *
     * @param name 文件名
     */
    public void clear(String name) {
        getEditor(name).clear().apply();
    }

    /**
     * 获取某个 SharedPreferences 文件中的所有 key-value
     *
     * @param name 文件名
     * @return 所有 key-value 的 Map
     */
    public Map<String, ?> getAll(String name) {
        return getSharedPreferences(name).getAll();
    }

    /**
     * 获取某个 SharedPreferences 文件中的所有 key
     *
     * @param name 文件名
     * @return 所有 key 的集合
     */
    public Set<String> getKeySet(String name) {
        return getAll(name).keySet();
    }
}
