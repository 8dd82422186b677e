/* Stand-in for ShareSDK's PlatformDb: the signed-in account of one platform. */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;
    private String token;

    /**
     * Builds an account from the platform name; the real one stores what authorization returned.
     */
    void signIn(String platform) {
        userId = platform.toLowerCase() + "_openid";
        userName = platform + "用户";
        userIcon = "";
        userGender = "QQ".equals(platform) ? "m" : null; // WeChat hands out no gender
        token = Long.toHexString(System.nanoTime());
    }

    void clear() {
        token = null;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getUserIcon() { return userIcon; }
    public String getUserGender() { return userGender; }
    public String getToken() { return token; }
}
