/*
 * Binds each cart item in a shared list to a row that shows its name, prices, delivery source,
 * quantity, image and a check mark, and turns taps on the row into cart actions. getView reads
 * per-item flags on MKCartItem (delete-edit mode, delete and cart selection, add and decrease
 * enabled) to pick icons and button states. The click handlers change those flags, call
 * notifyDataSetChanged to redraw, and post EventBus events so the screen that owns the list can
 * recompute totals or its delete bar. Quantity changes go through MKCartCenter.updateCart first,
 * and the local count changes only in onSuccess, so a failed request leaves the shown number as it
 * was.
 */
package com.lorbefen.mall.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.network.MKImage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.CartDeleteGoodEvent;
import com.lorbefen.mall.event.CartDeleteSelectEvent;
import com.lorbefen.mall.event.CartRefreshEvent;
import com.lorbefen.mall.nav.Nav;
import com.lorbefen.mall.utils.NumberUtil;

import java.util.List;

public class CartGoodAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so flag changes made here are visible on the same item objects the caller
     * holds, and edits by the caller show up after notifyDataSetChanged.
     */
    private List<MKCartItem> list;

    public CartGoodAdapter(Context context, List<MKCartItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; this matches BaseAdapter's
        // default of no stable ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Final so the listeners built below capture this item; they are rebuilt on every bind, so
        // a recycled row's handlers always act on the item it currently shows.
        final MKCartItem item = list.get(position);

        // Views are looked up only when a row is first inflated and then cached in a ViewHolder
        // stored as the row's tag; recycled rows read it back instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_cart, null);
            holder = new ViewHolder();
            holder.cartLine = convertView.findViewById(R.id.cart_bottom_line);
            holder.nameView = (TextView) convertView.findViewById(R.id.shop_cart_name);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.shop_cart_current_price);
            holder.originPrice = (TextView) convertView.findViewById(R.id.shop_cart_origin_price);
            holder.cartStyle = (TextView) convertView.findViewById(R.id.shop_cart_style);
            holder.goodNum = (TextView) convertView.findViewById(R.id.shop_cart_good_num);
            holder.goodImage = (ImageView) convertView.findViewById(R.id.shop_cart_image);
            holder.cartSelect = (ImageView) convertView.findViewById(R.id.shop_cart_select);
            holder.cartDecrease = (ImageButton) convertView.findViewById(R.id.shop_cart_decrease);
            holder.cartAdd = (ImageButton) convertView.findViewById(R.id.shop_cart_add);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_cart_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Resets both buttons to enabled and clickable so that a recycled row does not keep the
        // state of the item it showed before; the item's own flags are applied further down.
        holder.cartAdd.setEnabled(true);
        holder.cartAdd.setClickable(true);

        holder.cartDecrease.setEnabled(true);
        holder.cartDecrease.setClickable(true);

        //使用cartItem显示名称,图片
        holder.nameView.setText(item.getItem_name());
        holder.currentPrice.setText(NumberUtil.getFormatPrice(item.getWireless_price()));
        holder.originPrice.setText("￥" + NumberUtil.getFormatPrice(item.getMarket_price()));
        holder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Both prices are compared as longs through NumberUtil.strToLong; the struck-through
        // market price shows only when the selling price is strictly lower, so equal prices hide
        // it.
        if (NumberUtil.strToLong(item.getWireless_price()) >= NumberUtil.strToLong(item.getMarket_price())) {
            holder.originPrice.setVisibility(View.GONE);
        } else {
            holder.originPrice.setVisibility(View.VISIBLE);
        }

        //获取货物来源
        holder.cartStyle.setText(getGoodSource(item.getDelivery_type()));
        holder.goodNum.setText(String.valueOf(item.getNumber()));
        // The placeholder is set before any load, so a recycled row never shows the previous
        // item's picture while loading or when this item has no icon URL.
        holder.goodImage.setImageResource(R.drawable.placeholder_shoppingcart);

        if (!TextUtils.isEmpty(item.getIcon_url())) {
            MKImage.getInstance().getImage(item.getIcon_url(), holder.goodImage);
        }

        // The divider is hidden under the last row only.
        if (position == list.size() - 1) {
            holder.cartLine.setVisibility(View.GONE);
        } else {
            holder.cartLine.setVisibility(View.VISIBLE);
        }

        // The check mark follows the delete selection in delete-edit mode and the checkout
        // selection otherwise; the two flags are kept separately, so toggling in one mode leaves
        // the other mode's choice intact.
        holder.cartSelect.setImageResource(R.drawable.unselect);
        if (item.isDeleteEdit()) {
            if (item.isDeleteSelect()) {
                holder.cartSelect.setImageResource(R.drawable.selected);
            } else {
                holder.cartSelect.setImageResource(R.drawable.unselect);
            }
        } else {
            if (item.isCartSelect()) {
                holder.cartSelect.setImageResource(R.drawable.selected);
            } else {
                holder.cartSelect.setImageResource(R.drawable.unselect);
            }
        }

        //开关
        holder.cartAdd.setEnabled(item.isAddEnable());
        holder.cartDecrease.setEnabled(item.isDecreaseEnable());

        // The quantity rule runs last. Below 2 the decrease button is always off, which keeps 1
        // as the minimum; otherwise it stays off while its request runs.
        if (item.getNumber() < 2) {
            holder.cartDecrease.setImageResource(R.drawable.subtract_disable);
            holder.cartDecrease.setEnabled(false);
        } else {
            holder.cartDecrease.setImageResource(R.drawable.subtract_enable);
            holder.cartDecrease.setEnabled(item.isDecreaseEnable());
        }

        // Tapping the row opens the product detail page through Nav, with a URL built from the
        // R.string.host resource and the item's item_uid.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Nav.from(CartGoodAdapter.this.context).toUri("http://" + context.getResources().getString(R.string.host) + "/detail.html?" + "item_uid=" + item.getItem_uid());
            }
        });

        // A long press marks this item for deletion, redraws, and posts CartDeleteGoodEvent;
        // returning true consumes the press, so no click follows.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                item.setDeleteSelect(true);
                CartGoodAdapter.this.notifyDataSetChanged();
                EventBus.getDefault().post(new CartDeleteGoodEvent(true));
                return true;
            }
        });

        //此处使用购物车更新,需要根据 缓存的CartItem
        holder.cartAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling add and redrawing at once stops a second tap from sending another
                // update before the first one has answered.
                item.setAddEnable(false);
                CartGoodAdapter.this.notifyDataSetChanged();

                // Sends the new absolute quantity, for example 4 when 3 is shown; the local number
                // is raised only after the server accepts it.
                MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() + 1, new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject response) {
                        item.setAddEnable(true);
                        item.setNumber(item.getNumber() + 1);
                        CartGoodAdapter.this.notifyDataSetChanged();
                        // CartRefreshEvent tells subscribers that totals or selections may have
                        // changed.
                        EventBus.getDefault().post(new CartRefreshEvent(true));
                    }

                    @Override
                    public void onFail(MKBaseObject response) {
                        // On failure or error only the button comes back; the count stays as it
                        // was.
                        item.setAddEnable(true);
                        CartGoodAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        item.setAddEnable(true);
                        CartGoodAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });

        holder.cartDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same in-flight guard as the add button, applied to decrease.
                item.setDecreaseEnable(false);
                CartGoodAdapter.this.notifyDataSetChanged();

                // A request goes out only above 1, so for example 2 becomes a request for 1 and
                // the quantity never drops below 1.
                if (item.getNumber() > 1) {
                    MKCartCenter.updateCart(item.getCart_item_uid(), item.getNumber() - 1, new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject response) {
                            item.setDecreaseEnable(true);
                            item.setNumber(item.getNumber() - 1);
                            CartGoodAdapter.this.notifyDataSetChanged();

                            EventBus.getDefault().post(new CartRefreshEvent(true));
                        }

                        @Override
                        public void onFail(MKBaseObject response) {
                            item.setDecreaseEnable(true);
                            CartGoodAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void onError() {
                            item.setDecreaseEnable(true);
                            CartGoodAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        holder.cartSelect.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Flips the flag that matches the current mode, posts the event that matches that
                // mode, and then redraws once for either branch.
                if (item.isDeleteEdit()) {
                    item.setDeleteSelect(!item.isDeleteSelect());
                    EventBus.getDefault().post(new CartDeleteSelectEvent(true));
                } else {
                    item.setCartSelect(!item.isCartSelect());
                    EventBus.getDefault().post(new CartRefreshEvent(true));
                }

                CartGoodAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Compares the code against the fixed strings "1", "2" and "3"; because equals is called on
     * the literal, a null type returns "" without throwing.
     */
    private String getGoodSource(String type) {
        String result = "";

        if ("1".equals(type)) {
            result = "一般进口";
        } else if ("2".equals(type)) {
            result = "保税区发货";
        } else if ("3".equals(type)) {
            result = "海外直邮";
        }

        return result;
    }

    private class ViewHolder {
        public View cartLine;
        public TextView nameView;
        public ImageView goodImage;
        public TextView currentPrice;
        public TextView originPrice;
        public TextView cartStyle;
        public TextView goodNum;
        public ImageView cartSelect;
        public ImageButton cartAdd, cartDecrease;
        public RelativeLayout itemLayout;
    }
}
