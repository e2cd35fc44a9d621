package com.me.apm.common.api.response;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The body of a REST answer: its data, the meta (paging, totals) and a message; an error answer
 * carries the error instead of data.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class APMAPIResponseDTO {

    private Object data;
    private Object meta;
    private String message;
    private Object error;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getMeta() {
        return meta;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }
}
