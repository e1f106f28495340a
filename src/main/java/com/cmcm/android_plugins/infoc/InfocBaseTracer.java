/*
 * Collects the fields of one report row and sends them as a single key=value string. Subclasses
 * name the table through getTableName and fill fields with the set overloads. report joins the
 * fields in insertion order and passes the table name and string to CMPReportUtils.reportData. All
 * access to the map is synchronized on it, and fields are never cleared, so a later report resends
 * earlier values alongside newer ones.
 */
package com.cmcm.android_plugins.infoc;

import android.util.Log;

import com.cmplay.internalpush.CMPReportUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 使用方式：
 * <p>
 * 继承之。
 * <p>
 * 表必需要实现的接口：getTableName。
 * 设置值用set。
 */
public abstract class InfocBaseTracer {

    private final String TAG = "Infoc";

    /**
     * When true, every report is also logged at debug level.
     */
    private static final boolean DEBUG = true;

    /**
     * Insertion order sets the field order in the report; setting an existing key replaces its
     * value but keeps its position.
     */
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public final static byte DEFAULT = 0;

    /**
     * 返回表名，上报时使用。
     */
    protected abstract String getTableName();

    /**
     * 遍历map，组合数据
     * @param map
     * @return 返回格式为xxx=xxx&xx=xxx
     */
    static String getPublicValues(final Map<String, String> map) {
        // InfocConfigs also uses this helper for the shared public fields.
        if (null == map || map.isEmpty()) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        int pos = 0;
        final Set<String> keys = map.keySet();
        for (final String key : keys) {
            final String value = map.get(key);
            builder.append(key).append("=").append(value);
            // Every pair except the last gets a trailing "&", so {a=1, b=2} yields "a=1&b=2". Keys
            // and values are appended unescaped, and a null value appears as "null".
            if (pos != map.size() - 1) {
                builder.append("&");
            }
            pos++;
        }
        return builder.toString();
    }

    /**
     * 上报
     */
    public void report() {
        // The lock stays held during reportData, so concurrent set calls wait until the send
        // returns.
        synchronized (mValues) {
            final String preparedData = getPublicValues(mValues);
            final String tableName = getTableName();
            if (DEBUG) {
                Log.d(TAG, "[" + tableName + "] " + preparedData);
            }
            CMPReportUtils.reportData(tableName,preparedData);
        }
    }

    /**
     * 设置值
     *
     * @param key
     * @param value
     */
    protected void set(String key, int value) {
        synchronized (mValues) {
            mValues.put(key, Integer.toString(value));
        }
    }

    /**
     * 设置值
     *
     * @param key
     * @param value
     */
    protected void set(String key, String value) {
        synchronized (mValues) {
            mValues.put(key, value);
        }
    }

    /**
     * 设置值
     *
     * @param key
     * @param value
     */
    protected void set(String key, long value) {
        synchronized (mValues) {
            mValues.put(key, Long.toString(value));
        }
    }

    /**
     * 设置值
     *
     * @param key
     * @param value
     */
    protected void set(String key, byte value) {
        synchronized (mValues) {
            mValues.put(key, Byte.toString(value));
        }
    }

}
