package com.brilelia.lib.business.base;

/**
 * Result of a Center call, on the main thread: onSuccess for the SUCCESS code, onFail for any other
 * code, onError when the request itself failed.
 */
public interface MKBusinessListener {
    void onSuccess(MKBaseObject object);

    void onFail(MKBaseObject object);

    void onError();
}
