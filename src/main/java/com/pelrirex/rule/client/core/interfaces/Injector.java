package com.pelrirex.rule.client.core.interfaces;

/**
 *依赖注入器
 */
public interface Injector {

    /**
     * 获取对象实例
     *
     * @param clazz
     * @return 实例属性
     */
    <T> T getInstance(Class<T> clazz);
}
