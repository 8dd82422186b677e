/*
 * Lazily created singleton that holds the chat user's name and a profile manager with the nickname
 * and avatar; ChatActivity reads the avatar from here to show beside the user's own messages.
 */
package com.zenvenor.finddoctor;

/**
 * 聊天用户信息：当前登录用户的聊天账号、昵称和头像
 */
public class DemoHelper {

    private static DemoHelper instance;
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private String currentUserName;

    /**
     * synchronized so that two threads calling this at the same time for the first time still
     * share one instance.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public static class UserProfileManager {
        private String nickName;
        private String avatar;

        public void updateCurrentUserNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setCurrentUserAvatar(String avatar) {
            this.avatar = avatar;
        }

        /**
         * Returns null until setCurrentUserAvatar has been called.
         */
        public String getCurrentUserAvatar() {
            return avatar;
        }
    }
}
