/*
 * Shows a splash screen for two seconds, then opens WelcomeActivity or MainActivity on the home
 * tab and closes itself. The choice depends on a stored boolean flag.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.db.FlagDb;
import com.lorbefen.mall.fragment.home.HomeFragment;

public class StartActivity extends BaseFragmentActivity {

    /**
     * Storage key for the welcome flag; a missing value reads as true, so a first launch goes to
     * the welcome screen.
     */
    public static String IS_NEED_WELCOME = "isNeedWelcome";
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        initContent();

        // This runs after the delayed task is posted but still on the main thread, so it always
        // finishes before that task fires.
        FlagDb.getInstance();

    }

    public void initContent(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;

                if(MKStorage.getBooleanValue(IS_NEED_WELCOME,true)){
                    intent = new Intent(StartActivity.this,WelcomeActivity.class);
                }else{
                    intent = new Intent(StartActivity.this,MainActivity.class);
                    intent.putExtra("tag",HomeFragment.TAG);
                }
                startActivity(intent);

                finish();

            }
        },2000);

    }

    @Override
    protected void onDestroy() {
        // Leaving during the delay opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
