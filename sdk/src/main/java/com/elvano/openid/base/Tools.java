/*
 * Reflection helpers that let OpenIdSDK reach optional modules without linking to them at compile
 * time. classLoading turns a class name into the object returned by that class's static
 * no-argument getInstance. Each invoke method then picks an overload of the named method by its
 * argument shape and calls it on that object. Missing classes or methods, and exceptions thrown by
 * the target, come back as null.
 */
package com.elvano.openid.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Tools {

    public static OpenIdBaseSDK classLoading(String className) {
        OpenIdBaseSDK module = null;
        if (TextUtils.isEmpty(className)) {
            return module;
        }
        Class<?> clz;
        try {
            clz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return module;
        }
        Method method;
        try {
            method = clz.getMethod("getInstance");
        } catch (NoSuchMethodException e) {
            return module;
        }
        try {
            // The Class object is passed as the receiver. For a static getInstance the receiver is
            // ignored, so this yields the singleton.
            module = (OpenIdBaseSDK) method.invoke(clz);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        }
        return module;
    }

    public static Object invokeOaid(Object clz, Context context, String funcName, OnOpenIdCallback listener) {
        if (clz == null) {
            return null;
        }
        Method method;
        try {
            // A non-null listener selects the (Context, OnOpenIdCallback) overload; otherwise the
            // (Context) method is used. For example, initOAID passes null, so MSANewSdk's
            // initMSA(Context) is the method looked up.
            if (listener != null) {
                method = clz.getClass().getMethod(funcName, Context.class, OnOpenIdCallback.class);
            } else {
                method = clz.getClass().getMethod(funcName, Context.class);
            }
            if (method == null) {
                return null;
            }
            if (listener != null) {
                return method.invoke(clz, context, listener);
            }
            return method.invoke(clz, context);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        }
        return null;
    }

    public static Object invokeShumeiId(Object clz, Context context, String gameId, String funcName) {
        if (clz == null) {
            return null;
        }
        Method method;
        try {
            // The context decides the shape. With a context, the (Context, String) method is
            // called with gameId. Without one, a no-argument method is called and gameId is
            // dropped.
            if (context != null) {
                method = clz.getClass().getMethod(funcName, Context.class, String.class);
            } else {
                method = clz.getClass().getMethod(funcName);
            }
            if (method == null) {
                return null;
            }
            if (context != null) {
                return method.invoke(clz, context, gameId);
            }
            return method.invoke(clz);
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        }
        return null;
    }

    public static Object invokeElvanoId(Object clz, Context context, boolean isForeign, boolean withIsForeign, String funcName) {
        if (clz == null) {
            return null;
        }
        Method method;
        try {
            if (withIsForeign) {
                // The lookup uses Boolean.class, not boolean.class, so the target must declare the
                // boxed type, as ElvanoSDK.initYZID does. invoke autoboxes isForeign.
                method = clz.getClass().getMethod(funcName, Context.class, Boolean.class);
            } else {
                method = clz.getClass().getMethod(funcName, Context.class);
            }
            if (method == null) {
                return null;
            }
            if (withIsForeign) {
                return method.invoke(clz, context, isForeign);
            }
            return method.invoke(clz, context);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean hasRequestMethod() {
        try {
            // The nested class is named with $, the binary name that Class.forName expects.
            Class<?> clazz = Class.forName("com.ishumei.smantifraud.SmAntiFraud$SmOption");
            if (clazz == null) {
                return false;
            }
            Method method = clazz.getMethod("setOrganization", String.class);
            // Reaching this return means both lookups succeeded, since a missing method throws
            // NoSuchMethodException instead.
            return method != null;
        } catch (ClassNotFoundException e) {
            Log.d("", "hasRequestMethod,没找到 SmAntiFraud.SmOption 这个类");
        } catch (NoSuchMethodException e) {
            Log.d("", "hasRequestMethod,没找到 SmAntiFraud.SmOption.setOrganization这个方法");
        }
        // If either lookup fails, execution ends here and initShumeiId gets false.
        return false;
    }
}
