/*
 * Keeps the client's current rule and function lists and registers functions with the process-wide
 * Aviator evaluator. Construction subscribes to the repository's change callbacks, sets evaluator
 * options, registers built-in, configured and imported functions, then loads rules. Each list sits
 * in an atomic reference, so a callback swaps in a whole new list while lookups read whichever one
 * is current. Before any list loads, the Optional and tag lookups return empty results and the
 * plain getters return null.
 */
package com.pelrirex.rule.client.core;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.AviatorEvaluatorInstance;
import com.googlecode.aviator.FunctionMissing;
import com.googlecode.aviator.Options;
import com.pelrirex.rule.client.config.ConfigHelper;
import com.pelrirex.rule.client.constant.FunctionType;
import com.pelrirex.rule.client.core.interfaces.FunctionChangeListener;
import com.pelrirex.rule.client.core.interfaces.RuleChangeListener;
import com.pelrirex.rule.client.core.interfaces.RuleConfig;
import com.pelrirex.rule.client.core.interfaces.RuleConfigRepository;
import com.pelrirex.rule.client.function.EnvKeyExistFunction;
import com.pelrirex.rule.client.function.HttpInvokeFunction;
import com.pelrirex.rule.client.model.FunctionConfigWrapper;
import com.pelrirex.rule.client.model.FunctionWithParamWrapper;
import com.pelrirex.rule.client.model.RuleConfigDto;
import com.pelrirex.rule.client.model.RuleConfigWrapper;
import com.pelrirex.rule.client.util.AviatorUtil;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRuleConfig implements RuleConfig, RuleChangeListener, FunctionChangeListener {

  private RuleConfigRepository m_ruleConfigRepository;

  private AtomicReference<List<RuleConfigDto>> m_rules;
  private AtomicReference<List<FunctionWithParamWrapper>> m_funs;

  private static final Logger logger = LoggerFactory.getLogger(DefaultRuleConfig.class);
  /**
   * Fetched through RuleInjector before init runs, because loadFunction installs it as the
   * evaluator's handler for calls to functions that are not defined.
   */
  private FunctionMissing functionMissing;

  @Inject
  public DefaultRuleConfig(RuleConfigRepository repository) {
    m_ruleConfigRepository = repository;
    m_rules = new AtomicReference<>();
    m_funs = new AtomicReference<>();
    functionMissing = RuleInjector.getInstance(FunctionMissing.class);
    init();
  }

  /**
   * Options are set before functions are defined so they are in effect when function expressions
   * are parsed. Listeners are attached first, so lists that fail to load arrive at a later refresh.
   */
  private void init() {
    // All steps share this one try, so a failure in loadFunction, such as an unknown function type
    // id, also skips loadRule.
    try {
      // 注册规则变化触发
      m_ruleConfigRepository.addChangeListener(this);
      // 注册函数变化触发
      m_ruleConfigRepository.addFunctionChangeListener(this);
      configOptions();
      loadFunction();
      loadRule();
    } catch (Throwable e) {
      // A failed load is logged, not thrown, so construction still completes, possibly with null
      // lists until the next refresh.
      logger.error("Init local rule config failed! reason : {}", e);
    }
  }

  /**
   * 加载、初始化规则配置信息
   */
  private void loadRule() {
    List<RuleConfigDto> rules = m_ruleConfigRepository.getRuleConfig();
    // An empty list leaves the earlier value, null at construction, in place; a null list from the
    // repository throws here and is logged by init.
    if (rules.size() != 0) {
      m_rules.set(rules);
    } else {
      logger.warn("Can not find any rule! Please check whether the config is correct!");
    }
  }

  /**
   * 加载、初始化函数配置信息
   */
  private void loadFunction() {
    // These register on the static AviatorEvaluator instance, so they apply to every expression
    // compiled through it in the process.
    AviatorEvaluator.addFunction(new EnvKeyExistFunction());
    AviatorEvaluator.addFunction(new HttpInvokeFunction());
    AviatorEvaluator.getInstance().setFunctionMissing(functionMissing);
    List<FunctionWithParamWrapper> functions = m_ruleConfigRepository.getRuleFunction();
    if (!functions.isEmpty()) {
      m_funs.set(functions);
    }

    // 初始化Aviator函数，Groovy函数不在此注册
    functions.stream()
        .filter(item -> !FunctionType
            .fromValue(item.getFunction().getFunctionType()).equals(FunctionType.GROOVY_CUSTOM_FUNCTION)) // 排除Groovy函数
        .forEach(fun -> AviatorEvaluator.defineFunction(fun.getFunction().getFunctionName(), AviatorUtil.parseRule(AviatorUtil.getAviatorFunction(fun))));

    logger.info("{}", ConfigHelper.getClientConnectTimeout());

    //  导包功能：读取配置文件中未集成的函数
    List<String> functionClasses = ConfigHelper.getImportFunctionConfig();
    if (!functionClasses.isEmpty()) {
      logger.info("found import functions config :{}", functionClasses);
    }

    // addStaticFunctions exposes a class's static methods under its simple name, so a class named
    // MathExt is called as MathExt.method(...); each listed class is tried on its own and failures
    // are only logged.
    functionClasses.stream().forEach(name -> {
      try {
        Class funClass = Class.forName(name);
        AviatorEvaluator.getInstance().addStaticFunctions(funClass.getSimpleName(), funClass);
      } catch (ClassNotFoundException e) {
        logger.warn("Class not found", e);
      } catch (IllegalAccessException e) {
        logger.warn("IllegalAccess  error", e);
      } catch (NoSuchMethodException e) {
        logger.warn("Method not found!", e);
      }
    });
  }



  /**
   * Swaps in whatever list the wrapper holds, even an empty one; a null wrapper is ignored.
   */
  @Override
  public void onRuleChanged(RuleConfigWrapper wrapper) {
    if (wrapper != null) {
      m_rules.set(wrapper.getRules());
    }
  }

  /**
   * Only the cached list changes here; the Aviator registrations made in loadFunction stay as they
   * were.
   */
  @Override
  public void onRuleChanged(FunctionConfigWrapper wrapper) {
    if (wrapper != null) {
      m_funs.set(wrapper.getFunctions());
    }
  }

  @Override
  public List<RuleConfigDto> getRules() {
    return m_rules.get();
  }

  @Override
  public Optional<RuleConfigDto> getRuleByCode(String code) {
    // Reading the reference once keeps the search on one list even if a callback swaps it
    // meanwhile; with duplicate codes any matching rule may be returned.
    List<RuleConfigDto> ruleConfigDtos = m_rules.get();
    if (ruleConfigDtos != null) {
      return ruleConfigDtos
          .stream()
          .filter(item -> item.getRuleCode().equals(code))
          .findAny();
    }
    return Optional.empty();
  }

  @Override
  public List<RuleConfigDto> getRuleByTag(String tagCode) {
    List<RuleConfigDto> ruleConfigDtos = m_rules.get();
    // Comparing from tagCode means rules with a null tag just fail to match; the result is a new
    // list, empty when nothing is loaded.
    if (ruleConfigDtos != null) {
      return ruleConfigDtos
          .stream()
          .filter(item -> tagCode.equals(item.getTagCode()))
          .collect(Collectors.toList());
    }
    return Lists.newArrayList();
  }

  @Override
  public List<FunctionWithParamWrapper> getFunctions() {
    return m_funs.get();
  }

  @Override
  public Optional<FunctionWithParamWrapper> getFunctionByName(String functionName) {
    List<FunctionWithParamWrapper> functionWithParamWrappers = m_funs.get();
    if (functionWithParamWrappers != null) {
      return functionWithParamWrappers.stream()
          .filter(item -> item.getFunction().getFunctionName().equals(functionName))
          .findAny();
    }
    return Optional.empty();
  }


  private void configOptions() {
    // With this option Aviator parses literals such as 0.1 as BigDecimal, so 0.1 + 0.2 equals
    // exactly 0.3.
    AviatorEvaluatorInstance instance = AviatorEvaluator.getInstance();
    instance.setOption(Options.ALWAYS_PARSE_FLOATING_POINT_NUMBER_INTO_DECIMAL, true);
  }
}
