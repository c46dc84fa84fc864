/*
 * Converts between Java objects and JSON text with Gson, and uses org.json for map and asset
 * conversions. The plain methods share one static Gson, while the DateFormat variants build a
 * fresh Gson with ImprovedDateTypeAdapter registered for Date on every call. Conversion failures
 * are caught and logged: single-object and Type-based conversions then return null, while
 * Class-based list conversions return whatever list they had built so far, possibly empty.
 */
package com.aldelin.lib.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.aldelin.lib.util.struct.StringHashMap;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON转化处理工具
 * 
 */
public class JsonUtils {
	private static final String TAG = "JsonUtils";
	/**
	 * Shared by objectToJson, jsonToObject and jsonToObjList; the DateFormat variants do not use
	 * it.
	 */
	private static Gson gson = new Gson();

	/**
	 * Private constructor keeps the class static-only.
	 */
	private JsonUtils() {
	}

	/**
	 * StringHashMap转化为Json字符串
	 * 
	 * @return 返回Json字符串
	 */
	public static String stringMapToJson(StringHashMap map) {
		JSONObject jsonobj = new JSONObject();
		try {
			// Each entry becomes a string property; if an exception stops the loop, the properties
			// already put are still serialized and returned.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				jsonobj.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs the full JSON at error level on every call.
		Log.e(TAG, "转换json值：" + jsonobj.toString());
		return jsonobj.toString();
	}

	/**
	 * 对象转json,不带时间的格式
	 * 
	 * @param object
	 * @return
	 */
	public static String objectToJson(Object object) {
		String json = null;
		try {
			if (gson != null) {
				json = gson.toJson(object);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return json;
	}

	/**
	 * 对象转json,带时间的格式
	 * 
	 * @param object
	 * @return
	 */
	public static String objectToJsonDateFormat(Object object) {
		String json = null;
		try {
			json = JsonUtils.getDateFormatGsonInstance().toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return json;
	}

	/**
	 * json转对象
	 * 
	 * @param json
	 * @param classofT
	 * @return
	 */
	public static <T> T jsonToObject(String json, Class<T> classofT) {
		T object = null;
		try {
			if (gson != null) {
				object = gson.fromJson(json, classofT);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return object;
	}

	/**
	 * json转对象
	 *
	 * @param json
	 * @param classofT
	 * @return
	 */
	public static <T> T jsonToObjectDateFormat(String json, Class<T> classofT) {
		T object = null;
		try {
			object = JsonUtils.getDateFormatGsonInstance().fromJson(json,
					classofT);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return object;
	}

	/**
	 * Creates a new builder and Gson on each call, so nothing is cached between conversions.
	 */
	public static Gson getDateFormatGsonInstance() {
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(Date.class, new ImprovedDateTypeAdapter());
		return gsonb.create();
	}

	/**
	 * json转对象列表
	 *
	 * @param json
	 * @param classofT
	 * @return
	 */
	public static <T> List<T> jsonToObjListDateFormat(String json,
			Type classofT) {
		List<T> object = null;
		try {
			// classofT is a full Type, such as one from a Gson TypeToken, so Gson builds the list
			// directly; a failure returns null, not an empty list.
			object = JsonUtils.getDateFormatGsonInstance().fromJson(json,
					classofT);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return object;
	}

	/**
	 * json转对象列表
	 *
	 * @param json
	 * @param classofT
	 * @return
	 */
	public static <T> List<T> jsonToObjListDateFormat(String json,
			Class<T> classofT) {
		List<T> object = new ArrayList<T>();
		try {
			// A root that is not an array makes getAsJsonArray throw, which is caught below, so
			// the result is an empty list.
			JsonArray array = new JsonParser().parse(json).getAsJsonArray();
			for (JsonElement elem : array) {
				// A new date-aware Gson is created for each element; an element that fails to
				// convert ends the loop, and the elements before it are kept.
				object.add(JsonUtils.getDateFormatGsonInstance().fromJson(elem,
						classofT));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return object;
	}

	/**
	 * json转对象列表
	 * 
	 * @param json
	 * @param classofT
	 * @return
	 */
	public static <T> List<T> jsonToObjList(String json, Class<T> classofT) {
		List<T> object = new ArrayList<T>();
		try {
			JsonArray array = new JsonParser().parse(json).getAsJsonArray();
			for (JsonElement elem : array) {
				// Each element is converted on its own against classofT, so List<T> erasure does
				// not matter; a failure keeps the elements converted before it.
				object.add(gson.fromJson(elem, classofT));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return object;
	}

	/**
	 * 从asset中获取Json对象
	 * 
	 * @param filename
	 * @return
	 */
	public static JSONObject getActionJsonObj(Context context, String filename) {
		// The asset is read outside the try; if the JSONObject constructor rejects the text, the
		// exception is caught and null is returned.
		String json = FileUtils.readAssetFile(context, filename);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return jsonObj;
	}
}
