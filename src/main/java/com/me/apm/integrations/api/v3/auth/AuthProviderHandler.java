package com.me.apm.integrations.api.v3.auth;

import com.me.apm.common.api.response.APMAPIResponseDTO;
import com.me.apm.common.api.utils.APMAPIException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** The sign-in of one integration provider: started by init, followed by poll. */
public interface AuthProviderHandler {

    /** The provider name that requests give in their "provider" field. */
    String getProviderName();

    APMAPIResponseDTO handleInit(Map<String, Object> body, HttpServletRequest request) throws APMAPIException;

    APMAPIResponseDTO handlePoll(Map<String, Object> body, HttpServletRequest request) throws APMAPIException;
}
