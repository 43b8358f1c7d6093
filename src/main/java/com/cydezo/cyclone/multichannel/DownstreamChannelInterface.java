/*
 * Declares what a coordinator needs from each per-device child channel: setup with its parent and
 * config, events pushed down from the parent, and teardown, on top of the PushProcessor contract.
 */
package com.cydezo.cyclone.multichannel;

import com.cydezo.cyclone.eventChannelManager.XmlParser;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushProcessor;

public interface DownstreamChannelInterface extends PushProcessor
{
    void parentPush(Event event);

    void channelInitialize(MultichannelCoordinator parent,
            String deviceHandle, String deviceGroup,
            XmlParser parser, String configName);

    void channelFinalize();
}
