// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the authorization data of one
// platform, kept in memory. A test may put its own user before authorize().
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String token;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void putUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void putToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void putUserName(String userName) {
        this.userName = userName;
    }
}
