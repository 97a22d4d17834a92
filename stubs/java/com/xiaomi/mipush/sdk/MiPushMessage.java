// Stand-in for the Xiaomi MiPush SDK (not served by Maven Central): a pushed message as a
// PushMessageReceiver gets it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String content;
    private final String topic;
    private final String alias;

    public MiPushMessage(String content, String topic, String alias) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, topic={" + topic + "}, alias={" + alias + "}";
    }
}
