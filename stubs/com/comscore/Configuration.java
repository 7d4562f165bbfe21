// Stand-in for comScore Analytics 5.x: the publisher configurations added, found again by publisher id.
package com.comscore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration {
    private final Map<String, PublisherConfiguration> clients = new LinkedHashMap<>();

    public synchronized void addClient(PublisherConfiguration client) {
        clients.put(client.getPublisherId(), client);
    }

    public synchronized PublisherConfiguration getPublisherConfiguration(String publisherId) {
        return clients.get(publisherId);
    }
}
