package com.pelrirex.rule.client.util;

import com.google.common.collect.Maps;
import lombok.SneakyThrows;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;

/**
 * @Description Bean处理工具类
 */
public class BeanUtils {

    /**
     * Maps each readable property of the bean, found by its getter, to its value; getClass is left
     * out.
     */
    @SneakyThrows
    public static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = Maps.newHashMap();
        if (bean == null) {
            return map;
        }
        for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors()) {
            if (property.getReadMethod() != null) {
                map.put(property.getName(), property.getReadMethod().invoke(bean));
            }
        }
        return map;
    }
}
