// Stand-in for Firebase Cloud Messaging (not served here): a received message with its optional notification
// part; a test builds one with the constructors.
package com.google.firebase.messaging;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.UUID;

public final class RemoteMessage {

    private final Notification notification;
    private final String messageId = UUID.randomUUID().toString();
    private final long sentTime = System.currentTimeMillis();

    /**
     * The data map is dropped and no getData() exists, unlike the FCM class; getFrom, getSenderId
     * and getMessageType always give null here.
     */
    public RemoteMessage(Map<String, String> data, @Nullable Notification notification) {
        this.notification = notification;
    }

    @Nullable public Notification getNotification() { return notification; }

    @Nullable public String getFrom() { return null; }

    public String getMessageId() { return messageId; }

    @Nullable public String getMessageType() { return null; }

    public long getSentTime() { return sentTime; }

    @Nullable public String getSenderId() { return null; }

    public int getTtl() { return 0; }

    public static class Notification {
        private final String title;
        private final String body;
        private final String channelId;
        private final Long eventTime = System.currentTimeMillis();

        public Notification(@Nullable String title, @Nullable String body, @Nullable String channelId) {
            this.title = title;
            this.body = body;
            this.channelId = channelId;
        }

        @Nullable public String getTitle() { return title; }

        @Nullable public String getBody() { return body; }

        @Nullable public String getChannelId() { return channelId; }

        @Nullable public Long getEventTime() { return eventTime; }
    }
}
