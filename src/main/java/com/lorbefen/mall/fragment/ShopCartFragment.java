/*
 * Shows the user's shopping cart and lets them pay for or delete items. The cart has two modes,
 * checkout and delete-edit. The right-hand title text records which mode is active, and the label
 * on goPay decides what that button does. The allSelect icon and goPay serve both modes, and each
 * mode keeps its own select-all flag. onResume resets both flags and calls initData, which fetches
 * the cart through MKCartCenter, refills the shared cartList behind the adapter, and recomputes
 * the total and the badge count. EventBus handlers, registered in onActivityCreated and
 * unregistered in onDestroyView, keep the select-all icon and the delete dialog in step with
 * row-level changes.
 */
package com.lorbefen.mall.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.CartOrderActivity;
import com.lorbefen.mall.adapter.CartGoodAdapter;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.event.CartDeleteGoodEvent;
import com.lorbefen.mall.event.CartDeleteSelectEvent;
import com.lorbefen.mall.event.CartRefreshEvent;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopCartFragment extends BaseFragment {

    public static String TAG = ShopCartFragment.class.getName();

    private ListView cartListView;
    private CartGoodAdapter adapter;
    private Dialog deleteDialog;
    private TextView sumMoneyText;
    /**
     * topNum is the cart badge, which lives in the host activity's layout rather than in this
     * fragment's view.
     */
    private TextView goPay, topNum;
    private ImageView allSelect;
    private RelativeLayout cartLayout;
    private RelativeLayout payLayout;
    private LinearLayout nullLayout;
    private TitleBar titleBar;

    /**
     * The code keeps this one instance and changes it in place with clear, add and iterator
     * removal, calling notifyDataSetChanged after each change.
     */
    private List<MKCartItem> cartList = new ArrayList<MKCartItem>();
    /**
     * The two flags are kept apart so that switching modes can restore each mode's select-all
     * icon; allSelect only ever shows the flag of the current mode.
     */
    private boolean isPayAllSelect = false;
    private boolean isDeleteAllSelect = false;
    /**
     * Rebuilt from zero on every calcSumMoney call, never updated incrementally.
     */
    private int sumMoney = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initListener because the listeners are attached to the views it
        // finds, and both need getView, which is only available after onCreateView.
        initView();
        initListener();
        // Registration happens only once the views exist, because every event handler touches
        // allSelect or deleteDialog.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        cartListView = (ListView) getView().findViewById(R.id.cart_list_view);
        nullLayout = (LinearLayout) getView().findViewById(R.id.cart_null);
        cartLayout = (RelativeLayout) getView().findViewById(R.id.shop_cart_layout);
        titleBar = (TitleBar) getView().findViewById(R.id.cart_title);
        allSelect = (ImageView) getView().findViewById(R.id.cart_all_select);
        payLayout = (RelativeLayout) getView().findViewById(R.id.cart_pay_layout);
        goPay = (TextView) getView().findViewById(R.id.shop_cart_go_pay);
        sumMoneyText = (TextView) getView().findViewById(R.id.shop_cart_sum_money);
        topNum = (TextView) getActivity().findViewById(R.id.cart_top_num);
        adapter = new CartGoodAdapter(getActivity(), cartList);
        cartListView.setAdapter(adapter);
        initDialog();
    }

    private void initListener() {
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The right text still reads the edit label ("编辑"), so this press enters delete
                // mode. The total is hidden and goPay is restyled as the delete button ("删除").
                if (TextUtils.equals("编辑", titleBar.getRightText())) {
                    titleBar.setRightText("完成");
                    adapter.notifyDataSetChanged();
                    sumMoneyText.setVisibility(View.GONE);
                    goPay.setBackgroundResource(R.drawable.shape_border_red);
                    goPay.setText("删除");
                    goPay.setTextColor(getResources().getColor(R.color.red));
                    for (MKCartItem item : cartList) {
                        item.setDeleteEdit(true);
                    }
                    // The icon shows the delete-mode flag as it was last left, not the checkout
                    // flag.
                    if (isDeleteAllSelect) {
                        allSelect.setImageResource(R.drawable.selected);
                    } else {
                        allSelect.setImageResource(R.drawable.unselect);
                    }
                } else {
                    // Leaving delete mode restores the checkout label ("去结算"), which goPay's click
                    // handler tests for, and clears every item's delete-edit mark.
                    titleBar.setRightText("编辑");
                    adapter.notifyDataSetChanged();
                    sumMoneyText.setVisibility(View.VISIBLE);
                    goPay.setBackgroundResource(R.drawable.shape_ring_full_red);
                    goPay.setText("去结算");
                    goPay.setTextColor(getResources().getColor(R.color.white));
                    for (MKCartItem item : cartList) {
                        item.setDeleteEdit(false);
                    }
                    if (isPayAllSelect) {
                        allSelect.setImageResource(R.drawable.selected);
                    } else {
                        allSelect.setImageResource(R.drawable.unselect);
                    }
                }
            }
        });
        allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In checkout mode the toggle sets every item's cart-select flag and recomputes
                // the total. In delete mode it only sets delete-select flags, so the total is left
                // alone.
                if (TextUtils.equals("编辑", titleBar.getRightText())) {
                    if (isPayAllSelect) {
                        isPayAllSelect = false;
                        allSelect.setImageResource(R.drawable.unselect);
                    } else {
                        isPayAllSelect = true;
                        allSelect.setImageResource(R.drawable.selected);
                    }
                    for (MKCartItem item : cartList) {
                        item.setCartSelect(isPayAllSelect);
                    }
                    calcSumMoney();
                } else {
                    if (isDeleteAllSelect) {
                        isDeleteAllSelect = false;
                        allSelect.setImageResource(R.drawable.unselect);
                    } else {
                        isDeleteAllSelect = true;
                        allSelect.setImageResource(R.drawable.selected);
                    }
                    for (MKCartItem item : cartList) {
                        item.setDeleteSelect(isDeleteAllSelect);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label tells the modes apart. For example, with 3 items of which 2 are
                // cart-selected, a list of those 2 is passed on under "cart_items" with
                // "source_type" set to 1.
                if (TextUtils.equals("去结算", goPay.getText().toString())) {
                    List<MKCartItem> selectCart = new ArrayList<MKCartItem>();
                    for (MKCartItem item : cartList) {
                        if (item.isCartSelect()) {
                            selectCart.add(item);
                        }
                    }
                    if (selectCart.size() == 0) {
                        UIUtil.toast(getActivity(), "您还没有选择商品哦");
                        return;
                    }
                    Intent intent = new Intent(getActivity(), CartOrderActivity.class);
                    // The cast is needed because putExtra takes a Serializable, and ArrayList
                    // implements it.
                    intent.putExtra("cart_items", (java.io.Serializable) selectCart);
                    intent.putExtra("source_type", 1);
                    startActivity(intent);
                } else {
                    // The confirm dialog opens only when at least one item is marked for deletion;
                    // the loop stops at the first marked item.
                    boolean isOpen = false;
                    for (MKCartItem item : cartList) {
                        if (item.isDeleteSelect()) {
                            isOpen = true;
                            break;
                        }
                    }
                    if (!isOpen) {
                        UIUtil.toast(getActivity(), "您还没有选择需要删除的商品哦");
                        return;
                    }
                    deleteDialog.show();
                }
            }
        });
        cartListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the delete confirmation only while goPay reads the delete
                // label. Returning true consumes the long click in both modes.
                if (TextUtils.equals("删除", goPay.getText().toString())) {
                    deleteDialog.show();
                }
                return true;
            }
        });
    }

    public void initData() {
        showLoading(false);
        MKCartCenter.getCartList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                // The list is cleared before it is refilled, so repeated loads from onResume do
                // not duplicate items.
                cartList.clear();
                MKCartResponse response = (MKCartResponse) baseObject;
                // When the server reports zero items, no rows are added. showCartList(false) then
                // hides the badge and stores a count of 0 instead of calling calcSumMoney.
                if (response.getData().getTotal_count() == 0) {
                    showCartList(false);
                } else {
                    for (MKCartItem item : response.getData().getCart_item_list()) {
                        cartList.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    showCartList(true);
                    // Runs after the refill so that the total and badge reflect the fresh list.
                    calcSumMoney();
                }
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
                // A failed request shows the same empty-cart view as a cart with zero items.
                showCartList(false);
            }

            @Override
            public void onError() {
                hideLoading();
                showCartList(false);
            }
        });
    }

    /**
     * When isRefresh is set, this recomputes the total and re-derives the checkout select-all icon
     * from the items' current flags.
     */
    public void onEventMainThread(CartRefreshEvent event) {
        if (event.isRefresh) {
            calcSumMoney();
            setPayAllSelect();
        }
    }

    /**
     * The flag becomes true only if no item is unselected, so an empty list also counts as all
     * selected. The first unselected item sets it false and returns.
     */
    private void setPayAllSelect() {
        for (MKCartItem item : cartList) {
            if (!item.isCartSelect()) {
                isPayAllSelect = false;
                allSelect.setImageResource(R.drawable.unselect);
                return;
            }
        }
        isPayAllSelect = true;
        allSelect.setImageResource(R.drawable.selected);
    }

    /**
     * Mirrors setPayAllSelect for the delete-select flags: any unmarked item clears
     * isDeleteAllSelect, otherwise it is set.
     */
    public void onEventMainThread(CartDeleteSelectEvent event) {
        if (event.isDelete) {
            for (MKCartItem item : cartList) {
                if (!item.isDeleteSelect()) {
                    isDeleteAllSelect = false;
                    allSelect.setImageResource(R.drawable.unselect);
                    return;
                }
            }
            isDeleteAllSelect = true;
            allSelect.setImageResource(R.drawable.selected);
        }
    }

    /**
     * Lets a delete request raised elsewhere open the same confirmation dialog.
     */
    public void onEventMainThread(CartDeleteGoodEvent event) {
        if (event.isDelete) {
            deleteDialog.show();
        }
    }

    private void initDialog() {
        // The null check makes the dialog and its listeners build only once per fragment instance.
        if (null == deleteDialog) {
            deleteDialog = new Dialog(getActivity(), R.style.dialog_loaing);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose, null);
            TextView titleText = (TextView) view.findViewById(R.id.pay_type_label);
            titleText.setText("确定删除吗？");
            deleteDialog.setContentView(view);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(true);
            // The buttons are found through the dialog, which works because setContentView has
            // already installed the inflated view.
            Button buttonOne = (Button) deleteDialog.findViewById(R.id.method_one);
            Button buttonTwo = (Button) deleteDialog.findViewById(R.id.method_two);
            buttonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            buttonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the uid of each item marked for deletion, in list order.
                    List<String> cart_item_uid_list = new ArrayList<String>();
                    for (MKCartItem item : cartList) {
                        if (item.isDeleteSelect()) {
                            cart_item_uid_list.add(item.getCart_item_uid());
                        }
                    }
                    MKCartCenter.removeCart(cart_item_uid_list.toArray(new String[cart_item_uid_list.size()]), new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject baseObject) {
                            // Items are removed locally only after the server succeeds, using the
                            // same delete flags. Removing through the iterator avoids the
                            // ConcurrentModificationException that a for-each loop would throw.
                            Iterator<MKCartItem> it = cartList.iterator();
                            while (it.hasNext()) {
                                MKCartItem item = it.next();
                                if (item.isDeleteSelect()) {
                                    it.remove();
                                }
                            }
                            adapter.notifyDataSetChanged();
                            calcSumMoney();
                            // When the cart becomes empty, both select-all flags and the icon are
                            // reset and the edit button is hidden.
                            if (cartList.size() == 0) {
                                showCartList(false);
                                isPayAllSelect = false;
                                isDeleteAllSelect = false;
                                titleBar.hideRight();
                                allSelect.setImageResource(R.drawable.unselect);
                            } else {
                                showCartList(true);
                            }
                            deleteDialog.dismiss();
                        }

                        @Override
                        public void onFail(MKBaseObject baseObject) {
                            // On failure or error the list stays unchanged and only the dialog
                            // closes.
                            deleteDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            deleteDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * The total counts only cart-selected items, but the badge counts the quantity of every item.
     * For example, with item A priced "1200" at quantity 2 (selected) and item B priced "500" at
     * quantity 3 (not selected), sumMoney = 1200 × 2 = 2400 and cartNum = 5.
     */
    private void calcSumMoney() {
        sumMoney = 0;
        int cartNum = 0;
        for (MKCartItem item : cartList) {
            if (item.isCartSelect()) {
                // strToInt turns the price string into an integer before it is multiplied by the
                // quantity, so sumMoney is an int total.
                sumMoney += NumberUtil.strToInt(item.getWireless_price()) * item.getNumber();
            }
            cartNum += item.getNumber();
        }
        sumMoneyText.setText("合计：￥" + NumberUtil.getFormatPrice(sumMoney));
        // The summed count is stored through DataUtil and then drives the badge, which is hidden
        // below 1.
        DataUtil.setCartNum(getActivity(), cartNum);
        if (cartNum < 1) {
            topNum.setVisibility(View.GONE);
        } else {
            topNum.setVisibility(View.VISIBLE);
            topNum.setText(String.valueOf(cartNum));
        }
    }

    /**
     * true shows the list, the pay bar and the edit button. false shows the empty layout, hides
     * the badge and stores a count of 0.
     */
    private void showCartList(boolean isShow) {
        if (isShow) {
            nullLayout.setVisibility(View.GONE);
            cartLayout.setVisibility(View.VISIBLE);
            payLayout.setVisibility(View.VISIBLE);
            titleBar.showRight();
        } else {
            nullLayout.setVisibility(View.VISIBLE);
            cartLayout.setVisibility(View.GONE);
            payLayout.setVisibility(View.GONE);
            titleBar.hideRight();
            topNum.setVisibility(View.GONE);
            DataUtil.setCartNum(null, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both select-all flags are reset every time the fragment resumes, before initData reloads
        // the items.
        isDeleteAllSelect = false;
        isPayAllSelect = false;
        allSelect.setImageResource(R.drawable.unselect);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated, so the handlers stop receiving events
        // once the views are gone.
        EventBus.getDefault().unregister(this);
    }
}
