package com.lorbefen.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.uikit.component.refresh.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import shopstub.ShopServer;
import shopstub.SmsGateway;

/** Starts the stub server once, points the app at it, and waits for answers on the main looper. */
public final class TestSupport {

    private static ShopServer server;

    /** Starts the server once and forgets the event subscribers that earlier tests left behind. */
    public static synchronized String startServer() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("mall.server", server.getBaseUrl());
        try {
            for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber"}) {
                Field field = de.greenrobot.event.EventBus.class.getDeclaredField(name);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(de.greenrobot.event.EventBus.getDefault())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server.getBaseUrl();
    }

    /** Lets delays pass and network answers arrive, about two seconds of app time. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and shows the activity that the app started last, as the system would. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            // A VIEW link names no class: the manifest's intent filters pick it.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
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

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Drags a finger along the view, down (pull to refresh) or up (load more), and lets go. */
    public static void pull(View view, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = down ? 40 : -40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 8 * step, 0));
        settle();
    }

    /** Scrolls a pull-to-refresh list to its last row and pulls up. */
    public static void loadMore(View view) {
        AbsListView rows = (AbsListView) ((PullToRefreshBase<?>) view).getRefreshableView();
        rows.setSelection(rows.getCount() - 1);
        settle();
        pull(view, false);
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

    /** Writes the object out with Java serialization and reads it back, as a saved screen state would. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(object);
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
