/*
 * Wraps Java reflection so callers can invoke methods, read and write public fields, create
 * instances and proxies, and look up enum constants, often by class name through a given
 * ClassLoader. callMethod does the method matching, and the other call helpers and both getEnum
 * versions go through it. Reflection failures are rethrown as RuntimeException, except in
 * getEnum(ClassLoader, ...), which catches them and reports a missing constant instead.
 */
package com.gardenix.lib.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Reflect {

    /**
     * return whether the given value is assignable to the given type.auto boxed value VS primitive type
     */
    private static boolean isAssignableValue(Class<?> type, Object value) {
        // Besides real instances, only exact primitive and wrapper pairs pass: an Integer for an
        // int parameter matches, but a Long for an int parameter does not, since no widening is
        // done.
        boolean ret = true;
        if (!type.isInstance(value)) {
            final Class<?> valueCls = value.getClass();
            if ((type == byte.class && valueCls == Byte.class) ||
                    (type == short.class && valueCls == Short.class) ||
                    (type == int.class && valueCls == Integer.class) ||
                    (type == long.class && valueCls == Long.class) ||
                    (type == boolean.class && valueCls == Boolean.class) ||
                    (type == float.class && valueCls == Float.class) ||
                    (type == double.class && valueCls == Double.class) ||
                    (type == char.class && valueCls == Character.class) ||
                    (type == Byte.class && valueCls == byte.class) ||
                    (type == Short.class && valueCls == short.class) ||
                    (type == Integer.class && valueCls == int.class) ||
                    (type == Long.class && valueCls == long.class) ||
                    (type == Boolean.class && valueCls == boolean.class) ||
                    (type == Float.class && valueCls == float.class) ||
                    (type == Double.class && valueCls == double.class)) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * This looks up public methods by name, inherited ones included, and calls the first whose
     * parameter count matches and whose non-null arguments fit. With cls null the class comes from
     * o, and with o null the method is invoked as static. If invoke throws, the exception is kept
     * and the next candidate is tried. Only after all fail is the last exception rethrown, or a
     * fail message when none matched. Among several matching overloads, which one runs depends on
     * getMethods order.
     */
    public static Object callMethod(Class<?> cls, Object o, String methodName,
            Object... args) {
        Exception _ex = null;
        if (cls == null && o != null)
            cls = o.getClass();
        if (cls != null) {

            Method[] ms = cls.getMethods();
            if (ms != null)
                for (int j = 0; j < ms.length; j++) {

                    Method method = ms[j];
                    if (method.getName().equals(methodName)) {

                        Class<?>[] params = method.getParameterTypes();
                        // Null varargs counts as zero arguments, so it matches only methods
                        // without parameters.
                        int argc = args == null ? 0 : args.length;
                        int paramc = params == null ? 0 : params.length;
                        boolean argErr = argc != paramc;
                        if (!argErr) {
                            for (int i = 0; i < argc; i++) {
                                // 因为java中参数为基本类型时，不能为null
                                // 当值为null时，忽略类型判断
                                if (args[i] != null && !isAssignableValue(params[i], args[i])) {
                                    argErr = true;
                                    break;
                                }
                            }
                        }
                        if (argErr)
                            continue;

                        try {
                            return method.invoke(o, args);
                        } catch (Exception e) {
                            _ex = e;
                            _ex.printStackTrace();
                        }
                    }
                }
        }
        if (_ex != null)
            throw new RuntimeException(_ex);
        throw new RuntimeException("call method " + methodName + " fail!");
    }

    /**
     * The class is loaded by name and a static method is called on it; a missing class becomes a
     * RuntimeException.
     */
    public static Object callMethod(ClassLoader cl, String className, String methodName, Object... args) {
        try {
            Class<?> cls = cl.loadClass(className);
            return callMethod(cls, null, methodName, args);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object callMethod(Object o, String methodName, Object... args) {
        return callMethod(null, o, methodName, args);
    }

    /**
     * The proxy implements only the named interface, and every call on it goes to handler.
     */
    public static Object createProxy(ClassLoader cl, String proxyClassName, InvocationHandler handler) {
        try {
            final Class<?> proxyClass = cl.loadClass(proxyClassName);
            return Proxy.newProxyInstance(cl, new Class[]{proxyClass}, handler);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each constant's name() result is compared, called reflectively; an unknown name or a
     * non-enum class throws.
     */
    public static Object getEnum(Class<?> clazz, String name) {
        Object[] cs = clazz.getEnumConstants();
        if (cs != null) {
            for (Object o : cs) {
                if (((String) callMethod(o, "name")).equals(name))
                    return o;
            }
        }
        throw new RuntimeException("no this enum constant:" + name);
    }

    public static Object getEnum(ClassLoader cl, String className, String name) {
        try {
            Class<?> clazz = cl.loadClass(className);
            Object[] cs = clazz.getEnumConstants();
            if (cs != null) {
                for (Object o : cs) {
                    if (((String) callMethod(o, "name")).equals(name))
                        return o;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new RuntimeException("no this enum constant:" + name);
    }

    public static Object getValue(Class<?> cls, String fieldName) {
        try {
            // getField finds only public fields, inherited ones included, and a null target reads
            // a static field.
            return cls.getField(fieldName).get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object getValue(Object o, String fieldName) {
        try {
            return o.getClass().getField(fieldName).get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object newInstance(ClassLoader cl, String className) {
        try {
            Class<?> cls = cl.loadClass(className);
            // This needs an accessible no-argument constructor.
            return cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object newInstance(ClassLoader cl, String className, Object[] args, Class<?>... paramTypes) {
        try {
            Class<?> cls = cl.loadClass(className);
            // paramTypes must match a public constructor exactly, and args are passed in the same
            // order.
            return cls.getConstructor(paramTypes).newInstance(args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setValue(Class<?> clazz, String fieldName, Object value) {
        try {
            Field field = clazz.getField(fieldName);
            field.setAccessible(true);
            // A null target sets a static field; a value of the wrong type throws inside the try
            // and is rethrown wrapped.
            field.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setValue(Object o, String fieldName, Object value) {
        try {
            Class<?> clazz = o.getClass();
            Field field = clazz.getField(fieldName);
            field.setAccessible(true);
            // The field is looked up on o's runtime class, so a public field declared in a
            // subclass is found too.
            field.set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
