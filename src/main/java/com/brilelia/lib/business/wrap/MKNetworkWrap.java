package com.brilelia.lib.business.wrap;

import com.brilelia.lib.foundation.network.MKNetwork;

import java.util.HashMap;

/**
 * The network entry point of the business Centers. It hands each request to MKNetwork as it is.
 */
public class MKNetworkWrap {

    private static MKNetworkWrap instance;

    private MKNetworkWrap() {
    }

    public static synchronized MKNetworkWrap getInstance() {
        if (instance == null) {
            instance = new MKNetworkWrap();
        }
        return instance;
    }

    public void get(String url, HashMap<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().get(url, params, listener);
    }

    public void post(String url, HashMap<String, String> params, MKNetwork.NetworkListener listener) {
        MKNetwork.getInstance().post(url, params, listener);
    }
}
