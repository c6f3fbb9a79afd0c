/*
 * Converts spreadsheet text to typed property values and property values back to cell text. Going
 * out, getCellValue renders an object as text (a Date as yyyy-MM-dd HH:mm:ss, null as empty) and
 * then applies an optional per-field rule: "split" keeps one part of the text, "inter" swaps a
 * code for a label. Coming in, getFieldResult tries the simple types in getDataTypeValue first.
 * For any other type except Date, getObjectTypeValue builds an instance and fills only its @Id
 * member.
 */
package com.raldefen.synframe.common.util.excel;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.persistence.Id;

import org.apache.commons.lang.StringUtils;

/**
 * 将excel中的字符串值根据对象属性转为指定类型(基本数据类型(除byte、short)、String、日期类型(yyyy-MM-dd HH:mm:ss格式))
 * 或实体类对象(将值存于添加了@Id注解的属性中或添加了@Id注解的get方法对应的set方法中。如果使用了其他注解，可以
 * 复制本类，然后修改Id.class为对应的注解及相应的import)
 * 
 */
public final class DataHandle {
	/**
	 * Keys of a field's rule map. A "split" value is "delimiter,index"; an "inter" value is a
	 * comma list of "code:label" pairs.
	 */
	private static final String SPLIT = "split";
	private static final String INTER = "inter";
	/**
	 * Keys read by getCollection; a map holding both yields the List.
	 */
	private static final String LIST = "java.util.List";
	private static final String SET = "java.util.Set";

	private DataHandle() {
	}

	protected static String getCellValue(Object object,String fieldName, Map<String, Map<String, String>> maps) {
		return DataHandle.getCellValue(fieldName, DataHandle.getCellValue(object), maps);
	}

	/**
	 * 拿到对象数据转换为String
	 * @param object 数据对象
	 * @return 字段值
	 */
	protected static String getCellValue(Object object) {
		if(object instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(object);
		} else {
			// 转为字符串
			return object == null?"":object.toString();
		}
	}

	/**
	 * 根据字段转换值
	 * @param fieldName 字段名
	 * @param fieldValue 字段值
	 * @param maps 为字段添加转换用的Map，可以通过Map获取split和inter两个参数的值，
	 *	如'{字段名:{split:'xxx,0'}}'指字段名为key的列字段值用xxx劈开，取第0部分；
	 *	如'{字段名:{inter:0:男,1:女}}'指字段名为key的列字段值为0时改为男，1时改为女
	 * @return 转换后的值
	 */
	protected static String getCellValue(String fieldName, String fieldValue, Map<String, Map<String, String>> maps) {
		if (maps == null) {
			return fieldValue;
		}
		Map<String, String> map = maps.get(fieldName);
		if (map == null) {
			return fieldValue;
		}
		try{
			// Rules are tried in the map's iteration order. A split rule whose delimiter is absent
			// falls through to the next rule, but an inter rule ends the method whether or not it
			// matches.
			for (String key : map.keySet()) {
				String[] array = map.get(key).split(",");
				if (SPLIT.equals(key)) {
					if(array.length<2) {
						return fieldValue;
					}
					if(StringUtils.contains(fieldValue, array[0])) {
						int index = Integer.parseInt(array[1]);
						// String.split treats the delimiter as a regular expression. Example: rule
						// "-,1" on "A-B" splits into [A, B] and keeps "B".
						String[] split = fieldValue.split(array[0]);
						if(split.length >= index) {
							fieldValue = split[index];
						}
						return fieldValue;
					}
				}else if(INTER.equals(key)) {
					for(String str : array) {
						// Example: rule "0:男,1:女" on "1" matches the second pair and returns "女";
						// a pair without a colon stops the search and returns the text unchanged.
						String[] interArray = str.split(":");
						if(interArray.length<2) {
							return fieldValue;
						}
						if(fieldValue.equals(interArray[0])) {
							fieldValue = interArray[1];
							return fieldValue;
						}
					}
					return fieldValue;
				}
			}
		}catch(Exception e) {
			// A non-numeric index after the comma ends up here, and the text is returned as it
			// stood when the exception was thrown.
			e.printStackTrace();
		}
		return fieldValue;
	}

