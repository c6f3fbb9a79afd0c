package com.raldefen.synframe.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识某个实体属性为父标识属性<br>
 * 例如组织架构中:用户所在组织机构属性org,其中的id属性则为父标识属性
 * 
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ParentId {

}
