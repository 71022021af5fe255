/*
 * Calls a method by name on an object through reflection. It looks the method up among the
 * declared methods of the object's class, then each superclass in turn, so private and inherited
 * methods can be reached.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.handygridview.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectUtil {

    public static Object invokeMethod(Object object, String methodName, Object[] args, Class[] parameterTypes) {
        Object result = null;
        // A null target or an empty name returns null without any lookup.
        if (object == null || TextUtils.isEmpty(methodName)) {
            return result;
        }
        Method method = null;
        Class clazz = object.getClass();
        // Walk up the class hierarchy until the method is found
        while (clazz != Object.class) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                break;
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        if (method != null) {
            // Lifts access checks so that private or protected methods can be invoked.
            method.setAccessible(true);
            try {
                // Null is returned for void methods and when the invocation throws.
                result = method.invoke(object, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
