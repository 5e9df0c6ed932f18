/*
 * Shows one product's detail screen. The item uid comes from a view intent's query parameter or
 * from an extra; the screen fetches the item and fills in the banner, prices, brand, properties,
 * collect state, two web views and the buy buttons. It also records the item in scan history. The
 * buy, add-cart and selection controls open a SkuFragment panel, whose onSkuChosen callback starts
 * an add-cart request, opens the order screen or refreshes the selection label. Actions that need
 * login store their SKU and quantity and set waitingLogin, and a later LoginEvent resumes them.
 * mkItem stays null until the fetch succeeds, so handlers that read it check for null first.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemBizProperty;
import com.brilelia.lib.business.item.get.MKItemImage;
import com.brilelia.lib.business.item.get.MKItemProperty;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.Banner;
import com.brilelia.uikit.component.IndicatorView;
import com.brilelia.uikit.feature.features.ParallaxScrollFeature;
import com.brilelia.uikit.feature.view.TScrollView;
import com.lorbefen.mall.R;
import com.lorbefen.mall.db.FlagDb;
import com.lorbefen.mall.db.ScanHistoryUtil;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.ShopCartFragment;
import com.lorbefen.mall.fragment.SkuFragment;
import com.lorbefen.mall.model.HistoryItem;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.JSONUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Acts as the click listener for every view registered in initView and setupView, and as the
 * SkuListener of each panel it opens.
 */
