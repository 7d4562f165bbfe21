// Stand-in for comScore Analytics 5.x (not served at that version; 6.x has another API and native code):
// a publisher's settings, kept as given.
package com.comscore;

import java.util.HashMap;
import java.util.Map;

public class PublisherConfiguration {
    private final String publisherId;
    private final Map<String, String> persistentLabels = new HashMap<>();

    private PublisherConfiguration(String publisherId, Map<String, String> labels) {
        this.publisherId = publisherId;
        if (labels != null) persistentLabels.putAll(labels);
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPersistentLabel(String name, String value) {
        persistentLabels.put(name, value);
    }

    public static class Builder {
        private String publisherId;
        private Map<String, String> labels;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        /**
         * The secret is dropped in this stub, unlike comScore, whose configuration keeps it.
         */
        public Builder publisherSecret(String publisherSecret) {
            return this;
        }

        public Builder applicationName(String applicationName) {
            return this;
        }

        public Builder persistentLabels(Map<String, String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder vce(boolean enabled) {
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId, labels);
        }
    }
}
