/*
 * Lazily creates one process-wide Injector through ServiceBootstrap and uses it to supply
 * instances by type, turning any failure into a RuleConfigExcepiton.
 */
package com.pelrirex.rule.client.core;

import com.pelrirex.rule.client.core.foundation.ServiceBootstrap;
import com.pelrirex.rule.client.core.interfaces.Injector;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuleInjector {
  private static final Logger logger = LoggerFactory.getLogger(RuleInjector.class);
  private static volatile Injector m_injector;
  private static final Object lock = new Object();

  private static Injector getInjector() {
    if (m_injector == null) {
      synchronized (lock) {
        if (m_injector == null) {
          try {
            m_injector = ServiceBootstrap.loadFirst(Injector.class);
          } catch (Throwable e) {
            // m_injector stays null on failure, so the next call tries loading again; the thrown
            // exception carries only a message.
            throw new RuleConfigExcepiton("Unable to initalize rule injector!");
          }
        }
      }
    }

    return m_injector;
  }

  public static <T> T getInstance(Class<T> clazz) {
    try {
      // A failure to build the injector is rewrapped here too, so callers see a message naming the
      // requested type.
      return getInjector().getInstance(clazz);
    } catch (Throwable ex) {
      throw new RuleConfigExcepiton(String.format("Unable to load instance for type %s!", clazz.getName()));
    }
  }
}
