/*
 * Subscriber base holding one event name; onMessage gets the raw text of each message whose event
 * matches it.
 */
package com.quanedex.framework.data.net.webscoket;

public abstract class MessageReceiver {
    private final String mEvent;

    public MessageReceiver(String event){
        mEvent = event;
    }

    public String getTargetEvent(){
        return mEvent;
    }

    public abstract void onMessage(String msg);
}
