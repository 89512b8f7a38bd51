/*
 * Holds a status code and a decoded body; HttpUtil uses code -1 with a null body when a call
 * returns neither 200 nor 304.
 */
package com.pelrirex.rule.client.util.http;

public class CommonResponse<T> {
    private final int m_code;
    private final T m_body;
    private String m_message;

    public CommonResponse(int code, String message, T body){
        this.m_code = code;
        this.m_body = body;
        this.m_message = message;
    }

    public int getStatusCode(){
        return m_code;
    }

    public T getBody(){
        return m_body;
    }
}
