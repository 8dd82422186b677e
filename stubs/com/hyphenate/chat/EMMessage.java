/* Stand-in for the chat service's message (com.hyphenate, not served here): text messages only. */
package com.hyphenate.chat;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    String from;
    private final String to;
    private final EMMessageBody body;
    private final Direct direct;
    private final long msgTime;

    private EMMessage(String from, String to, EMMessageBody body, Direct direct, long msgTime) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.direct = direct;
        this.msgTime = msgTime;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(null, username, new EMTextMessageBody(content), Direct.SEND, System.currentTimeMillis());
    }

    /** the copy the receiver gets */
    EMMessage received() {
        return new EMMessage(from, to, body, Direct.RECEIVE, msgTime);
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Direct direct() {
        return direct;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
