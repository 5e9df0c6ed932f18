package com.lorbefen.mall.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;

import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.R;

/**
 * Base of every screen: the loading dialog, event bus registration and the "more" menu.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private Dialog loadingDialog;

    /**
     * Shows the loading spinner over the screen. With cancelable true, Back closes the spinner
     * (not the screen); with false it stays until hideLoading.
     */
    public void showLoading(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.dialog_loaing);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call at any time: without a spinner shown, twice, or after finish().
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void initEventBus(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void destroyEventBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * The "more" menu. Its share entry hands title, text and url to the system share chooser;
     * imageUrl and extra are not used by it.
     */
    public void showMoreDialogWithShare(final String title, final String text, final String url, String imageUrl, Object extra) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new String[]{"分享"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
                        startActivity(Intent.createChooser(intent, title));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Closes the spinner with its window, so it does not leak.
        hideLoading();
        super.onDestroy();
    }
}
