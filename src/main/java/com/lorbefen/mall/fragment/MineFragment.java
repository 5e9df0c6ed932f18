/*
 * Shows the user's profile page: name and avatar, four order-status badges, voucher, gold and
 * coupon totals, and entries that open other screens. onActivityCreated binds the views and click
 * handlers once. Each time the fragment is shown again through onHiddenChanged, initView rebinds
 * the views and initData resets the figures to zero, then fires four user-center requests whose
 * callbacks fill in the badges and totals. Only the order-count request drives the loading
 * indicator. onClick sends each tapped area to an activity, with an order_type extra for the order
 * list, or to a URI through Nav.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.statistic.MKOrderStatistic;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.AddressManageActivity;
import com.lorbefen.mall.activity.CertificationActivity;
import com.lorbefen.mall.activity.CouponManageActivity;
import com.lorbefen.mall.activity.MyCollectionActivity;
import com.lorbefen.mall.activity.MyHistoryActivity;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.SettingActivity;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static String TAG = MineFragment.class.getName();
    private View mView;
    /**
     * Passed unchanged to getMyWealth. The response entries are then sorted by their own wealth
     * type in the success callback.
     */
    private int wealth_type = 0;
    /**
     * Coupon status sent to getCouponList. Only the response's total_count is shown.
     */
    private int coupon_type = CouponManageActivity.UNUSE_COUPON;
    /**
     * Sent together with 0L to getCouponList. Only the response's total_count is displayed, so the
     * returned items themselves are not read here.
     */
    private int couponCount = 65535;

    private RelativeLayout settingLayout;
    private FrameLayout unpayLayout;
    private FrameLayout unsendLayout;
    private FrameLayout unreceiveLayout;
    private FrameLayout uncommentLayout;
    private RelativeLayout allOrderLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout verifyLayout;
    private RelativeLayout collectionLayout;
    private RelativeLayout invitationLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout connectionLayout;

    private TextView gold;
    private TextView voucher;
    private TextView coupon;
    private TextView name;
    private ImageView photoView;
    /**
     * Badge counts for the four order states. These are looked up through the activity rather than
     * mView (see initView).
     */
    private TextView unpayNum;
    private TextView unsendNum;
    private TextView unreceiveNum;
    private TextView uncommentNum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mView and returned on later calls, so initView finds the
        // same widgets. Text set earlier stays until clearStatus runs.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_mine, container, false);

        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initView();
            initData();
        }
    }

    /**
     * Repeating this rebinds the same widgets because mView is reused. On each call the avatar is
     * decoded from a drawable and passed to createCircleImage with 60 dp converted to pixels. The
     * name shows the stored user_name, or empty text until getUserInfo has stored one.
     */
    private void initView() {
        settingLayout = (RelativeLayout) mView.findViewById(R.id.mine_setting);
        unpayLayout = (FrameLayout) mView.findViewById(R.id.unpay_layout);
        unsendLayout = (FrameLayout) mView.findViewById(R.id.unsend_layout);
        unreceiveLayout = (FrameLayout) mView.findViewById(R.id.unreceive_layout);
        uncommentLayout = (FrameLayout) mView.findViewById(R.id.uncomment_layout);
        allOrderLayout = (RelativeLayout) mView.findViewById(R.id.all_order_layout);
        addressLayout = (RelativeLayout) mView.findViewById(R.id.mine_address);
        verifyLayout = (RelativeLayout) mView.findViewById(R.id.mine_verify);
        collectionLayout = (RelativeLayout) mView.findViewById(R.id.mine_collection);
        invitationLayout = (RelativeLayout) mView.findViewById(R.id.mine_invitation);
        historyLayout = (RelativeLayout) mView.findViewById(R.id.mine_history);
        connectionLayout = (RelativeLayout) mView.findViewById(R.id.mine_connection);
        gold = (TextView) mView.findViewById(R.id.gold);
        voucher = (TextView) mView.findViewById(R.id.voucher);
        coupon = (TextView) mView.findViewById(R.id.coupon);
        name = (TextView) mView.findViewById(R.id.user_name);
        photoView = (ImageView) mView.findViewById(R.id.photo_image);
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
        photoView.setImageBitmap(UIUtil.createCircleImage(photo, AndroidUtil.dpToPx(60, getActivity())));
        name.setText(MKStorage.getStringValue("user_name", ""));
        // These are resolved through the activity, so they must be reachable from the activity's
        // view hierarchy; findViewById returns null otherwise.
        unpayNum = (TextView) getActivity().findViewById(R.id.unpay_num);
        unsendNum = (TextView) getActivity().findViewById(R.id.unsend_num);
        unreceiveNum = (TextView) getActivity().findViewById(R.id.unreceive_num);
        uncommentNum = (TextView) getActivity().findViewById(R.id.uncomment_num);
    }

    /**
     * Hides all badges and sets the totals to zero before a refresh. A failed request therefore
     * leaves zeros rather than values from the previous visit.
     */
    private void clearStatus() {
        unpayNum.setVisibility(View.GONE);
        unsendNum.setVisibility(View.GONE);
        unreceiveNum.setVisibility(View.GONE);
        uncommentNum.setVisibility(View.GONE);
        voucher.setText("￥0");
        gold.setText("0个");
        coupon.setText("0张");
    }

    /**
     * Every registered view is routed to onClick below. coupon_layout is looked up directly
     * because no field holds it.
     */
    private void initListener() {
        settingLayout.setOnClickListener(this);
        unpayLayout.setOnClickListener(this);
        unsendLayout.setOnClickListener(this);
        unreceiveLayout.setOnClickListener(this);
        uncommentLayout.setOnClickListener(this);
        allOrderLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        verifyLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        invitationLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        connectionLayout.setOnClickListener(this);
        gold.setOnClickListener(this);
        mView.findViewById(R.id.coupon_layout).setOnClickListener(this);
    }

    /**
     * clearStatus runs first so no stale figure survives. The four requests are then started one
     * after another, and each callback updates only its own widgets, so their completion order
     * does not matter. showLoading(false) is matched by hideLoading only in the order-count
     * callbacks, so the indicator ends with that request whatever happens to the other three.
     */
    public void initData() {
        clearStatus();
        showLoading(false);
        MKUserCenter.getOrderNumber(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKOrderStatisticResponse mkOrderStatisticResponse = (MKOrderStatisticResponse) baseObject;
                MKOrderStatistic mkOrderStatistic = mkOrderStatisticResponse.getData();
                // A badge shows only when its count is positive. For example, initial_order_num 3
                // sets the unpay badge to "3" and makes it visible, while 0 hides it. The mapping
                // is initial to unpay, payed to unsend, delivered to unreceive, and receipted to
                // uncomment.
                if (mkOrderStatistic.getInitial_order_num() > 0) {
                    unpayNum.setText(String.valueOf(mkOrderStatistic.getInitial_order_num()));
                    unpayNum.setVisibility(View.VISIBLE);
                } else {
                    unpayNum.setVisibility(View.GONE);
                }
                if (mkOrderStatistic.getPayed_order_num() > 0) {
                    unsendNum.setText(String.valueOf(mkOrderStatistic.getPayed_order_num()));
                    unsendNum.setVisibility(View.VISIBLE);
                } else {
                    unsendNum.setVisibility(View.GONE);
                }
                if (mkOrderStatistic.getDelivered_order_num() > 0) {
                    unreceiveNum.setText(String.valueOf(mkOrderStatistic.getDelivered_order_num()));
                    unreceiveNum.setVisibility(View.VISIBLE);
                } else {
                    unreceiveNum.setVisibility(View.GONE);
                }
                if (mkOrderStatistic.getReceipted_order_num() > 0) {
                    uncommentNum.setText(String.valueOf(mkOrderStatistic.getReceipted_order_num()));
                    uncommentNum.setVisibility(View.VISIBLE);
                } else {
                    uncommentNum.setVisibility(View.GONE);
                }
            }

            // On failure the badges stay hidden from clearStatus, and only the loading indicator
            // is dismissed.
            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
            }
        });

        MKUserCenter.getUserInfo(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKUserInfoResponse response = (MKUserInfoResponse) baseObject;
                // The name is stored first and then read back, so the header and later initView
                // calls show the same value. The user id, as a string, is passed to
                // JPushUtil.setAlias.
                MKStorage.setStringValue("user_name", response.getData().getUser().getUser_name());
                name.setText(MKStorage.getStringValue("user_name", ""));
                JPushUtil.setAlias(getActivity(), String.valueOf(response.getData().getUser().getId()));
            }

            // On failure the name already read from storage stays as it is.
            @Override
            public void onFail(MKBaseObject baseObject) {

            }

            @Override
            public void onError() {

            }
        });

        MKUserCenter.getMyWealth(wealth_type, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKWealthResponse mkWealthResponse = (MKWealthResponse) baseObject;
                // A type 1 entry sets the voucher text to ￥ plus the formatted price. A type 2
                // entry sets gold to the raw amount plus 个. Other types are ignored, and if a type
                // repeats, the last entry wins. A type missing from the list keeps the zero text
                // set by clearStatus.
                for (MKWealth wealth : mkWealthResponse.getData().getWealth_account_list()) {
                    if (wealth.getWealth_type() == 1) {
                        voucher.setText("￥" + NumberUtil.getFormatPrice(wealth.getAmount()));
                    } else if (wealth.getWealth_type() == 2) {
                        gold.setText(wealth.getAmount() + "个");
                    }
                }

            }

            // On failure voucher and gold keep their zero text.
            @Override
            public void onFail(MKBaseObject baseObject) {

            }

            @Override
            public void onError() {

            }
        });

        MKUserCenter.getCouponList(coupon_type, 0L, couponCount, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKCouponResponse mkCouponResponse = (MKCouponResponse) baseObject;
                // Shows the total count whatever number of items came back. For example,
                // total_count 5 gives "5张".
                coupon.setText(mkCouponResponse.getData().getTotal_count() + "张");
            }

            @Override
            public void onFail(MKBaseObject baseObject) {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Order entries open MyOrderActivity with order_type as a string: "0" for all orders, and
        // "1" to "4" for the unpay, unsend, unreceive and uncomment tiles, in the same order as
        // the badges. Invitation and connection open URIs taken from string resources through Nav
        // instead of an activity class.
        switch (v.getId()) {
            case R.id.coupon_layout:
                startActivity(new Intent(getActivity(), CouponManageActivity.class));
                break;
            case R.id.unpay_layout:
                Intent unpaidIntent = new Intent(getActivity(), MyOrderActivity.class);
                unpaidIntent.putExtra("order_type", String.valueOf(1));
                startActivity(unpaidIntent);
                break;
            case R.id.unsend_layout:
                Intent unsentIntent = new Intent(getActivity(), MyOrderActivity.class);
                unsentIntent.putExtra("order_type", String.valueOf(2));
                startActivity(unsentIntent);
                break;
            case R.id.unreceive_layout:
                Intent unreceivedIntent = new Intent(getActivity(), MyOrderActivity.class);
                unreceivedIntent.putExtra("order_type", String.valueOf(3));
                startActivity(unreceivedIntent);
                break;
            case R.id.uncomment_layout:
                Intent uncommentedIntent = new Intent(getActivity(), MyOrderActivity.class);
                uncommentedIntent.putExtra("order_type", String.valueOf(4));
                startActivity(uncommentedIntent);
                break;
            case R.id.all_order_layout:
                Intent allOrdersIntent = new Intent(getActivity(), MyOrderActivity.class);
                allOrdersIntent.putExtra("order_type", String.valueOf(0));
                startActivity(allOrdersIntent);
                break;
            case R.id.mine_address:
                startActivity(new Intent(getActivity(), AddressManageActivity.class));
                break;
            case R.id.mine_verify:
                startActivity(new Intent(getActivity(), CertificationActivity.class));
                break;
            case R.id.mine_collection:
                startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                break;
            case R.id.mine_invitation:
                Nav.from(getActivity()).toUri(getString(R.string.url_invitation_list));
                break;
            case R.id.mine_history:
                startActivity(new Intent(getActivity(), MyHistoryActivity.class));
                break;
            case R.id.mine_connection:
                Nav.from(getActivity()).toUri(getString(R.string.url_connection));
                break;
            case R.id.mine_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }
}
