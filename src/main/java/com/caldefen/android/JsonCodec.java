package com.caldefen.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes objects whose fields carry {@link JsonKey} to JSON by reflection.
 */
public final class JsonCodec {

	/** The JSON name of a field; private fields are read too. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface JsonKey {
		String value();
	}

	private JsonCodec() {
	}

	/**
	 * Returns one JSON object holding every non-static {@link JsonKey} field of {@code source} (its
	 * superclasses included) under the annotation's name. Strings, numbers and booleans are written
	 * as they are, null as JSON null, arrays and collections as JSON arrays, maps as objects, and a
	 * value whose class has JsonKey fields as a nested object; any other value as its string form.
	 * A list of such objects is sent by putting each {@code toJson(item)} into a JSONArray.
	 */
	public static JSONObject toJson(Object source) throws JSONException {
		final JSONObject json = new JSONObject();
		for (Class<?> type = source.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				final JsonKey key = field.getAnnotation(JsonKey.class);
				if (key == null || Modifier.isStatic(field.getModifiers()) || json.has(key.value())) {
					continue;
				}
				field.setAccessible(true);
				try {
					json.put(key.value(), toValue(field.get(source)));
				} catch (IllegalAccessException e) {
					throw new JSONException(e.toString());
				}
			}
		}
		return json;
	}

	// Turns one field value into what JSONObject/JSONArray hold.
	static Object toValue(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		if (value instanceof Character || value instanceof Enum) {
			return value.toString();
		}
		if (value.getClass().isArray()) {
			final JSONArray array = new JSONArray();
			for (int i = 0, n = Array.getLength(value); i < n; i++) {
				array.put(toValue(Array.get(value, i)));
			}
			return array;
		}
		if (value instanceof Collection) {
			final JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toValue(item));
			}
			return array;
		}
		if (value instanceof Map) {
			final JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
			}
			return object;
		}
		return hasKeys(value.getClass()) ? toJson(value) : value.toString();
	}

	private static boolean hasKeys(Class<?> type) {
		for (; type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.isAnnotationPresent(JsonKey.class)) {
					return true;
				}
			}
		}
		return false;
	}
}
