/*
 * Static helpers that create MapImpl maps and pass put, get, remove and key iteration through to a
 * Map. Overloads that take a Variant unwrap it with getValue() first, and get and next wrap each
 * result in a new VariantGeneric. To walk the keys, call getKeyIterator, then alternate hasNext
 * and next.
 */
package com.ixnodor.transform.runtime.cache;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.Variant;
import com.ixnodor.transform.runtime.VariantGeneric;

import java.util.Iterator;

public class MapFunctions {

	public static Map createMap() {
		return new MapImpl();
	}

	public static Map createMap(Object... keyValues) throws TransformException {
		// Keys and values must come in pairs, so an odd count is rejected before MapImpl sees it;
		// for example, three arguments give 3 % 2 = 1 and throw SRT117.
		if (keyValues.length % 2 != 0) {
			// Vargs must be in pairs for key and values.
			throw TransformException.createFormatted("SRT117");
		}
		return new MapImpl(keyValues);
	}

	public static void put(Map map, Object key, Object value) {
		map.put(key, value);
	}

	public static void put(Map map, Variant key, Variant value) {
		map.put(key.getValue(), value.getValue());
	}

	public static Variant get(Map map, Variant key) {
		// A key with no mapping still returns a VariantGeneric, holding whatever the map returned.
		Object value = map.get(key.getValue());
		return new VariantGeneric(value);
	}

	public static Variant get(Map map, Object key) {
		Object value = map.get(key);
		return new VariantGeneric(value);
	}

	public static Iterator getKeyIterator(Map map) {
		return map.getIterator();
	}

	public static boolean hasNext(Iterator iterator) {
		return iterator.hasNext();
	}

	public static Variant next(Iterator iterator) {
		Object value = iterator.next();
		return new VariantGeneric(value);
	}

	public static boolean remove(Map map, Variant key) {
		return map.remove(key.getValue());
	}

	public static boolean remove(Map map, Object key) {
		return map.remove(key);
	}
	
}
