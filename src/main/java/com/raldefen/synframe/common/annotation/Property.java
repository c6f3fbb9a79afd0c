/*
 * Field-only annotation kept at runtime. It holds an alias that replaces the reflected field name.
 */
package com.raldefen.synframe.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性别名注解
 * <br>
 * 用以在未明确指定[提交排序字段]\[过滤字段]时
 * <br>
 * 通过反射获取实体属性名称时替换属性名称,<br>
 * 注解了就一定需要指定属性名称
 * <br>
 * 通过反射获取到实体属性名称后可以找到相应的注解,获取注解的值即为别名
 * 
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {

	/**
	 * Has no default, so every use must give a name.
	 */
	String name();
}
