/*
 * Marks a method, kept at runtime for reflection, with the name of the WebSocket event it should
 * receive.
 */
package com.quanedex.framework.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * description: 标注接收指定WebSocket事件的方法
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface WebSocketReceive {

    String value();
}
