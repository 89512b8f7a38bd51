/*
 * Empty marker interface with no methods, so it declares nothing to implement.
 */
package com.pelrirex.rule.client.core.interfaces;

public interface GroovyFunction {
}
