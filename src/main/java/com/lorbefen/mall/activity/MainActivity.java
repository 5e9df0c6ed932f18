/*
 * Hosts four tabs (home, classify, cart, mine) as fragments in one container and switches between
 * them through a bottom RadioGroup. All four are added once, hidden and tagged, and the
 * checked-change listener is the only place that shows one, so every route to a tab (tap, deep
 * link, "tag" extra, LoginEvent, back key) ends in checking a button. The cart and mine tabs need
 * a logged-in user; otherwise LoginActivity is started with the tab's tag as loginContext, and the
 * LoginEvent it posts later selects that tab. A version check runs on create, and JPushInterface
 * is told of resume and pause.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.ClassifyFragment;
import com.lorbefen.mall.fragment.MineFragment;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.service.UpdateService;
import com.lorbefen.mall.utils.UpdateVersion;

/**
 * @页面功能 主Activity页面
 */
public class MainActivity extends BaseFragmentActivity {
    public RadioButton cartButton;
    private RadioButton homeButton, classifyButton, mineButton;
    private RadioGroup navigation;
    private FragmentManager fMgr;
    private HomeFragment homeFragment;
    private ClassifyFragment classifyFragment;
    private ShopCartFragment shopCartFragment;
    private MineFragment mineFragment;
    /**
     * Tag of the tab last shown by the listener; it is null until then. It is set only when a tab
     * is actually shown, so the login fallback can return to classify or home.
     */
    private String currentCheckedTag;
    private Intent currentIntent;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    /**
     * Instance field, so it is true again on each new instance and initUpdate runs once per
     * onCreate.
     */
    private Boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initEventBus(this);
        initView();
        initListener();
        initData();
        initUpdate();
        //不需要加载欢迎页面
        MKStorage.setBooleanValue(StartActivity.IS_NEED_WELCOME, false);

    }

    private void initView() {
        navigation = (RadioGroup) findViewById(R.id.navigation);
        //设置默认不选中任何一个按钮
        navigation.check(-1);
        homeButton = (RadioButton) findViewById(R.id.navigation_main);
        classifyButton = (RadioButton) findViewById(R.id.navigation_category);
        cartButton = (RadioButton) findViewById(R.id.navigation_cart);
        mineButton = (RadioButton) findViewById(R.id.navigation_mine);
        fMgr = getSupportFragmentManager();
        //设置默认fragment
        // After a recreation the fragments restored under their tags are used again.
        homeFragment = fMgr.findFragmentByTag(HomeFragment.TAG) != null ? (HomeFragment) fMgr.findFragmentByTag(HomeFragment.TAG) : new HomeFragment();
        classifyFragment = fMgr.findFragmentByTag(ClassifyFragment.TAG) != null ? (ClassifyFragment) fMgr.findFragmentByTag(ClassifyFragment.TAG) : new ClassifyFragment();
        shopCartFragment = fMgr.findFragmentByTag(ShopCartFragment.TAG) != null ? (ShopCartFragment) fMgr.findFragmentByTag(ShopCartFragment.TAG) : new ShopCartFragment();
        mineFragment = fMgr.findFragmentByTag(MineFragment.TAG) != null ? (MineFragment) fMgr.findFragmentByTag(MineFragment.TAG) : new MineFragment();
        FragmentTransaction fragmentTransaction = fMgr.beginTransaction();
        // Only fragments not found under their tag are added, each hidden at once, so nothing is
        // visible until a button is checked and a restored instance is not added twice.
        if (fMgr.findFragmentByTag(HomeFragment.TAG) == null) {
            fragmentTransaction.add(R.id.fragment, homeFragment, HomeFragment.TAG).hide(homeFragment);
        }
        if (fMgr.findFragmentByTag(ClassifyFragment.TAG) == null) {
            fragmentTransaction.add(R.id.fragment, classifyFragment, ClassifyFragment.TAG).hide(classifyFragment);
        }
        if (fMgr.findFragmentByTag(ShopCartFragment.TAG) == null) {
            fragmentTransaction.add(R.id.fragment, shopCartFragment, ShopCartFragment.TAG).hide(shopCartFragment);
        }
        if (fMgr.findFragmentByTag(MineFragment.TAG) == null) {
            fragmentTransaction.add(R.id.fragment, mineFragment, MineFragment.TAG).hide(mineFragment);
        }
        // commitAllowingStateLoss does not throw if the state is already saved; the change can
        // then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        // Kept in a field so that initData and onNewIntent share one source.
        currentIntent = getIntent();
    }

    /**
     * ACTION_VIEW intents pick a tab from the URI path, and the first contained page name wins;
     * for example, a path ending in cart.html selects the cart tab, which still needs login. Any
     * other intent uses the "tag" extra. Paths or tags that match no tab leave the selection as it
     * is.
     */
    private void initData() {
        if (currentIntent != null) {
            String action = currentIntent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = currentIntent.getData();
                if (uri != null) {
                    String tabName = uri.getPath();
                    if (tabName.contains("index.html")) {
                        setNavigationItem(HomeFragment.TAG);
                    } else if (tabName.contains("categories.html")) {
                        setNavigationItem(ClassifyFragment.TAG);
                    } else if (tabName.contains("cart.html")) {
                        setNavigationItem(ShopCartFragment.TAG);
                    } else if (tabName.contains("mine.html")) {
                        setNavigationItem(MineFragment.TAG);
                    }
                }
            } else {
                String tag = currentIntent.getStringExtra("tag");
                if (!TextUtils.isEmpty(tag)) {
                    setNavigationItem(tag);
                }
            }
        }
    }

    /**
     * 版本更新
     */
    private void initUpdate() {
        // Exceptions thrown by the call or by getVersionName are printed and ignored; isFirst is
        // cleared either way.
        if (isFirst) {
            final UpdateVersion updateVersion = new UpdateVersion(this);
            try {
                UpdateService.updateVersion(this, updateVersion.getVersionName(), new UpdateService.VersionListener() {
                    @Override
                    public void getVersion(Version version) {
                        updateVersion.update(version);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFirst = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one so that initData reads it; getIntent() still
        // returns the first intent.
        currentIntent = intent;
        initData();
    }


    /**
     * Only a context equal to one of the four tab tags switches tabs; other contexts are ignored.
     * Selecting cart or mine here goes through the listener's login check again.
     */
    public void onEventMainThread(LoginEvent event) {
        if (HomeFragment.TAG.equals(event.loginContext) || ShopCartFragment.TAG.equals(event.loginContext)
                || ClassifyFragment.TAG.equals(event.loginContext) || MineFragment.TAG.equals(event.loginContext)) {
            setNavigationItem(event.loginContext);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        destroyEventBus(this);
        FragmentTransaction transaction = fMgr.beginTransaction();
        if (homeFragment != null) {
            transaction.remove(homeFragment);
        }
        if (classifyFragment != null) {
            transaction.remove(classifyFragment);
        }
        if (shopCartFragment != null) {
            transaction.remove(shopCartFragment);
        }
        if (mineFragment != null) {
            transaction.remove(mineFragment);
        }
        transaction.commitAllowingStateLoss();
        super.onDestroy();
    }
    /**
     * 初始化监听事件
     */
    private void initListener() {
        //底部菜单选择监听事件
        navigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For each known button, every change starts from all four fragments hidden and
                // shows exactly one before committing.
                FragmentTransaction transaction = fMgr.beginTransaction();
                hideFragments(transaction);
                switch (checkedId) {
                    case R.id.navigation_main:
                        transaction.show(homeFragment);
                        currentCheckedTag = HomeFragment.TAG;
                        break;
                    case R.id.navigation_category:
                        transaction.show(classifyFragment);
                        currentCheckedTag = ClassifyFragment.TAG;
                        break;
                    case R.id.navigation_cart:
                        // The cart fragment's initData runs on every switch to this tab, not only
                        // the first.
                        if (MKUserCenter.isLogin()) {
                            transaction.show(shopCartFragment);
                            currentCheckedTag = ShopCartFragment.TAG;
                            shopCartFragment.initData();
                        } else {
                            //跳转登录页面
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra("loginContext",ShopCartFragment.TAG);
                            startActivity(intent);
                            // When not logged in, the selection moves back to classify if that was
                            // the last tab shown, else to home. Checking that button re-enters
                            // this listener, which shows the fragment and sets currentCheckedTag
                            // in its own transaction; this transaction shows it too. Example: with
                            // no tab shown yet (tag null), a cart tap opens login and selects
                            // home.
                            if(TextUtils.equals(currentCheckedTag,ClassifyFragment.TAG)){
                                classifyButton.setChecked(true);
                                transaction.show(classifyFragment);
                            }else{
                                homeButton.setChecked(true);
                                transaction.show(homeFragment);
                            }
                        }
                        break;
                    case R.id.navigation_mine:
                        if (MKUserCenter.isLogin()) {
                            transaction.show(mineFragment);
                            currentCheckedTag = MineFragment.TAG;
                        } else {
                            //跳转登录页面
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            // Same login fallback as the cart branch, with the mine tag as
                            // loginContext.
                            intent.putExtra("loginContext",MineFragment.TAG);
                            startActivity(intent);
                            if(TextUtils.equals(currentCheckedTag,ClassifyFragment.TAG)){
                                classifyButton.setChecked(true);
                                transaction.show(classifyFragment);
                            }else{
                                homeButton.setChecked(true);
                                transaction.show(homeFragment);
                            }
                        }
                        break;
                }
                transaction.commitAllowingStateLoss();
            }
        });
        // Checking the button calls the listener once (RadioGroup.check calls it a second time
        // after a login check has moved the selection back); tapping this layout again while on
        // the cart does nothing.
        findViewById(R.id.navigation_cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cartButton.setChecked(true);
            }
        });
    }

    /**
     * 设置底部菜单选择的项
     */
    public void setNavigationItem(String tag) {
        // Works only by checking a button, so the listener does the switch and the login check. An
        // unknown tag does nothing, and a tag whose button is already checked fires no change, so
        // the shown tab stays as it is.
        if (TextUtils.equals(tag, HomeFragment.TAG)) {
            homeButton.setChecked(true);
        } else if (TextUtils.equals(tag, ClassifyFragment.TAG)) {
            classifyButton.setChecked(true);
        } else if (TextUtils.equals(tag, ShopCartFragment.TAG)) {
            cartButton.setChecked(true);
        } else if (TextUtils.equals(tag, MineFragment.TAG)) {
            mineButton.setChecked(true);
        }
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction FragmentTransaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (classifyFragment != null) {
            transaction.hide(classifyFragment);
        }
        if (shopCartFragment != null) {
            transaction.hide(shopCartFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On another tab, back goes to home through setNavigationItem and is consumed. On home, or
        // with no home fragment, a press more than 2000 ms after the last toast shows the toast
        // again and returns false, and a press within 2000 ms finishes. Example: with the toast at
        // 10000 ms, a press at 11500 finishes and a press at 12500 shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (fMgr.findFragmentByTag(HomeFragment.TAG) != null && fMgr.findFragmentByTag(HomeFragment.TAG).isVisible() == false) {
                FragmentTransaction fragmentTransaction = fMgr.beginTransaction();
                hideFragments(fragmentTransaction);
                setNavigationItem(HomeFragment.TAG);
            } else {
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                    return false;
                } else {
                    finish();
                }
            }
            return true;
        }
        // Other keys, and back events whose action is not ACTION_DOWN, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
