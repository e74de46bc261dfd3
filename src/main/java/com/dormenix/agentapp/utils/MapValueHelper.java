/*
 * Wraps a loosely typed map and gives one getter per target type, each looking up a key and
 * converting the value by its runtime type. Every getter falls back to a fixed result (0, false,
 * null, zero BigDecimal or an empty collection) instead of throwing when the key is absent, the
 * type does not match or a string does not parse. Only getDate builds on another getter, reading
 * the key through getLong.
 */
package com.dormenix.agentapp.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    从Map<String,Object>通过key获取各种数据类型的辅助类
 */
public class MapValueHelper {
    /**
     * Held as given, so later changes to the caller's map are seen by every getter.
     */
    private Map map;

    /*
        初始化
     */
    public MapValueHelper(Map<String, Object> map) {
        this.map = map;
    }

    /*
        获取string
     */
    public String getString(String key) {
        Object value = map.get(key);
        if(value instanceof String) {
            // Surrounding whitespace is removed, so "  ab " yields "ab".
            return ((String)map.get(key)).trim();
        } else if(value instanceof Number) {
            // A Number is rendered with its own toString, so a Double 3 gives "3.0". Booleans and
            // other types give null.
            return value.toString();
        } else {
            return null;
        }
    }

    /*
        获取浮点数
     */
    public float getFloat(String key) {
        float n = 0;
        Object value = map.get(key);
        if(value instanceof Number) {
            n = ((Number) value).floatValue();
        } else if(value instanceof String) {
            try {
                // A string that does not parse leaves n at 0.
                n = Float.valueOf(((String) value).trim());
            }
            catch (Exception e) {
            }
        }
        return n;
    }

    /*
        获取整数
     */
    public int getInt(String key) {
        int n = 0;
        Object value = map.get(key);
        if(value instanceof Number) {
            n = ((Number) value).intValue();
        } else if(value instanceof String) {
            try {
                // Parsing accepts only whole numbers, so "12.5" or "abc" leaves the result at 0.
                n = Integer.valueOf(((String) value).trim());
            } catch (Exception e) {
            }
        }
        return n;
    }
    /*
        获取整数 带异常默认值
     */
    public int getInt(String key, int exceptVal) {
        int n = exceptVal;
        Object value = map.get(key);
        if(value instanceof Number) {
            n = ((Number) value).intValue();
        } else if(value instanceof String) {
            try {
                // Unlike getInt(key), the string is not trimmed, so " 7" falls back to exceptVal.
                n = Integer.valueOf((String) value);
            } catch (Exception e) {
            }
        }
        return n;
    }

    /*
        获取Decimal
     */
    public BigDecimal getBigDecimal(String key) {
        BigDecimal n;
        Object value = map.get(key);
        if(value instanceof String) {
            try {
                n = new BigDecimal(((String) value).trim());
            } catch (Exception e) {
                n = new BigDecimal(0);
            }
        } else if(value instanceof Number) {
            // Going through toString keeps the printed digits, so a Double 0.1 becomes 0.1 rather
            // than its binary expansion.
            n = new BigDecimal(value.toString());
        } else {
            n = new BigDecimal(0);
        }
        return n;
    }

    /*
        获取布尔值
     */
    public boolean getBool(String key) {
        boolean b;
        Object value = map.get(key);
        if(value instanceof Boolean) {
            // Only a real Boolean counts; the string "true" gives false.
            b = (Boolean) value;
        } else {
            b = false;
        }
        return b;
    }

    /*
        获取Map
     */
    public Map<String , Object> getMap(String key){
        Object value = map.get(key);
        if(value instanceof Map){
            return (Map) value;
        }else {
            return new HashMap<>();
        }
    }

    /*
        获取map列表
     */
    public List<Map<String, Object>> getList(String key) {
        Object value = map.get(key);
        if (value instanceof List){
            // Only the outer List type is checked; its elements are returned as stored.
            return (List<Map<String, Object>>) value;
        }else {
            return new ArrayList<>();
        }
    }

    /*
        获取字符串列表，字符串值按逗号拆分
     */
    public List<String> getStringList(String key){
        Object value = map.get(key);
        List<String> list;
        if( value instanceof List) {
            list = (List<String>)value;
        }else if( value instanceof String) {
            String strTemp = (String)value;
            if(strTemp.length() == 0){
                list = new ArrayList<>();
            }else {
                String[] strings = strTemp.split(",");
                // Pieces are not trimmed and the result has a fixed size, so "a, b" gives ["a", "
                // b"] and adding to it throws.
                list = Arrays.asList(strings);
            }
        }
        else {
            list = new ArrayList<>();
        }
        return list;
    }

    /*
        获取Long
     */
    public long getLong(String key) {
        long n = 0l;
        Object value = map.get(key);
        if(value instanceof Number) {
            n = ((Number) value).longValue();
        } else if(value instanceof String) {
            try {
                // A decimal string such as "12.5" fails to parse and leaves n at 0.
                n = Long.valueOf(((String) value).trim());
            } catch (Exception e) {
            }
        }
        return n;
    }

    /*
        获取日期
     */
    public String getDate(String key){
        long ts = getLong(key);
        // A zero timestamp, including an absent key or an unparsable string, is treated as no
        // date.
        if(ts == 0l){
            return null;
        }
        Date date = new Date(ts);
        // The value is read as epoch milliseconds and formatted in the default time zone, so
        // 86400000 gives "1970-01-02" under UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }
}
