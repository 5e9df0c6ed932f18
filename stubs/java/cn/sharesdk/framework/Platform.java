// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: authorize() completes on the main
// looper with the user id, token and name kept in its PlatformDb, making them up the first time.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    // ShareSDK's action code for an authorization.
    private static final int ACTION_AUTHORIZING = 1;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean wechat = Wechat.NAME.equals(name);
                if (TextUtils.isEmpty(db.getUserId())) {
                    db.putUserId((wechat ? "wx_" : "sina_") + UUID.randomUUID().toString());
                    db.putToken(UUID.randomUUID().toString().replace("-", ""));
                    db.putUserName(wechat ? "WeChat user" : "Weibo user");
                }
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            }
        });
    }
}
