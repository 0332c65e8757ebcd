/*
 * Runtime-retained method marker. PermissionGen.invoke finds it by reflection when a request with
 * the matching requestCode is not fully granted.
 */
package com.xxx.sdk.core.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注activity中有权限被拒绝后要调用的方法(无参数)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFail {
    int requestCode();
}
