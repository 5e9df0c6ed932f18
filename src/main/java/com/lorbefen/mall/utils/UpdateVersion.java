package com.lorbefen.mall.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.service.UpdateService;

/**
 * Offers a newer version: the prompt's OK opens the APK address in the browser, which downloads
 * it.
 */
public class UpdateVersion {
    private Context context;

    public UpdateVersion(Context context) {
        this.context = context;
    }

    /**
     * The installed version name from the package manager; "" when it cannot be read.
     */
    public String getVersionName() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Prompts for version, which UpdateService passes only when it is newer than the installed one.
     */
    public void update(final Version version) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version.getVersion_name())
                .setMessage(TextUtils.isEmpty(version.getContent()) ? "是否更新到新版本？" : version.getContent())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(version.getUrl())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * Manual check from the settings screen: prompts when a newer version exists, and says so
     * when the installed one is already the newest.
     */
    public void update() {
        UpdateService.updateVersion(context, getVersionName(), new UpdateService.VersionListener() {
            @Override
            public void getVersion(Version version) {
                update(version);
            }

            @Override
            public void isLatest() {
                UIUtil.toast(context, "已是最新版本");
            }
        });
    }
}
