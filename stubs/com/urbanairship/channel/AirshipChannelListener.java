// Stand-in for the Airship (Urban Airship) SDK: told when the channel gets or changes its id.
package com.urbanairship.channel;

public interface AirshipChannelListener {
    void onChannelCreated(String channelId);

    void onChannelUpdated(String channelId);
}
