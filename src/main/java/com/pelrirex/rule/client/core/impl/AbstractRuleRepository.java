/*
 * Base for rule repositories. It keeps two listener lists, one for rule changes and one for
 * function changes, and a subclass supplies the sync step itself. A subclass calls trySync to run
 * sync without passing failures on, then calls the matching fireRepositoryChange overload to push
 * a new wrapper to the registered listeners. Both lists are copy-on-write, so firing iterates a
 * snapshot and listeners may register or unregister while a notification is running.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.common.collect.Lists;
import com.pelrirex.rule.client.core.interfaces.FunctionChangeListener;
import com.pelrirex.rule.client.core.interfaces.RuleChangeListener;
import com.pelrirex.rule.client.core.interfaces.RuleConfigRepository;
import com.pelrirex.rule.client.model.FunctionConfigWrapper;
import com.pelrirex.rule.client.model.RuleConfigWrapper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract  class AbstractRuleRepository implements RuleConfigRepository {
    private static final Logger logger = LoggerFactory.getLogger(AbstractRuleRepository.class);
    private List<RuleChangeListener> m_listeners = Lists.newCopyOnWriteArrayList();
    private List<FunctionChangeListener> m_funListeners = Lists.newCopyOnWriteArrayList();

    /**
     * Sync with no throw and just log error.
     */
    protected boolean trySync() {
        try {

            this.sync();
            return true;
        } catch (Throwable ex) {
            // Throwable, not only Exception, is caught, so even an Error from sync ends as a false
            // return; callers learn of failure only through the boolean.
            logger.error("sync rule config failed！", ex);
            return false;
        }
    }

    @Override
    public void addChangeListener(RuleChangeListener listener) {
        // The contains check keeps a listener added twice from being notified twice; sameness is
        // decided by the listener's equals.
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    @Override
    public void addFunctionChangeListener(FunctionChangeListener listener) {
        if (!m_funListeners.contains(listener)) {
            m_funListeners.add(listener);
        }
    }

    protected abstract void sync();


    @Override
    public void removeChangeListener(RuleChangeListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public void removeFunctionChangeListener(FunctionChangeListener listener) {
        m_funListeners.remove(listener);
    }

    protected void fireRepositoryChange(RuleConfigWrapper wrapper) {
        for (RuleChangeListener listener : m_listeners) {
            // Each listener runs in its own try: a failure is logged and the loop goes on, so one
            // failing listener does not stop the rest from seeing the change.
            try {
                listener.onRuleChanged(wrapper);
            } catch (Throwable e) {
                logger.error("Failed to invoke listener {}", listener.getClass(), e);
            }
        }
    }

    protected void fireRepositoryChange(FunctionConfigWrapper wrapper) {
        for (FunctionChangeListener listener : m_funListeners) {
            try {
                listener.onRuleChanged(wrapper);
            } catch (Throwable e) {
                logger.error("Failed to invoke listener {}", listener.getClass(), e);
            }
        }
    }

}
