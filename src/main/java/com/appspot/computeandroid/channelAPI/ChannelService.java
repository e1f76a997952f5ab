/*
 * Callback contract for channel events: open, close, errors and incoming message data.
 */
package com.appspot.computeandroid.channelAPI;

public interface ChannelService {

    public void onOpen();

    public void onClose();

    public void onError(Integer code, String description);

    public void onMessage(String data);

}
