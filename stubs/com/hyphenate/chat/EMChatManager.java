/*
 * Stand-in for the chat service's conversations (com.hyphenate, not served here): keeps each
 * user's messages on this device; a message sent is stored in the sender's conversation and
 * delivered into the receiver's.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    /** the stored messages, by owner and peer */
    private final Map<String, List<EMMessage>> stored = new HashMap<String, List<EMMessage>>();
    /** the conversations loaded into memory, by the same key */
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    private static String key(String owner, String peer) {
        return owner + "/" + peer;
    }

    private List<EMMessage> messages(String key) {
        List<EMMessage> messages = stored.get(key);
        if (messages == null) {
            messages = new ArrayList<EMMessage>();
            stored.put(key, messages);
        }
        return messages;
    }

    /** loads the current user's stored conversations */
    public void loadAllConversations() {
        String prefix = key(EMClient.getInstance().getCurrentUser(), "");
        for (String key : stored.keySet()) {
            if (key.startsWith(prefix)) {
                conversations.put(key, new EMConversation(stored.get(key)));
            }
        }
    }

    public EMConversation getConversation(String username, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String key = key(EMClient.getInstance().getCurrentUser(), username);
        EMConversation conversation = conversations.get(key);
        if (conversation == null && (createIfNotExists || stored.containsKey(key))) {
            conversation = new EMConversation(messages(key));
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message) {
        String from = EMClient.getInstance().getCurrentUser();
        message.from = from;
        messages(key(from, message.getTo())).add(message);
        messages(key(message.getTo(), from)).add(message.received());
    }

    /** drops the conversation from memory, and its stored messages when asked */
    public boolean deleteConversation(String username, boolean deleteMessages) {
        String key = key(EMClient.getInstance().getCurrentUser(), username);
        if (deleteMessages) {
            stored.remove(key);
        }
        return conversations.remove(key) != null;
    }
}