public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener, SkuFragment.SkuListener {

    /**
     * Action codes passed to SkuFragment.getInstance and returned through onSkuChosen; both sides
     * must use the same values.
     */
    public static final int ADD_CART_ACTION = 0;
    public static final int NOW_BUY_ACTION = 1;
    public static final int ITEM_SELECT_ACTION = 2;
    /**
     * ITEM_SELECT_ACTION and ITEM_SELECT_SHOW are handled alike in onSkuChosen: both only refresh
     * the selection label and price.
     */
    public static final int ITEM_SELECT_SHOW = 3;
    private RelativeLayout mTitleBar;
    private TextView mItemDesc, mItemComment;
    private TScrollView mScrollView;
    private ImageView mCollect;
    /**
     * Stays null when a view intent has no data, or its URI lacks item_uid; it is then passed to
     * getItem as is, and it is also used to build the share URL.
     */
    private String mItemUid;
    /**
     * Built on the first banner tap and reused on later taps.
     */
    private Dialog bannerBigPic;
    /**
     * Records the last action asked for; showSkuFragment receives the action as a parameter rather
     * than reading this field.
     */
    private int skuAction;
    // 商品详情弹出层，默认隐藏
    private SkuFragment skuFragment;
    /**
     * Cleared and refilled by detailSkuSelect on each call, then matched against the SKUs by
     * getItemSku.
     */
    private ArrayList<MKItemSkuProperty> selectProperty = new ArrayList<>();
    /**
     * Kept together with goodNum after each onSkuChosen call, so that onEventMainThread can repeat
     * the add-cart or buy request once login completes.
     */
    private String skuUid = null;
    private int goodNum = 0;
    private TextView cart_num;
    public FrameLayout backFrameLayout;
    /**
     * Null until getItemData succeeds; click handlers and showSkuFragment test it before use.
     */
    public MKItem mkItem;
    /**
     * haveLayout and noLayout are shown alternately: haveLayout after a successful fetch, noLayout
     * after a failure or error.
     */
    private RelativeLayout haveLayout;
    private RelativeLayout noLayout;
    private TextView errorText;
    // Set when this screen opens login, so that only it resumes its action afterwards.
    private boolean waitingLogin = false;

    /**
     * Passes the uid as the "item_uid" extra, which is where initData looks when the intent action
     * is not ACTION_VIEW.
     */
    public static void start(Activity context, String item_uid) {
        Intent i = new Intent(context, DetailActivity.class);
        i.putExtra("item_uid", item_uid);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The loading indicator stays up until one of the getItemData callbacks hides it.
        showLoading(true);
        // initData must run before getItemData, because the fetch uses mItemUid; initView must
        // also run first, because the callbacks use haveLayout, noLayout and errorText.
        initData();
        initView();
        getItemData();
        // Registers for LoginEvent; onDestroy unregisters before the activity is torn down.
        initEventBus(this);

    }

    @Override
    protected void onDestroy() {
        destroyEventBus(this);
        super.onDestroy();
    }

    private void initData() {
        if (getIntent() != null) {
            // A view intent carries the uid as a URI query parameter, while start() puts it in an
            // extra.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri srcUri = getIntent().getData();
                if (srcUri != null) {
                    mItemUid = srcUri.getQueryParameter("item_uid");
                }
            } else {
                mItemUid = getIntent().getStringExtra("item_uid");
            }
        } else {
            // Only a toast is shown; mItemUid stays null and the fetch in onCreate still runs.
            UIUtil.toast(this, "参数不合法");
        }
    }

    private void initView() {
        mScrollView = (TScrollView)findViewById(R.id.scrollview);
        mTitleBar = (RelativeLayout)findViewById(R.id.titlebar);
        mItemDesc = (TextView)findViewById(R.id.item_desc);
        mItemComment = (TextView)findViewById(R.id.item_comment);
        backFrameLayout = (FrameLayout) findViewById(R.id.detail_background);
        haveLayout = (RelativeLayout) findViewById(R.id.detail_have_good);
        noLayout = (RelativeLayout) findViewById(R.id.detail_no_good);
        errorText = (TextView) findViewById(R.id.detail_no_good_text);

        // Fades the title bar in as the page scrolls down, using the scroll offset t.
        mScrollView.findFeature(ParallaxScrollFeature.class)
                .setOnScrollChangedListener(new ParallaxScrollFeature.ScrollChangedListener() {

                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.default_title_bg));
                        // Every 5 pixels of scroll adds one percent of opacity, clamped to 0..100.
                        // For example, t = 250 gives 50, and t = 600 gives 120, which is clamped
                        // to 100.
                        int newAlpha = t / 5;
                        if (newAlpha < 0) {
                            newAlpha = 0;
                        }
                        if (newAlpha > 100) {
                            newAlpha = 100;
                        }
                        // Converts the percentage to a 0..255 alpha with truncation: 50 gives
                        // (int)127.5 = 127, and 100 gives 255.
                        int alpha = (int)(255.0F * (newAlpha / 100.0F));
                        colorDrawable.setAlpha(alpha);
                        // Clears the old background before setting the new drawable; a fresh
                        // ColorDrawable is created on each scroll event.
                        mTitleBar.setBackgroundDrawable(null);
                        mTitleBar.setBackgroundDrawable(colorDrawable);
                    }
                });

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.collect).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.addcart).setOnClickListener(this);
        findViewById(R.id.buy).setOnClickListener(this);
        findViewById(R.id.rl_goto_cart).setOnClickListener(this);
        findViewById(R.id.detail_background).setOnClickListener(this);
        findViewById(R.id.sku_attr_layout).setOnClickListener(this);
        findViewById(R.id.detail_no_good_back).setOnClickListener(this);
        mItemDesc.setOnClickListener(this);
        mItemComment.setOnClickListener(this);
        cart_num = (TextView) findViewById(R.id.cart_num);
        // The badge count comes from the locally stored cart number, not from the server; zero or
        // a negative value hides it.
        int count = DataUtil.getCartNum(this);
        if (count <= 0){
            cart_num.setVisibility(View.GONE);
        } else {
            cart_num.setVisibility(View.VISIBLE);
            cart_num.setText(String.valueOf(count));
        }
    }

    private void getItemData() {
        // On success the item is laid out before the content layout is revealed; on failure or
        // error the no-goods layout is shown instead.
        MKItemCenter.getItem(mItemUid,new MKBusinessListener() {

            @Override
            public void onSuccess(MKBaseObject response) {
                MKItemResponse mkResponse = (MKItemResponse)response;
                setupView(mkResponse.getData().getItem());
                hideLoading();
                haveLayout.setVisibility(View.VISIBLE);
                noLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFail(MKBaseObject response) {
                hideLoading();
                haveLayout.setVisibility(View.GONE);
                noLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError() {
                hideLoading();
                haveLayout.setVisibility(View.GONE);
                noLayout.setVisibility(View.VISIBLE);
                errorText.setText("网络错误！");
            }
        });
    }

    private void setupView(final MKItem item) {
        // Sets mkItem first, so that handlers and later steps in this method can use it.
        mkItem = item;
        setupBanner(item);
        ArrayList<Long> currentPrices = new ArrayList<>();
        ArrayList<Long> originalPrices = new ArrayList<>();
        ArrayList<Double> discounts = new ArrayList<>();
        // Gathers each SKU's current price, reference price and their ratio, to derive the price
        // ranges and the lowest discount.
        for (MKItemSku itemSku : item.getItem_sku_list()) {
            currentPrices.add(itemSku.getWireless_price());
            originalPrices.add(itemSku.getMarket_price());
            // The ratio is the current price over the market price; for example, 8000 over 10000
            // gives 0.8.
            discounts.add(itemSku.getWireless_price() * 1d / itemSku.getMarket_price());
        }
        // title and price
        ((TextView)findViewById(R.id.title)).setText(item.getItem_name());
        // Shows a single price when every SKU has the same current price. Otherwise it shows
        // "min~max"; for example, SKUs at 1000 and 1500 give the two formatted values joined by
        // "~".
        if (NumberUtil.getLongMin(currentPrices).longValue() == NumberUtil.getLongMax(currentPrices).longValue()) {
            ((TextView)findViewById(R.id.price)).setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currentPrices)));
        } else {
            ((TextView)findViewById(R.id.price))
            .setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currentPrices))
                    + "~" + NumberUtil.getFormatPrice(NumberUtil.getLongMax(currentPrices)));
        }
        // Builds the reference price the same way, from the SKUs' market prices.
        if (NumberUtil.getLongMin(originalPrices).longValue() == NumberUtil.getLongMax(originalPrices).longValue()) {
            ((TextView)findViewById(R.id.origin_price))
            .setText("国内参考价 ￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(originalPrices)));
        } else {
            ((TextView)findViewById(R.id.origin_price))
            .setText("国内参考价 ￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(originalPrices)) + "~" + NumberUtil.getFormatPrice(NumberUtil
            .getLongMax(originalPrices)));
        }
        // Hides the reference price when even the lowest ratio is at least 1, meaning no SKU costs
        // less than its market price.
        if (NumberUtil.getDoubleMin(discounts) >= 1) {
            findViewById(R.id.origin_price).setVisibility(View.GONE);
        } else {
            findViewById(R.id.origin_price).setVisibility(View.VISIBLE);
        }
        mCollect = (ImageView)findViewById(R.id.collect);
        findViewById(R.id.item_desc).setOnClickListener(this);
        findViewById(R.id.item_comment).setOnClickListener(this);
        // The discount badge is only considered when the item-level prices are both positive, but
        // its value comes from the lowest SKU ratio.
        if (item.getWireless_price() > 0 && item.getMarket_price() > 0) {
            double discount = NumberUtil.getDoubleMin(discounts);
            if (discount < 1) {
                // Turns the ratio into a tenths-based discount figure: a ratio of 0.65 becomes
                // 6.5, which is formatted and followed by the discount suffix.
                discount = 10.0 * discount;
                // Puts a floor under very small values: a ratio of 0.005 gives 0.05, which is
                // raised to 0.1.
                if (discount < 0.1) {
                    discount = 0.1;
                }
                findViewById(R.id.discount).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.discount)).setText(NumberUtil.getFormatDiscount(discount) + "折");
            } else if (discount == 1) {
                // A lowest ratio of exactly 1 hides the badge; a ratio above 1 leaves the badge's
                // visibility as the layout set it.
                findViewById(R.id.discount).setVisibility(View.GONE);
            }
        }
        // The brand row is clickable only when a brand exists; onClick reads the brand's id from
        // mkItem.
        if (item.getItem_brand() != null) {
            MKImage.getInstance().getImage(item.getItem_brand().getLogo_url(), (ImageView)findViewById(R.id.brand_image));
            ((TextView)findViewById(R.id.brand_name)).setText(item.getItem_brand().getName());
            findViewById(R.id.brand_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.brand_layout).setVisibility(View.GONE);
        }
        if (item.getItem_property_list() != null && item.getItem_property_list().length > 0) {
            for (MKItemProperty itemProperty : item.getItem_property_list()) {
                // Only properties with one of these three codes and a non-empty name and value are
                // shown. Each one reveals its own row together with the shared info container.
                // Other codes are ignored, and a later property with the same code overwrites the
                // earlier text.
                if ("IC_APP_P_ITEM_000001".equals(itemProperty.getCode()) && !TextUtils.isEmpty(itemProperty.getName()) &&
                        !TextUtils.isEmpty(itemProperty.getValue())) {
                    // item brand
                    ((TextView)findViewById(R.id.brand)).setText("【"+itemProperty.getName() + "】" + itemProperty.getValue());
                    findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.info1_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.brand).setVisibility(View.VISIBLE);
                } else if ("IC_APP_P_ITEM_000003".equals(itemProperty.getCode()) && !TextUtils.isEmpty(itemProperty.getName()) &&
                        !TextUtils.isEmpty(itemProperty.getValue())) {
                    // item fahuo
                    ((TextView)findViewById(R.id.fahuo)).setText("【"+itemProperty.getName() + "】" + itemProperty.getValue());
                    findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.fahuo).setVisibility(View.VISIBLE);
                } else if ("IC_APP_P_ITEM_000002".equals(itemProperty.getCode()) && !TextUtils.isEmpty(itemProperty.getName()) &&
                        !TextUtils.isEmpty(itemProperty.getValue())) {
                    // item source
                    ((TextView)findViewById(R.id.sourcearea)).setText(itemProperty.getValue());
                    findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.sourcearea_layout).setVisibility(View.VISIBLE);
                    // The flag icon is shown only when FlagDb has an icon URL for the property
                    // value; otherwise the image keeps its layout visibility.
                    if (FlagDb.getInstance().getFlagIconUrl(itemProperty.getValue()) != null) {
                        findViewById(R.id.sourcearea_image).setVisibility(View.VISIBLE);
                        MKImage.getInstance().getImage(FlagDb.getInstance().getFlagIconUrl(itemProperty.getValue()), (ImageView)findViewById(R.id
                        .sourcearea_image));
                    }
                }
            }
        }
        // is collected
        mCollect.setBackgroundResource(R.drawable.icon_collect);
        // The tag, not the icon, is what collectHandle reads to decide between adding and
        // removing. It is reset to "collect" here, then set to "collected" if a business property
        // with this code holds the value "1".
        mCollect.setTag("collect");
        if (item.getBiz_property_list() != null && item.getBiz_property_list().length > 0) {
            for (MKItemBizProperty bizProperty : item.getBiz_property_list()) {
                if ("IC_SYS_P_BIZ_000001".equals(bizProperty.getCode()) && "1".equals(bizProperty.getValue())) {
                    mCollect.setBackgroundResource(R.drawable.icon_collected);
                    mCollect.setTag("collected");
                }
            }
        }
        // JavaScript is enabled and wide viewport with overview mode is used, so the description
        // page fits the screen width; zoom is turned off.
        WebView webView = (WebView)findViewById(R.id.item_desc_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        // Hides the spinner over the description view once the page finishes loading.
        WebViewClient descClient = new WebViewClient() { @Override public void onPageFinished(WebView view, String url) {

            findViewById(R.id.item_desc_webview_progress).setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }};
        webView.setWebViewClient(descClient);
        // The item uid is appended with "&", so the URL string resource must already contain a
        // query part; the comment web view below does the same.
        webView.loadUrl(getResources().getString(R.string.url_pic_detail) + "&item_uid=" + mkItem.getItem_uid());
        WebView webViewComment = (WebView)findViewById(R.id.item_comment_webview);
        webViewComment.getSettings().setJavaScriptEnabled(true);
        webViewComment.getSettings().setUseWideViewPort(true);
        webViewComment.getSettings().setLoadWithOverviewMode(true);
        webViewComment.getSettings().setSupportZoom(false);
        WebViewClient commentClient = new WebViewClient() { @Override public void onPageFinished(WebView view, String url) {

            findViewById(R.id.item_comment_progress).setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }};
        webViewComment.setWebViewClient(commentClient);
        webViewComment.loadUrl(getResources().getString(R.string.url_comment_list) + "&item_uid=" + mkItem.getItem_uid());

        ((TextView)findViewById(R.id.sku_attr_select)).setText("选择  " + getSkuKey());

        // True as soon as any SKU has positive stock.
        boolean isHave = false;
        for (MKItemSku itemSku:mkItem.getItem_sku_list()){
            if (itemSku.getStock_num()>0){
                isHave = true;
                break;
            }
        }

        // Buttons stay active only when the SKU list is non-empty and some SKU is in stock;
        // otherwise both buttons are greyed and the sold-out label is shown.
        if (mkItem.getItem_sku_list() != null && mkItem.getItem_sku_list()
                .length > 0 && isHave){
            findViewById(R.id.sellout).setVisibility(View.GONE);
        } else {
            showCannotBuy();
            ((TextView)findViewById(R.id.sellout)).setText("商品已抢光");
        }

        // 状态: 1-3 未上架, 4 上架, 5-6 已下架
        switch(mkItem.getStatus()){
            // The status switch runs after the stock check, so a status of 1-3 or 5-6 replaces the
            // sold-out text and disables buying even when stock exists.
            case 1:
            case 2:
            case 3:
                showCannotBuy();
                ((TextView)findViewById(R.id.sellout)).setText("商品未上架");
                break;
            // Status 4 hides the label only when stock exists; any status outside 1-6 leaves the
            // result of the stock check as it is.
            case 4:
                if (isHave){
                    findViewById(R.id.sellout).setVisibility(View.GONE);
                }
                break;
            case 5:
            case 6:
                showCannotBuy();
                ((TextView)findViewById(R.id.sellout)).setText("商品已下架");
                break;
        }

        // Records a browsing-history entry each time the item loads, using the item-level current
        // price converted to a string.
        HistoryItem historyItem = new HistoryItem(item.getIcon_url(), item.getItem_name(), String.valueOf(item.getWireless_price()), item.getItem_uid());
        ScanHistoryUtil.addValue(this,JSONUtil.objectToJson(historyItem).toString());

    }

    /**
     * Greys out both buttons and makes them unclickable, then shows the label; callers set the
     * label's text afterwards.
     */
    private void showCannotBuy() {
        findViewById(R.id.addcart).setBackgroundResource(R.drawable.shape_full_gray);
        findViewById(R.id.addcart).setClickable(false);
        ((TextView)findViewById(R.id.addcart)).setTextColor(Color.WHITE);
        findViewById(R.id.buy).setBackgroundResource(R.drawable.shape_full_gray);
        findViewById(R.id.buy).setClickable(false);
        findViewById(R.id.sellout).setVisibility(View.VISIBLE);
    }

    private void setupBanner(MKItem item) {

        // With no images, the banner is left unfilled.
        if (item.getItem_image_list() != null && item.getItem_image_list().length > 0) {
            Banner banner = (Banner)findViewById(R.id.banner);
            ArrayList<View> viewList = new ArrayList<View>();

            for (MKItemImage itemImage : item.getItem_image_list()) {
                // Each page shows a placeholder until MKImage delivers the remote image.
                ImageView imageView = (ImageView)getLayoutInflater().inflate(R.layout.banneritem, null);
                imageView.setImageResource(R.drawable.placeholder_product_pic);
                MKImage.getInstance().getImage(itemImage.getImage_url(), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap on any page opens the full-screen viewer with the whole image
                        // list.
                        showBannerBigPic(item.getItem_image_list());
                    }

                });
                viewList.add(imageView);
            }
            SimpleAdapter adapter = new SimpleAdapter(viewList);
            banner.setAdapter(adapter);
            IndicatorView indicatorView = banner.getIndicatorView();
            if (indicatorView != null) {
                indicatorView.setFocusColor(getResources().getColor(R.color.banner_focus_color));
                indicatorView.setUnfocusColor(getResources().getColor(R.color.banner_unfocus_color));
            }
        }
    }

    private void showBannerBigPic(MKItemImage[] images) {
        // The dialog and its pages are built only once; later calls reuse them and ignore the
        // images argument.
        if (bannerBigPic == null) {
            bannerBigPic = new Dialog(this, R.style.dialog_banner);
            View content = LayoutInflater.from(this).inflate(R.layout.itemviewpager, null);
            bannerBigPic.setContentView(content);
            bannerBigPic.setCanceledOnTouchOutside(true);
            bannerBigPic.setCancelable(true);

            // With a null or empty list, the dialog still shows, with no pager adapter set.
            if (images != null && images.length > 0) {
                View pageView;
                ArrayList<View> pageViews = new ArrayList<View>();
                for (MKItemImage image : images) {
                    pageView = LayoutInflater.from(this).inflate(R.layout.detail_banner_item, null);
                    MKImage.getInstance().getImage(image.getImage_url(), (ImageView) pageView);
                    pageViews.add(pageView);
                    pageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (bannerBigPic != null) {
                                // A tap on any full-screen page closes the viewer.
                                bannerBigPic.dismiss();
                            }
                        }

                    });
                }

                SimpleAdapter adapter = new SimpleAdapter(pageViews);
                ((Banner)content.findViewById(R.id.bigbanner)).setAdapter(adapter);
                IndicatorView indicatorView = ((Banner)content.findViewById(R.id.bigbanner)).getIndicatorView();
                if (indicatorView != null) {
                    indicatorView.setFocusColor(getResources().getColor(R.color.banner_focus_color));
                    indicatorView.setUnfocusColor(getResources().getColor(R.color.banner_unfocus_color));
                }
            }
        }

        bannerBigPic.show();
    }

    /**
     * num is final because the success callback adds it to the local cart count.
     */
    private void addCart(String skuUid,final int num){
        MKItemCenter.addCart(skuUid, num, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject response) {
                UIUtil.toast(DetailActivity.this, "加入购物车成功");
                // Updates the stored cart count locally rather than reading it back from the
                // server. For example, a stored 3 plus an added 2 gives a badge of 5.
                int count = DataUtil.getCartNum(DetailActivity.this);
                count = count + num;
                DataUtil.setCartNum(DetailActivity.this, count);
                TextView cart = (TextView) findViewById(R.id.cart_num);
                cart.setVisibility(View.VISIBLE);
                cart.setText(String.valueOf(count));
                // Refreshes the selection label and price after a successful add.
                detailSkuSelect();
            }

            @Override
            public void onFail(MKBaseObject response) {
            }

            @Override
            public void onError() {
                UIUtil.toast(DetailActivity.this, "加入购物车失败");

            }
        });
    }

    /**
     * Builds a one-line order from the item's fields and the chosen SKU's prices, and opens the
     * order screen with source_type 2. It does nothing before the item has loaded.
     */
    private void buy(String skuUid,int num){
        // Without a loaded item, nothing is opened.
        if (mkItem != null) {
            ArrayList<MKCartItem> cartItems = new ArrayList<MKCartItem>();
            MKCartItem mkCartItem = new MKCartItem();
            mkCartItem.setSku_uid(skuUid);
            mkCartItem.setItem_uid(mkItem.getItem_uid());
            mkCartItem.setItem_name(mkItem.getItem_name());

            mkCartItem.setSeller_id(String.valueOf(mkItem.getSeller_id()));
            if (mkItem.getItem_brand() != null){
                mkCartItem.setItem_brand_id(mkItem.getItem_brand().getId());
            }
            mkCartItem.setCategory_id(String.valueOf(mkItem.getCategory_id()));
            mkCartItem.setItem_type(String.valueOf(mkItem.getItem_type()));
            mkCartItem.setIcon_url(mkItem.getIcon_url());
            // Copies prices from the SKU whose uid matches; if none matches, the price fields stay
            // unset. The promotion price is given the current price.
            for (MKItemSku itemSku : mkItem.getItem_sku_list()) {
                if (itemSku.getSku_uid().equals(skuUid)) {
                    mkCartItem.setMarket_price(String.valueOf(itemSku.getMarket_price()));
                    mkCartItem.setPromotion_price(String.valueOf(itemSku.getWireless_price()));
                    mkCartItem.setWireless_price(String.valueOf(itemSku.getWireless_price()));
                }
            }

            mkCartItem.setNumber(num);
            mkCartItem.setSale_begin(String.valueOf(mkItem.getSale_begin()));
            mkCartItem.setSale_end(String.valueOf(mkItem.getSale_end()));
            cartItems.add(mkCartItem);
            Intent intent = new Intent(this,CartOrderActivity.class);
            intent.putExtra("cart_items", cartItems);
            // source_type 2 is passed to CartOrderActivity along with the single-line list.
            intent.putExtra("source_type", 2);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the selection each time the screen returns to the foreground, for example
        // after the login screen or order screen closes.
        detailSkuSelect();
    }

    /**
     * 返回SKU弹出层的数据
     */
    @Override
    public void onSkuChosen(MKItemSku itemSku, final int num, int action) {
        // Stores the chosen SKU uid and quantity before branching, so that a login detour can
        // reuse them through onEventMainThread.
        if (itemSku == null) {
            skuUid = null;
        }else{
            skuUid = itemSku.getSku_uid();
        }
        goodNum = num;
        switch (action) {
            case ADD_CART_ACTION:
                StringBuffer selectedValues = new StringBuffer();
                // Joins the chosen SKU's property values, each followed by a space, for the
                // selection label.
                for (MKItemSkuProperty mkItemSkuProperty : itemSku.getSku_property_list()) {
                    selectedValues.append(mkItemSkuProperty.getValue() + " ");
                }
                ((TextView)findViewById(R.id.sku_attr_select)).setText("已选择  ”" + selectedValues.toString() + "”");
                // Without login, this opens LoginActivity with a context string that
                // onEventMainThread matches to resume the add-cart.
                if (!MKUserCenter.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("loginContext", "detail-addcart");
                    startActivity(intent);
                    // Marks this screen as the one waiting, so only it reacts to the LoginEvent.
                    waitingLogin = true;
                } else {
                    addCart(skuUid, goodNum);
                }
                break;
            case NOW_BUY_ACTION:
                if (!MKUserCenter.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("loginContext", "detail-buy");
                    startActivity(intent);
                    waitingLogin = true;
                } else {
                    buy(skuUid, goodNum);
                }
                break;
            case ITEM_SELECT_ACTION:
                detailSkuSelect();
                break;
            case ITEM_SELECT_SHOW:
                detailSkuSelect();
                break;
        }
    }

    /**
     * Rebuilds selectProperty from the isSelected flags on the item's property list, updates the
     * selection label, and shows the matching SKU's own price when one exists.
     */
    private void detailSkuSelect() {
        StringBuffer sb = new StringBuffer();
        selectProperty.clear();
        if (mkItem != null && mkItem.getItem_sku_list()
                .length > 0) {
            // Values are appended in list order, each followed by a space.
            for (MKItemSkuProperty mkItemSkuProperty : mkItem.getSku_property_list()) {
                if (mkItemSkuProperty.isSelected()) {
                    sb.append(mkItemSkuProperty.getValue() + " ");
                    selectProperty.add(mkItemSkuProperty);
                }
            }
            // With nothing selected, the label falls back to the property names from getSkuKey.
            if (TextUtils.isEmpty(sb.toString())) {
                ((TextView)findViewById(R.id.sku_attr_select)).setText("选择  " + getSkuKey());
            } else {
                ((TextView)findViewById(R.id.sku_attr_select)).setText("已选择  ”" + sb.toString() + "”");
            }
            // A null result, meaning no SKU matches the selection, leaves the price and discount
            // views as they were.
            MKItemSku itemSku = getItemSku(selectProperty);
            if (itemSku != null) {
                ((TextView)findViewById(R.id.price)).setText(NumberUtil.getFormatPrice(itemSku.getWireless_price()));
                // The reference price and the discount badge are both hidden when this SKU's
                // current price is not below its market price.
                if (itemSku.getWireless_price() >= itemSku.getMarket_price()) {
                    findViewById(R.id.origin_price).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.origin_price).setVisibility(View.VISIBLE);
                }
                ((TextView)findViewById(R.id.origin_price)).setText("国内参考价：¥" + NumberUtil.getFormatPrice(itemSku.getMarket_price()));
                if (itemSku.getWireless_price() >= itemSku.getMarket_price()) {
                    findViewById(R.id.discount).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.discount).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called on the main thread for each LoginEvent; it replays the action that sent the user to
     * login, using the stored skuUid and goodNum.
     */
    public void onEventMainThread(LoginEvent evt) {
        // Only the screen that sent the user to login carries on after it.
        if (!waitingLogin) {
            return;
        }
        // Cleared before acting, so a second LoginEvent does not repeat the action.
        waitingLogin = false;
        if ("detail-addcart".equals(evt.loginContext)) {
            skuAction = ADD_CART_ACTION;
            addCart(skuUid, goodNum);
        } else if ("detail-buy".equals(evt.loginContext)) {
            skuAction = NOW_BUY_ACTION;
            buy(skuUid, goodNum);
        } else if (TextUtils.equals("detail-collect", evt.loginContext)) {
            collectHandle();
        } else if (TextUtils.equals("shopcart", evt.loginContext)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tag", ShopCartFragment.TAG);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        // Views registered with this listener that have no case here are ignored.
        switch (v.getId()) {
            case R.id.buy:
                // No mkItem check is needed here, because showSkuFragment returns early when the
                // item is not loaded.
                skuAction = NOW_BUY_ACTION;
                // Buy and add-to-cart both open the SKU panel first; the actual request is made
                // from onSkuChosen.
                showSkuFragment(skuAction);
                break;
            case R.id.addcart:
                if (mkItem != null) {
                    skuAction = ADD_CART_ACTION;
                    showSkuFragment(skuAction);
                }
                break;
            case R.id.rl_goto_cart:
                // Opening the cart requires login; otherwise the "shopcart" context is resumed
                // after login.
                if (!MKUserCenter.isLogin()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("loginContext", "shopcart");
                    startActivity(intent);
                    waitingLogin = true;
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("tag", ShopCartFragment.TAG);
                    startActivity(intent);
                }
                break;
            case R.id.sku_attr_layout:
                skuAction = ITEM_SELECT_ACTION;
                showSkuFragment(skuAction);
                break;
            case R.id.brand_layout:
                // to brand
                if (mkItem != null) {
                    Intent intent = new Intent(this, GoodsListActivity.class);
                    // The brand row is clickable only when setupView found a brand, so
                    // getItem_brand is non-null here.
                    intent.putExtra("brand_id", String.valueOf(mkItem.getItem_brand().getId()));
                    startActivity(intent);
                }
                break;
            case R.id.item_desc:

                // Switches between the description and comment tabs: it colors the active label
                // red, shows its web view and underline, and hides the other tab and the parameter
                // layout.
                mItemComment.setTextColor(getResources().getColor(R.color.default_black));
                mItemDesc.setTextColor(getResources().getColor(R.color.red));
                findViewById(R.id.item_desc_webview_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.item_param_layout).setVisibility(View.GONE);
                findViewById(R.id.item_comment_webview_layout).setVisibility(View.GONE);
                findViewById(R.id.item_desc_selected_line).setVisibility(View.VISIBLE);
                findViewById(R.id.item_comment_selected_line).setVisibility(View.INVISIBLE);
                break;

            case R.id.item_comment:
                mItemComment.setTextColor(getResources().getColor(R.color.red));
                mItemDesc.setTextColor(getResources().getColor(R.color.default_black));
                findViewById(R.id.item_desc_webview_layout).setVisibility(View.GONE);
                findViewById(R.id.item_param_layout).setVisibility(View.GONE);
                findViewById(R.id.item_comment_webview_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.item_desc_selected_line).setVisibility(View.INVISIBLE);
                findViewById(R.id.item_comment_selected_line).setVisibility(View.VISIBLE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.more:
                if (mkItem != null) {
                    // Builds the share link from the host and path resources plus the uid this
                    // screen was opened with.
                    String url = "http://" + getResources().getString(R.string.host) + getResources().getString(R.string.url_good_detail) + "?item_uid=" + mItemUid;
                    String title = mkItem.getItem_name();
                    String imgUrl = mkItem.getIcon_url();
                    String desc = mkItem.getItem_name();
                    showMoreDialogWithShare(title, desc, url, imgUrl, null);
                }
                break;
            case R.id.collect:
                // Collecting requires a loaded item and a login; otherwise the "detail-collect"
                // context is resumed after login.
                if (mkItem != null) {
                    if (!MKUserCenter.isLogin()) {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("loginContext", "detail-collect");
                        startActivity(intent);
                        waitingLogin = true;
                    } else {
                        collectHandle();
                    }
                }
                break;
            case R.id.detail_background:
            	// A tap on the dimmed background refreshes the selection and then closes the
            	// panel.
            	detailSkuSelect();
                hideSkuFragment();
                break;
            case R.id.detail_no_good_back:
                finish();
                break;
        }
    }

    /**
     * Chooses between removing and adding a favourite by the image's tag. On success it flips the
     * icon and tag; in every callback it restores clickability and hides the loading indicator.
     */
    private void collectHandle() {
        showLoading(false);
        if (mCollect.getTag().equals("collected")) {
            // Makes the button unclickable while the delete request runs; each callback makes it
            // clickable again.
            mCollect.setClickable(false);
            MKItemCenter.deleteCollect(new String[] {mkItem.getItem_uid()}, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject response) {
                    UIUtil.toast(DetailActivity.this, "取消收藏成功");
                    mCollect.setBackgroundResource(R.drawable.icon_collect);
                    mCollect.setClickable(true);
                    mCollect.setTag("collect");
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject response) {
                    // On a failed delete, the icon and tag keep their collected state, and no
                    // message is shown.
                    mCollect.setClickable(true);
                    hideLoading();
                }

                @Override
                public void onError() {
                    mCollect.setClickable(true);
                    hideLoading();
                }
            });
        } else {
            MKItemCenter.addCollect(new String[] {mkItem.getItem_uid()}, new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject response) {
                    UIUtil.toast(DetailActivity.this, "加入收藏成功");
                    mCollect.setBackgroundResource(R.drawable.icon_collected);
                    mCollect.setClickable(true);
                    mCollect.setTag("collected");
                    hideLoading();
                }

                @Override
                public void onFail(MKBaseObject response) {
                    // On a failed add, the icon and tag stay unchanged and a failure toast is
                    // shown.
                    UIUtil.toast(DetailActivity.this, "加入收藏失败");
                    mCollect.setClickable(true);
                    hideLoading();
                }

                @Override
                public void onError() {
                    UIUtil.toast(DetailActivity.this, "加入收藏失败");
                    mCollect.setClickable(true);
                    hideLoading();
                }
            });
        }
    }

    /**
     * 显示商品详情选择，如：颜色、大小
     */
    private void showSkuFragment(int action) {
        // The panel is built from the loaded item.
        if (mkItem == null) {
            // Returns early because the panel is built from the loaded item.
            return;
        }
        // Shows the dimmed background, which closes the panel when tapped.
        backFrameLayout.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        // A new panel is created for each open and added under the tag "sku"; hideSkuFragment
        // removes whichever instance skuFragment holds.
        skuFragment = SkuFragment.getInstance(action);

        skuFragment.setSkuListener(this);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved.
        ft.add(R.id.detail_sku_fragment, skuFragment, "sku").commitAllowingStateLoss();
    }

    private void hideSkuFragment() {

        // Does nothing when no panel has been opened or the panel is not currently visible.
        if (skuFragment == null || !skuFragment.isVisible()) {
            return;
        }
        backFrameLayout.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out);
        // Removes the panel with the slide-out animation and leaves skuFragment pointing at the
        // removed instance.
        ft.remove(skuFragment).commitAllowingStateLoss();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open panel, consuming the key; otherwise it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (skuFragment != null && skuFragment.isVisible()) {
                detailSkuSelect();
                hideSkuFragment();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 获取商品属性名，如：颜色、大小
    private String getSkuKey() {
        // Collects the distinct property names; a HashSet does not define order, so the names may
        // appear in any order. For example, color/red, color/blue and size/M give "color size " or
        // "size color ", each name followed by a space.
        Set<String> attrSet = new HashSet<String> ();
        for (MKItemSkuProperty skuProperty : mkItem.getSku_property_list()) {
            attrSet.add(skuProperty.getName());
        }

        StringBuffer sb = new StringBuffer();
        for (Object str : attrSet.toArray()) {
            sb.append(str.toString() + " ");
        }
        return sb.toString();
    }

    /**
     * Pages over a fixed list of prebuilt views, used by both the inline banner and the
     * full-screen viewer.
     */
    class SimpleAdapter extends PagerAdapter {

        private ArrayList<View> mViewList = new ArrayList<View>();

        public SimpleAdapter(ArrayList<View> views) {
            mViewList = views;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild its pages whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            // Detaches the view from the container first, so the same view is not added twice when
            // the pager re-creates a page.
            container.removeView(view);
            container.addView(view);
            return view;
        }

    }

    /**
     * Returns the first SKU whose properties contain every selected name and value pair. The
     * search stops with null as soon as it reaches a SKU whose property count differs from the
     * selection size.
     */
    private MKItemSku getItemSku(ArrayList<MKItemSkuProperty> pList) {
        for (MKItemSku itemSku : mkItem.getItem_sku_list()) {
            if (pList.size() != itemSku.getSku_property_list().length) {
                return null;
            }
            // result[i] becomes true when selected property i appears among this SKU's properties.
            boolean[] result = new boolean[pList.size()];
            for (int i = 0; i < pList.size(); i++) {
                MKItemSkuProperty skuProperty = pList.get(i);
                // The inner bound is the selection size, which equals this SKU's property count
                // after the check above.
                for (int j = 0; j < pList.size(); j++) {
                    if (TextUtils.equals(skuProperty.getName(), itemSku.getSku_property_list()[j].getName())
                            && TextUtils.equals(skuProperty.getValue(), itemSku.getSku_property_list()[j].getValue())) {
                        result[i] = true;
                    }
                }
            }
            // For example, selecting color=red and size=M matches a SKU listing size=M and
            // color=red, because both flags are set; missing either pair leaves a false flag and
            // the search moves on.
            boolean allFound = true;
            for (boolean b : result) {
                allFound = allFound & b;
            }
            if (allFound) {
                return itemSku;
            }
        }
        return null;
    }
}
