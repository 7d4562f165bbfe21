// Stand-in for the Airship (Urban Airship) SDK, whose push service can't be had: the device's push
// channel. The service would give it its id; here the id stays null until setId gives one.
package com.urbanairship.channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirshipChannel {
    private final List<AirshipChannelListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String id;

    public String getId() {
        return id;
    }

    /** What registration with the push service does: the first id creates the channel, a later one updates it. */
    public void setId(String channelId) {
        boolean created = id == null;
        id = channelId;
        for (AirshipChannelListener listener : listeners) {
            if (created) listener.onChannelCreated(channelId);
            else listener.onChannelUpdated(channelId);
        }
    }

    public void addChannelListener(AirshipChannelListener listener) {
        listeners.add(listener);
    }
}
