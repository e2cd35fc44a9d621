package com.me.apm.core.common.api;

import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.ws.rs.Consumes;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

/**
 * Reads the JSON bodies of v3 REST requests into the controllers' request objects (Jackson;
 * an empty body gives null). Responses are written by APMJSonViewWriter alone.
 */
@Provider
@Consumes(MediaType.APPLICATION_JSON)
public class APMJSonReader extends JacksonJsonProvider {

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return false;
    }
}
