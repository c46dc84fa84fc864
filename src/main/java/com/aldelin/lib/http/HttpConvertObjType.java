/*
 * Describes how a response string is turned into an object: a target class plus one of four
 * conversion modes, plain or list, each with a date-aware variant. parseConvertObject dispatches
 * on the mode to the matching JsonUtils method. The mode starts as OBJECT and setType ignores
 * values outside 1 to 4, so the stored mode always stays in that range.
 */
package com.aldelin.lib.http;

import android.text.TextUtils;

import com.aldelin.lib.util.JsonUtils;

/**
 * 请求可以不用设置这个值 仅限于一般内部请求使用的类型
 *
 */

public class HttpConvertObjType {

    private int mConvertType = OBJECT;
    private Class<?> mConvertClass;

    /**
     * 普通的方式转换
     */
    public static final int OBJECT = 1;

    /**
     * 普通的方式--兼容带时间的value
     */
    public static final int OBJECT_DATE_FORMAT = 2;

    /**
     * 集合的方式转换
     */
    public static final int OBJECT_LIST = 3;

    /**
     * 集合的方式转换--兼容带时间的value
     */
    public static final int OBJECT_LIST_DATE_FORMAT = 4;

    /**
     * 设置随后解析的class的类型 以及设置转换的方式
     *
     * @param convertClass 要转换的类
     * @param type         选择以上的int值 如果非有效值 保持普通的方式转换
     */
    public <T> HttpConvertObjType(int type, Class<T> convertClass) {
        mConvertClass = convertClass;
        // An invalid type such as 0 or 5 is ignored by setType, leaving the field initializer's
        // OBJECT in place.
        setType(type);
    }

    /**
     * 设置随后解析的class的类型 为普通的方式转换类型
     *
     * @param convertClass 要转换的类
     */
    public <T> HttpConvertObjType(Class<T> convertClass) {
        mConvertClass = convertClass;
    }

    public Class<?> getConvertClass() {
        return mConvertClass;
    }

    public void setType(int type) {
        // The range test works because the four constants are the consecutive values 1 to 4.
        if (type >= OBJECT && type <= OBJECT_LIST_DATE_FORMAT)
            mConvertType = type;
    }

    public int getType() {
        return mConvertType;
    }

    /**
     * 转换一个字符串
     */
    public Object parseConvertObject(String strRet) {
        Object convertedObject = null;
        // Null or empty input returns null without calling any converter.
        if (TextUtils.isEmpty(strRet)) {
            return convertedObject;
        }

        switch (getType()) {
            case HttpConvertObjType.OBJECT:// 普通的json转换
                convertedObject = JsonUtils.jsonToObject(strRet,
                        getConvertClass());
                break;
            case HttpConvertObjType.OBJECT_DATE_FORMAT:
                convertedObject = JsonUtils.jsonToObjectDateFormat(strRet,
                        getConvertClass());
                break;
            case HttpConvertObjType.OBJECT_LIST:
                convertedObject = JsonUtils.jsonToObjList(strRet,
                        getConvertClass());
                break;
            case HttpConvertObjType.OBJECT_LIST_DATE_FORMAT:
                convertedObject = JsonUtils.jsonToObjListDateFormat(strRet,
                        getConvertClass());
                break;
            // setType keeps the mode within the four cases, so this branch only repeats the plain
            // conversion.
            default:
                convertedObject = JsonUtils.jsonToObject(strRet,
                        getConvertClass());
                break;
        }
        return convertedObject;
    }

}
