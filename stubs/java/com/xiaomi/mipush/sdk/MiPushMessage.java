// Stand-in for the Xiaomi MiPush SDK (not served by Maven Central): a pushed message as a
// PushMessageReceiver gets it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Holds five fields, set once by this constructor; the SDK's class has more, such as getMessageId
 * and getExtra.
 */
public class MiPushMessage implements Serializable {

    private final String content;
    private final String topic;
    private final String alias;
    private final String title;
    private final String description;

    public MiPushMessage(String content, String topic, String alias, String title, String description) {
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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
