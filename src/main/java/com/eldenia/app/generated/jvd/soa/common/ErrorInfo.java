package com.eldenia.app.generated.jvd.soa.common;

/**
 * Error part of a service response: a code and its message.
 */
public class ErrorInfo {
    private Integer code;
    private String message;
    public Integer getCode() { return code; }
    public void setCode(Integer value) { this.code = value; }
    public String getMessage() { return message; }
    public void setMessage(String value) { this.message = value; }
}