	/**
	 * 返回字段值对象
	 * @param val 字段值
	 * @param field 字段(用其获取类型getType)
	 * @return 字段值对象
	 */
	protected static Object getFieldResult(String val,Field field) {
		Object object = null;
		// A null field or a blank value (null, empty or whitespace only) gives null without any
		// conversion; a parse failure such as "abc" for an int is printed and also gives null.
		if(field!=null && !StringUtils.isBlank(val)) {
			try {
				//做出数据类型筛查及封装，其满足以下类型：基本数据类型(除byte、short)、String类型、java.util.Date类型(yyyy-MM-dd HH:mm:ss格式)，其余按照对象处理
				object = DataHandle.getDataTypeValue(field.getType(), val);
				// A null result sends the value on to the entity path in getObjectTypeValue. A date
				// that does not parse stays null.
				if(object == null && field.getType() != Date.class) {
					object = DataHandle.getObjectTypeValue(field, val);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
			return object;
		}
		return null;
	}

	/**
	 * 返回基础数据类型，目前支持以下类型：基本数据类型(除byte和short类型)、String类型、Date类型(日期类型需要使用yyyy-MM-dd HH:mm:ss格式)
	 * @param type 类型类
	 * @param strValue 字段值
	 * @return 指定类型字段值
	 */
	private static Object getDataTypeValue(Class<?> type,String strValue) {
		String typeName = type.getCanonicalName();
		// Wrappers are matched by class and primitives by canonical name, e.g. "int". Byte and
		// short match nothing and return null.
		if(type == Integer.class || "int".equals(typeName)) {
			return Integer.parseInt(strValue);
		}else if(type == Long.class || "long".equals(typeName)) {
			return Long.parseLong(strValue);
		}else if(type == Double.class || "double".equals(typeName)) {
			return Double.valueOf(strValue);
		}else if(type == Float.class || "float".equals(typeName)) {
			return Float.valueOf(strValue);
		}else if(type == Character.class || "char".equals(typeName)) {
			return strValue.charAt(0);
		}else if(type == String.class) {
			return strValue;
		}else if(type == Boolean.class || "boolean".equals(typeName)) {
			return Boolean.parseBoolean(strValue);
		}else if(type == Date.class) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strValue);
			}catch(ParseException e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
	}

	/**
	 *  为类型字段赋值，目前只进行实体类的字段值处理，将值赋给包含@Id注解的属性或包含@Id注解的get方法对应的set方法。
	 *  如果使用了其他注解，可以复制本类，然后修改Id.class为对应的注解及相应的import
	 * @param val 字段值
	 * @param field 字段(用其获取其set和get方法)
	 * @return 赋值后的类型对象fieldType
	 */
	private static Object getObjectTypeValue(Field field,String val) {
		Object object = null;
		boolean found = false;
		Class<? extends Annotation> id = Id.class;
		// entity.newInstance needs an accessible no-argument constructor; if it fails, the catch
		// leaves object null.
		try {
			// 得到字段的类
			Class<?> entity = field.getType();
			// 创建这个类的实例
			object = entity.newInstance();

			Field[] fields = entity.getDeclaredFields();
			Method[] methods = entity.getDeclaredMethods();
				//目前只针对@Id字段的赋值
				for (Field f : fields) {
					if(f.isAnnotationPresent(id)) {
						f.setAccessible(true);
						// The first @Id field wins, and its text goes back through getFieldResult,
						// so an @Id typed as another entity recurses. Example: an @Id Long id
						// given "5" is set to 5L.
						f.set(object, getFieldResult(val,f));
						found = true;
						break;
					}
				}

			//如果属性中没有,查询get方法
			if(!found) {
				for (Method method : methods) {
					if(method.isAnnotationPresent(id)) {
						String getMethodName = method.getName();
						// The setter name replaces the getter's first three letters, e.g. getId
						// becomes setId. It must be public and take the getter's return type.
						String setMethodName = "set"+getMethodName.substring(3);
						Method setMethod = entity.getMethod(setMethodName, method.getReturnType());
						setMethod.invoke(object, getDataTypeValue(method.getReturnType(),val));
						return object;
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 返回集合类型
	 * @param map 传入集合类型字段名以及集合对象的Map集合，目前只支持java.util.List和java.util.Set集合的获取
	 * @return java.util.Collection集合对象
	 */
	public static Collection<?> getCollection(Map<String, Object> map) {
		if(map == null) {
			return null;
		}
		if(map.containsKey(LIST)) {
			return (Collection<?>) map.get(LIST);
		}else if(map.containsKey(SET)) {
			return (Collection<?>) map.get(SET);
		}else {
			return null;
		}
	}
}
