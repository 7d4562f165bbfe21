/*
 * Builds one shared ObjectMapper and one parser thread on first use. Both getters are synchronized
 * on the class, so callers arriving at the same time get the same instance. The mapper ignores
 * unknown JSON properties and reads Content through the ContentAnnotation mix-in. It also wraps
 * the deserializer of each Transformable bean, so an InvalidEntityException from transform() comes
 * out of readValue as a JsonMappingException, which is an IOException. Callers then handle a bad
 * entity the same way as unreadable JSON.
 */
package com.alravik.android.content;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.impl.ContentAnnotation;
import com.alravik.android.exceptions.InvalidEntityException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The JSON mapper of the content layer and the thread that parses responses. Every content type is
 * read through ContentAnnotation (its "type" picks the class), and every Transformable is
 * transformed as soon as it has been read, nested ones included.
 */
public class Parser {
    /**
     * Built once in getObjectMapper and then shared by every reader in the content layer,
     * including the disk cache and the feed loaders.
     */
    private static ObjectMapper objectMapper;
    /**
     * Created on first request. It has a single thread, so queued tasks such as disk-cache reads
     * run one at a time in the order they were submitted.
     */
    private static ExecutorService parserExecutor;

    public static synchronized ObjectMapper getObjectMapper() {
        if (objectMapper == null) {
            SimpleModule module = new SimpleModule();
            module.setDeserializerModifier(new BeanDeserializerModifier() {
                @Override
                public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc,
                                                              JsonDeserializer<?> deserializer) {
                    // Jackson asks the modifier about each bean type it builds a deserializer for.
                    // Only types assignable to Transformable get the wrapper; all others keep
                    // Jackson's own deserializer.
                    return Transformable.class.isAssignableFrom(beanDesc.getBeanClass())
                            ? new TransformingDeserializer(deserializer) : deserializer;
                }
            });
            // With FAIL_ON_UNKNOWN_PROPERTIES off, fields the feeds add later are skipped instead
            // of failing the read.
            objectMapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .addMixIn(Content.class, ContentAnnotation.class)
                    .registerModule(module);
        }
        return objectMapper;
    }

    public static synchronized ExecutorService getParserExecutor() {
        if (parserExecutor == null) {
            // The thread is a daemon, so a pending parse doesn't keep the process alive.
            parserExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "content-parser");
                thread.setDaemon(true);
                return thread;
            });
        }
        return parserExecutor;
    }

    private static class TransformingDeserializer extends DelegatingDeserializer {
        TransformingDeserializer(JsonDeserializer<?> delegatee) {
            super(delegatee);
        }

        /**
         * Jackson calls this when it resolves or contextualizes the delegate. Returning a new
         * wrapper around the new delegate keeps transform() in place through that step.
         */
        @Override
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> newDelegatee) {
            return new TransformingDeserializer(newDelegatee);
        }

        @Override
        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // The delegate reads the whole bean first. Nested Transformable fields have their own
            // wrappers, so they finish transforming before their parent's transform() runs.
            Object value = super.deserialize(p, ctxt);
            if (value instanceof Transformable) {
                try {
                    ((Transformable) value).transform();
                } catch (InvalidEntityException e) {
                    // Passing the parser turns an invalid entity into a mapping error tied to the
                    // parser. For example, a Navigation left with no supported modules makes the
                    // whole readValue fail.
                    throw JsonMappingException.from(p, e.getMessage(), e);
                }
            }
            return value;
        }
    }
}
