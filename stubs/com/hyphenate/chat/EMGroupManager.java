/* Stand-in for the chat service's groups (com.hyphenate, not served here): the app has no groups. */
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
