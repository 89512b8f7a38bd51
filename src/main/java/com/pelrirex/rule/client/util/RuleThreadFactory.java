package com.pelrirex.rule.client.util;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ThreadFactory;

/**
 * @Description 线程工厂
 */
public class RuleThreadFactory {

    /**
     * Threads are named namePrefix-0, namePrefix-1, ... and are daemons as asked.
     */
    public static ThreadFactory create(String namePrefix, boolean daemon) {
        return new ThreadFactoryBuilder()
                .setNameFormat(namePrefix + "-%d")
                .setDaemon(daemon)
                .build();
    }
}
