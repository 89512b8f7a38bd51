/*
 * Builds one Guice injector at construction from a private module that binds each client interface
 * to its implementation, then hands out instances from it. Every binding is a singleton scoped to
 * that injector. All objects fetched from one DefaultInjector therefore share the same repository,
 * manager and config services, while a second DefaultInjector builds its own set.
 */
package com.pelrirex.rule.client.core.impl;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Singleton;
import com.googlecode.aviator.FunctionMissing;
import com.pelrirex.rule.client.api.BPMRuleService;
import com.pelrirex.rule.client.api.FunctionService;
import com.pelrirex.rule.client.api.RuleService;
import com.pelrirex.rule.client.config.AppPropertyReader;
import com.pelrirex.rule.client.config.PropertyReader;
import com.pelrirex.rule.client.core.DefaultRuleConfig;
import com.pelrirex.rule.client.core.DefaultRuleManager;
import com.pelrirex.rule.client.core.interfaces.FunctionConfigService;
import com.pelrirex.rule.client.core.interfaces.Injector;
import com.pelrirex.rule.client.core.interfaces.RuleConfig;
import com.pelrirex.rule.client.core.interfaces.RuleConfigManager;
import com.pelrirex.rule.client.core.interfaces.RuleConfigRepository;
import com.pelrirex.rule.client.core.interfaces.RuleConfigService;
import com.pelrirex.rule.client.exception.FunctionMissionHandler;
import com.pelrirex.rule.client.exception.RuleConfigExcepiton;

public class DefaultInjector implements Injector {
    private com.google.inject.Injector m_injector;

    public DefaultInjector() {
        try {
            // Any failure while building the module, a binding error included, surfaces as
            // RuleConfigExcepiton, so construction either yields a working injector or throws.
            m_injector = Guice.createInjector(new RuleModule());
        } catch (Throwable ex) {
            throw new RuleConfigExcepiton("Unable to initialize Guice Injector!", ex);
        }
    }

    @Override
    public <T> T getInstance(Class<T> clazz) {
        try {
            // Guice errors for unbound or unbuildable types are rethrown wrapped with the class
            // name, so callers deal with one exception type.
            return m_injector.getInstance(clazz);
        } catch (Exception e) {
            throw new RuleConfigExcepiton(String.format("Unable to load instance for %s!", clazz.getName()), e);
        }
    }

    private static class RuleModule extends AbstractModule {
        @Override
        protected void configure() {
            bind(RuleService.class).to(RuleServiceImpl.class).in(Singleton.class);
            bind(FunctionService.class).to(FunctionServiceImpl.class).in(Singleton.class);
            bind(PropertyReader.class).to(AppPropertyReader.class).in(Singleton.class);
            bind(RuleConfigManager.class).to(DefaultRuleManager.class).in(Singleton.class);
            // Code that injects the repository interface gets the remote implementation.
            bind(RuleConfigRepository.class).to(RemoteRuleRepositoryImpl.class).in(Singleton.class);
            bind(FunctionMissing.class).to(FunctionMissionHandler.class).in(Singleton.class);
            bind(RuleConfig.class).to(DefaultRuleConfig.class).in(Singleton.class);
            bind(FunctionConfigService.class).to(FunctionConfigServiceImpl.class).in(Singleton.class);
            bind(RuleConfigService.class).to(RuleConfigServiceImpl.class).in(Singleton.class);
            bind(BPMRuleService.class).to(BPMRuleServiceImpl.class).in(Singleton.class);
        }
    }


}
