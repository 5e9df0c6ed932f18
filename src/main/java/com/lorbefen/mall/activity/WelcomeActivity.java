package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorbefen.mall.R;
import com.lorbefen.mall.fragment.home.HomeFragment;

/**
 * First-run welcome page. Its button opens the home tab; MainActivity then clears the first-run
 * flag, so this page is shown only once.
 */
public class WelcomeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                intent.putExtra("tag", HomeFragment.TAG);
                startActivity(intent);
                finish();
            }
        });
    }
}
