package com.raldefen.synframe.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识实体的属性为用户数据权限范围属性<br>
 * 例如用户所在组织机构属性org,其中的id属性则为用户数据权限范围属性<br>
 * 该注解应用于权限数据过滤的情况
 *
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface UserData {
}
