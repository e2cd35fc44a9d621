package com.me.apm.genai.error;

import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.common.api.utils.APMAPIException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Turns the errors of a GenAI vendor (an "error" in the vendor's or the PlatformAI SDK's answer)
 * and the failures of a call into an APMAPIException with a GenAIErrorCode.
 */
public final class GenAIErrorHandler {

    /** What was being done: a chat call, or a check of the configuration (model listing). */
    public enum OperationKind { CHAT, VALIDATION }

    private GenAIErrorHandler() {
    }

    /** Throws when the vendor's answer carries an error. */
    public static void throwIfVendorError(JSONObject response, OperationKind kind) throws APMAPIException {
        if (response != null && response.has("error")) {
            throw fromError(response, kind);
        }
    }

    /** Throws when the SDK's answer carries an error or has no data. */
    public static void throwIfSdkError(JSONObject response, OperationKind kind) throws APMAPIException {
        if (response == null) {
            throw failure(kind);
        }
        if (response.has("error") || !response.has("data")) {
            throw fromError(response, kind);
        }
    }

    public static APMAPIException fromException(Exception e, OperationKind kind) {
        if (e instanceof APMAPIException) {
            return (APMAPIException) e;
        }
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof SocketTimeoutException) {
                return new APMAPIException(Response.Status.GATEWAY_TIMEOUT, GenAIErrorCode.UPSTREAM_TIMEOUT);
            }
            if (cause instanceof ConnectException || cause instanceof UnknownHostException) {
                return new APMAPIException(Response.Status.BAD_GATEWAY, GenAIErrorCode.UPSTREAM_UNAVAILABLE);
            }
            cause = cause.getCause();
        }
        return failure(kind);
    }

    private static APMAPIException failure(OperationKind kind) {
        return kind == OperationKind.CHAT
                ? new APMAPIException(Response.Status.INTERNAL_SERVER_ERROR, GenAIErrorCode.CHAT_FAILURE)
                : new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.CONNECTION_FAILED);
    }

    /**
     * The error is an object or a text; its type, code, status and message (and the HTTP status
     * of the answer, "code" beside it) are matched against the vendors' error names.
     */
    private static APMAPIException fromError(JSONObject response, OperationKind kind) {
        Object error = response.opt("error");
        StringBuilder text = new StringBuilder();
        int httpStatus = response.optInt("code", 0);
        if (error instanceof JSONObject) {
            JSONObject err = (JSONObject) error;
            text.append(err.optString("type")).append(' ').append(err.optString("code")).append(' ')
                .append(err.optString("status")).append(' ').append(err.optString("message"));
            if (httpStatus == 0) {
                httpStatus = err.optInt("code", 0);
            }
        } else if (error != null) {
            text.append(error);
        }
        String t = text.toString().toLowerCase();
        AMLog.logGenAI("GenAIErrorHandler :: " + kind + " :: vendor error :: " + httpStatus + " " + t);
        if (httpStatus == 429 || t.contains("rate_limit") || t.contains("resource_exhausted")) {
            return new APMAPIException(Response.Status.TOO_MANY_REQUESTS, GenAIErrorCode.RATE_LIMITED);
        }
        if (t.contains("context_length") || t.contains("context length")) {
            return new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.CONTEXT_LENGTH_EXCEEDED);
        }
        if (t.contains("insufficient_quota") || t.contains("quota") || httpStatus == 402) {
            return new APMAPIException(Response.Status.PAYMENT_REQUIRED, GenAIErrorCode.INSUFFICIENT_QUOTA);
        }
        if (t.contains("organization")) {
            return new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_ORG_ID);
        }
        if (httpStatus == 401 || httpStatus == 403 || t.contains("invalid_api_key") || t.contains("authentication")
                || t.contains("permission") || t.contains("api key")) {
            return new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.INVALID_API_KEY);
        }
        if (httpStatus == 404 || t.contains("model_not_found") || t.contains("not_found")) {
            return new APMAPIException(Response.Status.BAD_REQUEST, GenAIErrorCode.MODEL_NOT_AVAILABLE);
        }
        if (httpStatus == 504 || httpStatus == 408) {
            return new APMAPIException(Response.Status.GATEWAY_TIMEOUT, GenAIErrorCode.UPSTREAM_TIMEOUT);
        }
        if (httpStatus >= 500) {
            return new APMAPIException(Response.Status.BAD_GATEWAY, GenAIErrorCode.UPSTREAM_UNAVAILABLE);
        }
        return failure(kind);
    }
}
