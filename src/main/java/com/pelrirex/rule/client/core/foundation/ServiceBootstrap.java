package com.pelrirex.rule.client.core.foundation;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds implementations registered under META-INF/services.
 */
public class ServiceBootstrap {

    /**
     * The first implementation that ServiceLoader finds; throws when there is none.
     */
    public static <S> S loadFirst(Class<S> clazz) {
        Iterator<S> iterator = ServiceLoader.load(clazz).iterator();
        if (!iterator.hasNext()) {
            throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s", clazz.getName()));
        }
        return iterator.next();
    }
}
