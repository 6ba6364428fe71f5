/*
 * Reflection helpers that collect a class's instance fields up its superclass chain and read a
 * named field by forcing access. getFieldValue scans getFields' result in order and takes the
 * first name match, so a subclass field hides a same-named superclass field.
 */
package io.gitee.loulan_yxq.owner.core.tool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具类
 */
public class ReflectTool {

    /**
     * 类及其父类声明的非静态字段，本类的字段在前
     */
    public static Field[] getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // The walk stops when getSuperclass returns null, after Object for a class, or after the
        // first step for an interface or primitive.
        for (Class<?> c = clazz; ObjectTool.isNotNull(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields are left out, so constants never appear among the returned fields.
                if (!Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * 读取字段值（包括私有字段），没有该字段时返回null
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        // obj must not be null, since obj.getClass() would throw NullPointerException.
        for (Field field : getFields(obj.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    field.setAccessible(true);
                    return field.get(obj);
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked, so callers handle no checked exception.
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
