/* Stand-in for the chat service's conversations (com.hyphenate, not served here). */
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private final Map<String, Object> conversations = new HashMap<String, Object>();

    public void loadAllConversations() {
    }

    public boolean deleteConversation(String username, boolean deleteMessages) {
        return conversations.remove(username) != null;
    }
}
