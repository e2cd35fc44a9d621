package com.me.apm.common.api.utils;

import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.core.common.api.IAPMErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The failure of a REST call: its HTTP status, error code and message. Thrown out of a resource
 * method, it is answered with that status and a JSON body
 * {"message": ..., "error": {"code": ..., "message": ...}}.
 */
public class APMAPIException extends WebApplicationException {

    private final Response.Status httpStatus;
    private final String errorCode;
    private final String errorMsg;

    /** The message is the code's i18n key resolved to its text; the code's details go with it. */
    public APMAPIException(Response.Status status, IAPMErrorCode error) {
        this(status, error.getErrorCode(), FormatUtil.getString(error.getI18nErrorMessage()), error.getAdditionalInfo(), 0);
    }

    /** An internal failure (HTTP 500) with the given code and message. */
    public APMAPIException(String errorCode, String errorMsg) {
        this(Response.Status.INTERNAL_SERVER_ERROR, errorCode, errorMsg);
    }

    public APMAPIException(Response.Status status, String errorCode, String errorMsg) {
        this(status, errorCode, errorMsg, (Object[]) null);
    }

    /** The message is an i18n key (or text) whose {0}, {1}... are filled from args. */
    public APMAPIException(Response.Status status, String errorCode, String errorMsg, Object[] args) {
        this(status, errorCode, resolve(errorMsg, args), null, 0);
    }

    /** The same with one value for {0}. */
    public APMAPIException(Response.Status status, String errorCode, String errorMsg, String arg) {
        this(status, errorCode, errorMsg, new Object[] {arg});
    }

    private APMAPIException(Response.Status status, String errorCode, String errorMsg, Map<String, Object> info, int unused) {
        super(errorMsg, Response.status(status).type(MediaType.APPLICATION_JSON).entity(body(errorCode, errorMsg, info)).build());
        this.httpStatus = status;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    private static String resolve(String msg, Object[] args) {
        if (msg == null || args == null) {
            return msg;
        }
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return FormatUtil.getString(msg, values);
    }

    private static APMAPIResponseDTO body(String errorCode, String errorMsg, Map<String, Object> info) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", errorCode);
        error.put("message", errorMsg);
        if (info != null && !info.isEmpty()) {
            error.put("info", new LinkedHashMap<>(info));
        }
        APMAPIResponseDTO dto = new APMAPIResponseDTO();
        dto.setMessage(errorMsg);
        dto.setError(error);
        return dto;
    }

    public Response.Status getHttpStatus() {
        return httpStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
