package com.lorbefen.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;

import java.util.Random;
import java.util.concurrent.Callable;

import shopstub.ShopServer;
import shopstub.SmsGateway;

/** Starts the stub server once, points the app at it, and waits for answers on the main looper. */
public final class TestSupport {

    private static ShopServer server;

    public static synchronized String startServer() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("mall.server", server.getBaseUrl());
        return server.getBaseUrl();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> done) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** Records which callback of a Center call fired. */
    public static class Result implements MKBusinessListener {
        public String callback;
        public MKBaseObject object;

        @Override
        public void onSuccess(MKBaseObject o) {
            callback = "success";
            object = o;
        }

        @Override
        public void onFail(MKBaseObject o) {
            callback = "fail";
            object = o;
        }

        @Override
        public void onError() {
            callback = "error";
        }

        @SuppressWarnings("unchecked")
        public <T> T get(Class<T> type) {
            return (T) object;
        }
    }

    public interface Call {
        void run(MKBusinessListener listener);
    }

    public static Result await(Call call) {
        final Result result = new Result();
        call.run(result);
        idleUntil(() -> result.callback != null);
        return result;
    }

    public static Result expect(String callback, Call call) {
        Result result = await(call);
        assertEquals(callback, result.callback);
        return result;
    }

    public static String newMobile() {
        return "137" + (10000000 + new Random().nextInt(89999999));
    }

    /** Registers a new account through the Centers; its tokens are then stored. */
    public static String register() {
        final String mobile = newMobile();
        expect("success", l -> MKUserCenter.sendMsg(mobile, "1", l));
        expect("success", l -> MKUserCenter.register(mobile, "secret1", SmsGateway.lastCode(mobile), "", l));
        return mobile;
    }

    public static void loginDemo() {
        expect("success", l -> MKUserCenter.login("13800000000", "123456", 1, l));
    }
}
