/*
 * Converts Java objects to and from JSON text with the codehaus Jackson ObjectMapper. Every method
 * gets its mapper from getMapperInstance, which either builds a fresh mapper or lazily creates and
 * reuses one shared static mapper. Both kinds ignore unknown JSON properties when reading and
 * allow writing beans that have no properties. Any failure is printed and rethrown as a
 * RuntimeException with a fixed message and no cause attached, so callers never handle checked
 * exceptions.
 */
package com.raldefen.synframe.common.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.type.JavaType;

public final class JacksonJsonUtil {
    /**
     * The shared mapper, created on the first call with createNew false and then returned
     * unchanged by every later such call; it is only assigned inside the synchronized
     * getMapperInstance.
     */
    private static ObjectMapper mapper;

    private JacksonJsonUtil() {
    }

    /**
     * The class-level lock stops two threads that call at once with createNew false from each
     * creating a shared mapper. With createNew true each caller gets a separate mapper, so
     * configuring it does not affect anyone else.
     */
    public synchronized static ObjectMapper getMapperInstance(boolean createNew) {
        if (createNew) {
            ObjectMapper om = new ObjectMapper();
            om.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
            om.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
            return om;
        } else if (null == mapper) {
            mapper = new ObjectMapper();
            mapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
            mapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
            return mapper;
        } else {
            return mapper;
        }
    }

    /**
     * 把java对象转换成为json格式的字符串
     * @param obj 需要转换成json格式的java对象
     * @return json字符串
     */
    public static String beanToJson(Object obj) {
        String json = null;
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            json = objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将java对象转换成json字符串时发生异常");
        }
        return json;
    }

    /**
     * 把java对象转换成为json格式的字符串
     * @param obj 需要转换成json格式的java对象
     * @return json字符串
     */
    public static String beanToJson(Object obj, SimpleDateFormat simpleDateFormat) {
        String json = null;
        try {
            // A mapper of its own, so the format does not stay on the shared mapper for later calls.
            ObjectMapper objectMapper = getMapperInstance(true);
            objectMapper.setDateFormat(simpleDateFormat);
            json = objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将java对象转换成json字符串时发生异常");
        }
        return json;
    }

    /**
     * createNew is a Boolean, so null fails when it is unboxed for getMapperInstance; that happens
     * inside the try, so it surfaces as the generic RuntimeException.
     */
    public static String beanToJson(Object obj, Boolean createNew) {
        String json = null;
        try {
            ObjectMapper objectMapper = getMapperInstance(createNew);
            json = objectMapper.writeValueAsString(obj);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将java对象转换成json字符串时发生异常");
        }
        return json;
    }

    /**
     * 把json格式字符串转换成为指定的java对象
     * @param json 需要转换的json格式字符串
     * @param cls 转换成为的目标java对象
     * @return java对象
     */
    public static Object jsonToBean(String json, Class<?> cls) {
        Object vo = null;
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            vo = objectMapper.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将json字符串转换成java对象时发生异常");
        }
        return vo;
    }

    /**
     * The same as jsonToBean(json, cls), except that the caller picks a fresh or a shared mapper;
     * a null createNew ends in the generic RuntimeException.
     */
    public static Object jsonToBean(String json, Class<?> cls, Boolean createNew) {
        Object vo = null;
        try {
            ObjectMapper objectMapper = getMapperInstance(createNew);
            vo = objectMapper.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将json字符串转换成java对象时发生异常");
        }
        return vo;
    }

    /**
     * 将json字符串转化成List集合
     * @param json json字符串
     * @param cls 调用本方法的例子：
     *            <p/>
     *            <p/>
     *            <pre>
     *            List&lt;Student&gt; stuList = jsonToList(strJson, Student.class);
     *            for (Student student : stuList) {
     *                System.out.println(student.getUsername() + &quot;, &quot; + student.getPassword());
     *            }
     *            </pre>
     * @param createNew 是否新建ObjectMapper实例
     *
     * @return 返回List集合。该集合内部存放的是java对象
     */
    public static List jsonToList(String json, Class<?> cls, Boolean createNew) {
        List listDatas = null;
        try {
            ObjectMapper objectMapper = getMapperInstance(createNew);
            // Building the type as ArrayList of cls makes Jackson create each element as cls
            // rather than as a generic map.
            JavaType javaType = objectMapper.getTypeFactory().constructParametricType(ArrayList.class, cls);
            listDatas = objectMapper.readValue(json, javaType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将json字符串转换成List对象时发生异常");
        }
        return listDatas;
    }

    public static Set jsonToSet(String json, Class<?> cls, Boolean createNew) {
        Set setDatas = null;
        try {
            ObjectMapper objectMapper = getMapperInstance(createNew);
            // Elements are built as cls and then added to a HashSet, so entries that are equal by
            // cls's equals and hashCode collapse into one.
            JavaType javaType = objectMapper.getTypeFactory().constructParametricType(HashSet.class, cls);
            setDatas = objectMapper.readValue(json, javaType);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将json字符串转换成List对象时发生异常");
        }
        return setDatas;
    }

    /**
     * 把json格式字符串转换成为指定的Map对象
     * @param json 需要转换的json格式字符串
     * @return Map<String,String>
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> jsonToMap(String json) {
        try {
            ObjectMapper objectMapper = getMapperInstance(false);
            // Reading into a raw HashMap keeps whatever value types Jackson picks, such as
            // numbers, lists or nested maps. The Map<String, String> return type is unchecked, so
            // a non-string value only fails when a caller reads it as a String.
            return objectMapper.readValue(json, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将json字符串转换成List对象时发生异常");
        }
    }

    /**
     * 把List对象转换成为json格式字符串
     * @param list 需要转换成json字符串的List对象
     * @return json字符串
     */
    public static String listToJson(List list, Boolean createNew) {
        // Writes the whole list, including any nested objects, with the mapper that createNew
        // selects.
        try {
            ObjectMapper objectMapper = getMapperInstance(createNew);
            return objectMapper.writeValueAsString(list);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("将List对象转换成json字符串时发生异常");
        }
    }

}
