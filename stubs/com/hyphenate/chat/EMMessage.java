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

    private EMMessage(String from, String to, EMMessageBody body, Direct direct) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.direct = direct;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        // The sender stays null until sendMessage fills it in; the real SDK sets the current user
        // when the message is created.
        return new EMMessage(null, username, new EMTextMessageBody(content), Direct.SEND);
    }

    /** the copy the receiver gets */
    EMMessage received() {
        return new EMMessage(from, to, body, Direct.RECEIVE);
    }

    public EMMessageBody getBody() {
        return body;
    }

    public String getTo() {
        return to;
    }

    public Direct direct() {
        return direct;
    }
}
