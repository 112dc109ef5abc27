/*
 * Pairs a string type tag with an optional payload. The one-argument constructor leaves the
 * payload null, so receivers must check getObject.
 */
package com.tellavex.redfingeros.util;

/**
 * 用来封装EventBus消息对象
 */
public class EventBusMessage {

    private String messageType;
    private Object object;


    public EventBusMessage(Object obj, String type) {
        this.object = obj;
        this.messageType = type;
    }

    public EventBusMessage(String type) {
        this.messageType = type;
    }

    public Object getObject() {
        return object;
    }

    public String getMessageType() {
        return messageType;
    }

}
