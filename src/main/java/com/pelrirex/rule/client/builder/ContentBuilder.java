/*
 * Mutable text buffer passed through every builder in a single render; begin, content and end all
 * just append and return this for chaining.
 */
package com.pelrirex.rule.client.builder;

/**
 * 内容构造器
 */
public class ContentBuilder {

    private StringBuilder m_builder = new StringBuilder();

    public ContentBuilder begin(String beginExp) {
        m_builder.append(beginExp);
        return this;
    }

    public ContentBuilder content(String content) {
        m_builder.append(content);
        return this;
    }

    public ContentBuilder end(String endExp) {
        m_builder.append(endExp);
        return this;
    }

    @Override
    public String toString() {
        return m_builder.toString();
    }


}
