/*
 * Pairs each channel with a numeric id (1 or 2) and a fully qualified channel class name held as a
 * plain string, not a class reference.
 */
package com.xxx.sdk.constants;

public enum ChannelType {
    GOOGLE(1, "com.xxx.sdk.service.channel.GoogleChannel"),
    FACEBOOK(2, "com.xxx.sdk.service.channel.FacebookChannel");

    private int channelId;
    private String channelClassName;

    private ChannelType(int channelId, String className) {
        this.channelId = channelId;
        this.channelClassName = className;
    }

    public String getChannelClassName() {
        return channelClassName;
    }

    public int getChannelId() {
        return channelId;
    }
}
