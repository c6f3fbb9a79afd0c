/*
 * Reflection helpers that resolve a DAO's entity class from its generic superclass and read or
 * write a field by name at any visibility. Reflection's checked exceptions are turned into
 * unchecked ones. HibernateEntityDao relies on the first helper for its entityClass, and the tests
 * use the second to read generated ids.
 */
package com.raldefen.synframe.common.orm;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型与反射工具类
 */
public final class GenericsUtils {

    private GenericsUtils() {
    }

    /**
     * 取得类所继承的泛型父类的第一个类型参数，如DeptDao extends TreeDataDao&lt;Dept&gt;得到Dept
     *
     * @param clazz 子类，也可以是其代理子类
     */
    public static Class getSuperClassGenericType(Class clazz) {
        // Walks upward so that a proxy subclass, whose direct superclass is the plain DeptDao,
        // still reaches TreeDataDao<Dept>. A type-variable argument is not a Class, so the search
        // goes on past it.
        for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class) arg;
                }
            }
        }
        // Reached when no level declares a concrete class argument, for example when
        // HibernateEntityDao itself is instantiated.
        throw new IllegalArgumentException(clazz.getName() + "未声明泛型父类的类型参数");
    }

    /**
     * 直接读取对象的属性值，无视private/protected修饰符
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        try {
            return getDeclaredField(obj, fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw convertReflectionExceptionToUnchecked(e);
        }
    }

    /**
     * 直接设置对象的属性值，无视private/protected修饰符
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        try {
            getDeclaredField(obj, fieldName).set(obj, value);
        } catch (IllegalAccessException e) {
            throw convertReflectionExceptionToUnchecked(e);
        }
    }

    /**
     * 将反射时的checked exception转换为unchecked exception
     */
    public static RuntimeException convertReflectionExceptionToUnchecked(Exception e) {
        // The invoked method's own exception becomes the cause instead of the reflection wrapper.
        if (e instanceof InvocationTargetException) {
            return new RuntimeException(((InvocationTargetException) e).getTargetException());
        }
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException("反射异常", e);
    }

    /**
     * 在对象的类及其父类中查找属性
     */
    private static Field getDeclaredField(Object obj, String fieldName) {
        // Searches the runtime class and then each superclass, so a private field declared in a
        // parent is found; Object's level is not searched.
        for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            }
        }
        throw new IllegalArgumentException(obj.getClass().getName() + "不存在属性" + fieldName);
    }
}
