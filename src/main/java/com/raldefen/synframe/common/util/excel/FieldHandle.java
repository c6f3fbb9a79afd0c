/*
 * Reflection helpers turn objects into name-to-value maps for export and fill objects from string
 * maps on import. Only fields declared directly on the object's class are read or set, not
 * inherited ones. The reading methods catch exceptions and return whatever map they have built so
 * far, while setFieldValue lets them propagate. getFieldValues, the method ExcelUtil's writers
 * use, also files List and Set fields under fixed keys and follows two-part dotted keys into
 * nested objects.
 */
package com.raldefen.synframe.common.util.excel;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象字段操作工具类
 */
public final class FieldHandle {
    private static final Logger LOGGER = LoggerFactory.getLogger(FieldHandle.class);

    private FieldHandle() {

    }

    /**
     * Every key must name a declared field, or NoSuchFieldException is thrown to the caller. Each
     * string is converted for its field by DataHandle.getFieldResult. A null obj is returned
     * unchanged, and otherwise the same object is returned after filling.
     */
    protected static Object setFieldValue(Object obj, Map<String, String> map) throws Exception {
        if (obj != null) {
            Class<?> cls = obj.getClass();
            for (String str : map.keySet()) {
                Field field = cls.getDeclaredField(str);
                field.setAccessible(true);
                Object valueObj = DataHandle.getFieldResult(map.get(str), field);
                field.set(obj, valueObj);
            }
            return obj;
        }
        return obj;
    }

    protected static Map<String, Object> getFieldValue(Object obj) {
        return getFieldValue(obj, null);
    }

    /**
     * A null map copies every declared field, and otherwise only fields whose names are keys. A
     * null obj gives an empty map.
     */
    protected static Map<String, Object> getFieldValue(Object obj, Map<String, String> map) {
        Map<String, Object> valueMap = new HashMap<>();
        try {
            if (obj == null) {
                return valueMap;
            }
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (map == null) {
                    valueMap.put(field.getName(), field.get(obj));
                } else if (map.containsKey(field.getName())) {
                    valueMap.put(field.getName(), field.get(obj));
                }
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueMap;
    }

    /**
     * Only String, the listed wrappers, BigInteger, Date and primitives count. Any other type,
     * such as BigDecimal, falls through to the nested-key scan in getFieldValues.
     */
    private static boolean isBaseDataType(Class clazz) throws Exception {
        return
                (
                        clazz.equals(String.class) ||
                                clazz.equals(Integer.class) ||
                                clazz.equals(Byte.class) ||
                                clazz.equals(Long.class) ||
                                clazz.equals(Double.class) ||
                                clazz.equals(Float.class) ||
                                clazz.equals(Character.class) ||
                                clazz.equals(Short.class) ||
                                clazz.equals(BigInteger.class) ||
                                clazz.equals(Boolean.class) ||
                                clazz.equals(Date.class) ||
                                clazz.isPrimitive()
                );
    }

    /**
     * The checks run in order: List or Set type, then a direct key match, then skipping base
     * types, and last the nested scan. For example, a String name in the map, a List tags and an
     * object testEntity with key "testEntity.id" give the keys "name", "java.util.List" and
     * "testEntity.id".
     */
    protected static Map<String, Object> getFieldValues(Object obj, Map<String, String> map) {
        Map<String, Object> valueMap = new HashMap<>();
        try {
            if (obj == null) {
                return valueMap;
            }
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String key = field.getName();
                Type type = field.getType();
                // The declared type must be exactly List or Set, so a field declared as ArrayList
                // is not caught here. A second List field replaces the first under the shared key.
                if (type == List.class) {
                    key = "java.util.List";
                    valueMap.put(key, field.get(obj));
                } else if (type == Set.class) {
                    key = "java.util.Set";
                    valueMap.put(key, field.get(obj));
                } else if (map.containsKey(key)) {
                    valueMap.put(key, field.get(obj));
                } else if (isBaseDataType(field.getType())) {
                    continue;
                } else {
                    // Other object fields are read one level deep through keys of exactly two
                    // dot-separated parts. For example, "testEntity.id" stores testEntity's id
                    // under that full key. Keys with three or more parts, and keys of a null
                    // object field, are left out.
                    for (String fieldMark : map.keySet()) {
                        String[] fieldMarkSubStr = fieldMark.split("\\.");
                        if (fieldMarkSubStr.length == 2) {
                            String currObjFieldName = fieldMarkSubStr[0];
                            String subObjFieldName = fieldMarkSubStr[1];
                            if (key.equals(currObjFieldName) && field.get(obj) != null) {
                                Object fieldObj = field.get(obj);
                                // A missing sub-field throws here. The catch below then ends the
                                // loop, so fields after this one are left out of the map.
                                Field subObjField = fieldObj.getClass().getDeclaredField(subObjFieldName);
                                subObjField.setAccessible(true);
                                valueMap.put(fieldMark, subObjField.get(fieldObj));
                            }
                        }
                    }

                }
            }
            return valueMap;
        } catch (Exception e) {
            String msg = "Excel表格数据生成时，通过反射机制从数据对象中获取相应字段值时，出现异常，异常信息如：" + e.getMessage();
            LOGGER.error(msg);
            e.printStackTrace();
        }
        return valueMap;
    }

    /**
     * Keys missing from the source map are left out rather than set to null, while a key present
     * with a null value is kept as null. A null source gives an empty map.
     */
    public static Map<String, Object> getMapValues(Map<Object, Object> obj, Map<String, String> map) {
        Map<String, Object> valueMap = new HashMap<>();
        if (obj == null) {
            return valueMap;
        }
        for (String key : map.keySet()) {
            if (obj.containsKey(key)) {
                valueMap.put(key, obj.get(key));
            }
        }
        return valueMap;
    }

}
