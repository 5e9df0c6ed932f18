/*
 * Runs a settings screen with an update row, a three-entry list and a logout button. The list
 * entries for feedback, messages and about open URLs from string resources through Nav. Logout
 * asks for confirmation in a dialog. Confirming sends the logout request, then clears the token,
 * stored user name, cart count and push alias, and opens MainActivity on the home tab. The dialog
 * is built once in onCreate, after the views and listeners are set up.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.SettingAdapter;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.model.Setting;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.UpdateVersion;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseFragmentActivity {

    private RelativeLayout updateLayout;
    private TextView logoutView;
    private ListView listView;
    private SettingAdapter adapter;
    private List<Setting> settingList = new ArrayList<Setting>();
    private Dialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        initListener();
        initDialog();
    }

    private void initView(){
        updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        logoutView = (TextView) findViewById(R.id.logout);
        listView = (ListView) findViewById(R.id.setting_list);
        // The order of this list must match the cases in the item click switch: 0 feedback, 1
        // messages, 2 about.
        settingList.add(new Setting("意见反馈",R.drawable.feedback));
        settingList.add(new Setting("我的消息",R.drawable.message));
        settingList.add(new Setting("关于洋东西",R.drawable.about));
        adapter = new SettingAdapter(SettingActivity.this,settingList);
        listView.setAdapter(adapter);

    }

    private void initListener(){
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new UpdateVersion(SettingActivity.this).update();
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built in onCreate, so it already exists by the time this button
                // can be tapped.
                if(logoutDialog != null){
                    logoutDialog.show();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                switch (position){
                    case 0:
                        Nav.from(SettingActivity.this).toUri(getResources().getString(R.string.url_feedback));
                        break;
                    case 1:
                        Nav.from(SettingActivity.this).toUri(getResources().getString(R.string.url_message));
                        break;
                    case 2:
                        Nav.from(SettingActivity.this).toUri(getResources().getString(R.string.url_about));
                        break;
                }
            }
        });

    }

    /**
     * The null check means the dialog is built only once. The buttons are looked up on the dialog
     * after setContentView, because before that the dialog has no content to search.
     */
    private void initDialog(){
        if(logoutDialog == null){
            logoutDialog = new Dialog(SettingActivity.this, R.style.dialog_loaing);

            View dialogView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.dialog_choose,null);
            ((TextView)dialogView.findViewById(R.id.pay_type_label)).setText("确定退出吗？");

            logoutDialog.setContentView(dialogView);
            logoutDialog.setCancelable(true);
            logoutDialog.setCanceledOnTouchOutside(true);

            Button buttonOne = (Button) logoutDialog.findViewById(R.id.method_one);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first button only closes the dialog.
                    logoutDialog.dismiss();
                }
            });

            Button buttonTwo = (Button) logoutDialog.findViewById(R.id.method_two);
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The logout request's callbacks do nothing, so the local state below is
                    // cleared at once without waiting for the server's answer.
                    MKUserCenter.logout(new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject baseObject) {

                        }

                        @Override
                        public void onFail(MKBaseObject baseObject) {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                    MKUserCenter.clearToken();
                    // The user name is set to a single space rather than removed.
                    MKStorage.setStringValue("user_name"," ");
                    // The cart count goes back to 0, and null is passed as the push alias.
                    DataUtil.setCartNum(SettingActivity.this, 0);
                    JPushUtil.setAlias(SettingActivity.this,null);

                    // Opens MainActivity with the home tab tag.
                    Intent intent = new Intent(SettingActivity.this,MainActivity.class);
                    intent.putExtra("tag",HomeFragment.TAG);
                    startActivity(intent);


                }
            });

        }
    }
}
