package com.lorbefen.mall;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.brilelia.lib.foundation.storage.MKStorage;

/**
 * Sets up what the code uses without a Context: MKStorage, JPush and ShareSDK.
 */
public class MallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MKStorage.init(this);
        JPushInterface.init(this);
        ShareSDK.initSDK(this);
    }
}
