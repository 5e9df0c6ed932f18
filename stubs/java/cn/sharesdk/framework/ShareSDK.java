// Stand-in for the ShareSDK entry class (cn.sharesdk.framework.ShareSDK): no third-party sign-in
// service here; each platform authorizes locally (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    /** Called by the Application; the stand-in has nothing to set up. */
    public static void initSDK(Context context) {
    }

    /** One Platform per name, so its stored authorization data lasts between calls. */
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
