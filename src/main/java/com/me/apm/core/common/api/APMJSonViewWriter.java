/*
 * A JAX-RS writer provider. isWriteable decides which JSON entities it handles. writeTo serializes
 * them with one static ObjectMapper, configured once in the static block before any use, and picks
 * a view from the current request.
 */
package com.me.apm.core.common.api;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes the JSON answers of the REST resources with Jackson. A resource that set the request
 * attribute "viewClass" to the name of an APMJSonViews constant gets the fields of that view.
 */
@Provider
@Produces(MediaType.APPLICATION_JSON)
public class APMJSonViewWriter implements MessageBodyWriter<Object> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // the container closes the entity stream
        MAPPER.getFactory().disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
    }

    @Context
    private HttpServletRequest request;

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Strings, byte arrays, streams, readers and StreamingOutput are declined, so this writer
        // never re-encodes raw bodies as JSON text.
        return MediaType.APPLICATION_JSON_TYPE.isCompatible(mediaType) && !CharSequence.class.isAssignableFrom(type)
                && !byte[].class.equals(type) && !InputStream.class.isAssignableFrom(type) && !Reader.class.isAssignableFrom(type)
                && !StreamingOutput.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(Object t, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // The value -1 tells the container the length is unknown in advance.
        return -1;
    }

    @Override
    public void writeTo(Object entity, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
            MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException {
        ObjectWriter writer = MAPPER.writer();
        // Without a request or the attribute, the default writer serializes every property.
        Object view = request != null ? request.getAttribute("viewClass") : null;
        if (view != null) {
            // The attribute's text is looked up by name among the APMJSonViews values, and writing
            // then keeps only the fields of that view class.
            writer = MAPPER.writerWithView(APMJSonViews.valueOf(view.toString()).getViewClass());
        }
        // Leaves the entity stream open because AUTO_CLOSE_TARGET is disabled.
        writer.writeValue(entityStream, entity);
    }
}
