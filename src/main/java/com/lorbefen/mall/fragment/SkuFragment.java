/*
 * Runs a product option sheet. It reads the item from the hosting DetailActivity and shows its
 * price range, one row of tappable values for each attribute name, and a quantity stepper. When
 * the user confirms, it reports the chosen SKU, quantity and action through SkuListener and
 * removes itself. The row views, the selected flags on the item's property objects, selectProperty
 * and selectSet are kept in step by initView and the default branch of onClick. The host must fill
 * mkItem before this fragment reaches onActivityCreated, and must add the fragment under the tag
 * "sku" so that hideSkuFragment can find it.
 */
package com.lorbefen.mall.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemSku;
import com.brilelia.lib.business.item.get.MKItemSkuProperty;
import com.brilelia.lib.foundation.network.MKImage;
import com.brilelia.uikit.component.BrickLayout;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.DetailActivity;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SkuFragment extends BaseFragment implements OnClickListener {

	private LinearLayout attrLayout;
	private TextView numberText;
	/**
	 * Chosen property objects, taken from the item's own property list; they are matched against
	 * each SKU's property list by name and value.
	 */
	private ArrayList<MKItemSkuProperty> selectProperty = new ArrayList<MKItemSkuProperty>();
	/**
	 * Distinct attribute names from the item's property list; its size is how many choices are
	 * needed before a SKU can be resolved.
	 */
	private Set<String> attrSet = new HashSet<>();
	/**
	 * Names of the attributes that currently have a chosen value; the selection is complete when
	 * its size equals attrSet's size.
	 */
	private Set<String> selectSet = new HashSet<>();
	private MKItem item;
	public SkuListener skuListener;
	/**
	 * Starts from the "action" argument; the add-cart, buy-now and close taps overwrite it, and it
	 * is passed on to the listener.
	 */
	private int action = 0;
	private ImageView skuImage;

	/**
	 * The action is stored in the arguments so that it survives re-creation of the fragment;
	 * initView reads it back.
	 */
	public static SkuFragment getInstance(int action) {
		SkuFragment fragment = new SkuFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("action", action);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView looks views up through the activity rather than through this root, so these IDs
		// must be unique in the activity's view hierarchy.
		return inflater.inflate(R.layout.fragment_sku, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here because initView casts getActivity() to DetailActivity and needs its mkItem.
		initView();
	}

	public void setSkuListener(SkuListener skuListener) {
		this.skuListener = skuListener;
	}

	private void initView() {
		// Precondition: the host is a DetailActivity whose mkItem is not null; otherwise this line
		// or the next dereference throws.
		item = ((DetailActivity) getActivity()).mkItem;
		action = getArguments().getInt("action");
		attrLayout = (LinearLayout) getActivity().findViewById(
				R.id.sku_item_attr);
		numberText = (TextView) getActivity().findViewById(R.id.sku_number);
		// ITEM_SELECT_ACTION shows the bottom bar with separate add-to-cart and buy-now buttons.
		// Any other action shows the single confirm bar.
		if(action == DetailActivity.ITEM_SELECT_ACTION){
			getActivity().findViewById(R.id.sku_bottom_layout).setVisibility(
					View.GONE);
			getActivity().findViewById(R.id.sku_buy_bottom_layout).setVisibility(View.VISIBLE);
		}else{
			getActivity().findViewById(R.id.sku_bottom_layout).setVisibility(
					View.VISIBLE);
			getActivity().findViewById(R.id.sku_buy_bottom_layout).setVisibility(View.GONE);
		}

		getActivity().findViewById(R.id.sku_close).setOnClickListener(this);
		getActivity().findViewById(R.id.sku_minus).setOnClickListener(this);
		getActivity().findViewById(R.id.sku_plus).setOnClickListener(this);
		getActivity().findViewById(R.id.sku_confirm).setOnClickListener(this);
		getActivity().findViewById(R.id.sku_root).setOnClickListener(this);
		getActivity().findViewById(R.id.sku_add_cart)
				.setOnClickListener(this);
		getActivity().findViewById(R.id.sku_now_buy).setOnClickListener(this);

		skuImage = ((ImageView) getActivity().findViewById(R.id.sku_pic));
		if(item.getItem_image_list()!=null&&item.getItem_image_list().length>0) {
			MKImage.getInstance()
					.getImage(item.getItem_image_list()[0].getImage_url(), skuImage);
		}
		((TextView) getActivity().findViewById(R.id.sku_title)).setText(item
				.getItem_name());
		// The minus button starts disabled when the layout's initial quantity text parses to 1 or
		// less.
		if (NumberUtil.strToInt(numberText.getText().toString()) <= 1) {
			getActivity().findViewById(R.id.sku_minus).setBackgroundResource(
					R.drawable.sku_minus_disable);
			getActivity().findViewById(R.id.sku_minus).setEnabled(false);
		} else {
			getActivity().findViewById(R.id.sku_minus).setBackgroundResource(
					R.drawable.sku_minus_enable);
			getActivity().findViewById(R.id.sku_minus).setEnabled(true);
		}

		// Three parallel per-SKU lists, used for the price range, the original-price range and the
		// decision to show the original price.
		ArrayList<Long> currents = new ArrayList<Long>();
		ArrayList<Long> origins = new ArrayList<Long>();
		ArrayList<Double> discounts = new ArrayList<Double>();

		for (MKItemSku itemSku : item.getItem_sku_list()) {
			currents.add(itemSku.getWireless_price());
			origins.add(itemSku.getMarket_price());
			// Computed in double, so a wireless price of 80 with a market price of 100 gives 0.8
			// rather than integer 0.
			discounts
					.add(1.0 * itemSku.getWireless_price()
							/ itemSku.getMarket_price());
		}
		// Equal minimum and maximum show one formatted price; otherwise the text is "min~max", for
		// example SKUs at 1990 and 2990 give both formatted values joined by "~".
		if (NumberUtil.getLongMin(currents).longValue()==NumberUtil.getLongMax(currents).longValue()) {
			((TextView) getActivity().findViewById(R.id.sku_price))
					.setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currents)));
		} else {
			((TextView) getActivity().findViewById(R.id.sku_price))
			.setText(NumberUtil.getFormatPrice(NumberUtil.getLongMin(currents)) + "~"
					+ NumberUtil.getFormatPrice(NumberUtil.getLongMax(currents)));
		}

		// The struck-through original price is hidden only when no SKU is cheaper than its market
		// price, that is, when the smallest ratio is at least 1.
		if (NumberUtil.getDoubleMin(discounts) >= 1) {
			getActivity().findViewById(R.id.sku_origin_price).setVisibility(
					View.GONE);
		} else {
			getActivity().findViewById(R.id.sku_origin_price).setVisibility(
					View.VISIBLE);
		}

		// Uses the same single-or-range rule as the current price, prefixed with the full-width
		// yen sign.
		if (NumberUtil.getLongMin(origins).longValue()==NumberUtil.getLongMax(origins).longValue()) {
			((TextView) getActivity().findViewById(R.id.sku_origin_price))
					.setText("￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(origins)));
		} else {
			((TextView) getActivity().findViewById(R.id.sku_origin_price))
			.setText("￥" + NumberUtil.getFormatPrice(NumberUtil.getLongMin(origins)) + "~"
					+ NumberUtil.getFormatPrice(NumberUtil.getLongMax(origins)));
		}
		((TextView) getActivity().findViewById(R.id.sku_origin_price))
				.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// Status 4 enables both purchase buttons; 1, 2, 3, 5 and 6 gray them out and make them
		// unclickable; any other status leaves the layout's defaults.
		switch (item.getStatus()) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
			getActivity().findViewById(R.id.sku_add_cart).setBackgroundResource(R.drawable.shape_full_gray);
			getActivity().findViewById(R.id.sku_add_cart).setClickable(false);
			((TextView)getActivity().findViewById(R.id.sku_add_cart)).setTextColor(Color.WHITE);
			getActivity().findViewById(R.id.sku_now_buy).setBackgroundResource(R.drawable.shape_full_gray);
			getActivity().findViewById(R.id.sku_now_buy).setClickable(false);
			break;
		case 4:
			getActivity().findViewById(R.id.sku_add_cart).setBackgroundResource(R.drawable.shape_border_red);
			getActivity().findViewById(R.id.sku_add_cart).setClickable(true);
			((TextView)getActivity().findViewById(R.id.sku_add_cart)).setTextColor(getResources().getColor(R.color.red));
			getActivity().findViewById(R.id.sku_now_buy).setBackgroundResource(R.drawable.shape_ring_full_red);
			getActivity().findViewById(R.id.sku_now_buy).setClickable(true);
			break;
		}

		// With no property list, attrSet stays empty, so selectSet.size() == attrSet.size() holds
		// from the start and skuSelect goes straight to SKU matching.
		if (item.getSku_property_list() != null
				&& item.getSku_property_list().length > 0) {
			// The HashSet drops duplicate names, so each attribute gets one row; the rows follow
			// the set's iteration order, not the list order.
			for (MKItemSkuProperty skuProperty : item.getSku_property_list()) {
				attrSet.add(skuProperty.getName());
			}

			for (String attrName : attrSet) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.sku_item, null);
				final BrickLayout brickLayout = (BrickLayout) view
						.findViewById(R.id.sku_item_layout);
				// Tags the row with its attribute name.
				brickLayout.setTag(attrName);
				((TextView) view.findViewById(R.id.sku_item_name))
						.setText(attrName + ":");
				for (MKItemSkuProperty skuProperty : item
						.getSku_property_list()) {
					// An item with exactly one property has that value preselected; the check
					// repeats for each row but only ever sets the same flag.
					if (item.getSku_property_list().length == 1) {
						skuProperty.setSelected(true);
					}
					// Each row receives only the values that carry its attribute name.
					if (!TextUtils.equals(attrName, skuProperty.getName())) {
						continue;
					}
					TextView itemView = (TextView) getActivity()
							.getLayoutInflater().inflate(
									R.layout.sku_item_attr, null);
					// The property tag lets the default branch of onClick recover the model from
					// the tapped chip; views without such a tag are ignored there.
					itemView.setTag(skuProperty);
					itemView.setOnClickListener(this);
					itemView.setText(skuProperty.getValue());
					// The selected flags live on the item's shared property objects, so values
					// already flagged show as chosen and seed both selection sets.
					if(skuProperty.isSelected()){
						itemView.setTextColor(getResources().getColor(R.color.red));
                        itemView.setBackgroundResource(R.drawable.shape_sku_red);
						selectSet.add(skuProperty.getName());
						selectProperty.add(skuProperty);
                        // Once every attribute has a value, the resolved SKU's own prices replace
                        // the ranges, as in onClick's default branch.
                        if (selectSet.size() == attrSet.size()) {
                            MKItemSku itemSku = getItemSku(selectProperty);
                            if (itemSku != null) {
                                ((TextView) getActivity().findViewById(R.id.sku_price)).setText(NumberUtil.getFormatPrice(itemSku.getWireless_price()));
                                if(itemSku.getWireless_price()>=itemSku.getMarket_price()){
                                    getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.GONE);
                                }else {
                                    getActivity().findViewById(R.id.sku_origin_price).setVisibility(View.VISIBLE);
                                }
                                ((TextView) getActivity().findViewById(R.id.sku_origin_price)).setText("¥" + NumberUtil.getFormatPrice(itemSku.getMarket_price()));
                                ((TextView) getActivity().findViewById(R.id.sku_origin_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            }
                        }
					}
					brickLayout.addView(itemView);
				}
	
				attrLayout.addView(view);
			}
		}

		// A per-person limit takes precedence; otherwise equal minimum and maximum (for example 2
		// and 2) show a per-order limit, and any other min/max pair shows the minimum starting
		// count.
		TextView number = (TextView) getActivity().findViewById(R.id.number);
		if (item.getLimit_buy_count()>0) {
            number.setText("数量（每人限购"+item.getLimit_buy_count()+"件）");
        }else if(item.getSale_min_num()>0||item.getSale_max_num()>0){
            if (item.getSale_min_num()==item.getSale_max_num()) {
                number.setText("数量（每单限购"+item.getSale_min_num()+"件）");
            }else{
                number.setText("（"+item.getSale_min_num()+"件起购）");
            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sku_close:
			// Closing reports a null SKU with ITEM_SELECT_SHOW and the current quantity.
			// skuListener must be set before any of these buttons is tapped.
			action = DetailActivity.ITEM_SELECT_SHOW;
			skuListener.onSkuChosen(null, NumberUtil.strToInt(numberText.getText().toString()),action);
			hideSkuFragment();
			break;
		case R.id.sku_confirm:
			// 提交
			skuSelect(action);
			break;
		case R.id.sku_add_cart:
			action = DetailActivity.ADD_CART_ACTION;
			skuSelect(action);
			break;
		case R.id.sku_now_buy:
			action = DetailActivity.NOW_BUY_ACTION;
			skuSelect(action);
			break;
		case R.id.sku_minus:
			// Decrement only above 1, and not at or below a positive minimum: with a minimum of 3,
			// quantity 3 toasts and stays 3, while quantity 4 becomes 3.
			if (NumberUtil.strToInt(numberText.getText().toString()) > 1) {
				if(NumberUtil.strToInt(numberText.getText().toString())<=item.getSale_min_num()&&item.getSale_min_num()>0){
					UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
					return;
				}
				getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
				getActivity().findViewById(R.id.sku_minus).setEnabled(true);
				numberText
						.setText(String.valueOf(NumberUtil.strToInt(numberText.getText().toString()) - 1));
				// The minus state is re-evaluated from the new value, so reaching 1 disables it.
				if (NumberUtil.strToInt(numberText.getText().toString()) <= 1) {
					getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
					getActivity().findViewById(R.id.sku_minus).setEnabled(false);
				}else{
					getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
					getActivity().findViewById(R.id.sku_minus).setEnabled(true);				
				}
			}
			break;
		case R.id.sku_plus:
			// The quantity cannot exceed the chosen SKU's stock (the first SKU's until one is chosen).
			MKItemSku stockSku = getItemSku(selectProperty);
			// Stock is checked first: with stock 5 and quantity 5 the "max stock" toast appears.
			// This needs a non-empty SKU list whenever no SKU is resolved yet.
			if(NumberUtil.strToInt(numberText.getText().toString())<(stockSku != null ? stockSku : item.getItem_sku_list()[0]).getStock_num()){
				// Positive caps block the step once reached: with a maximum of 3, quantity 3
				// toasts and does not increment. The per-person limit is checked the same way.
				if(NumberUtil.strToInt(numberText.getText().toString())>=item.getSale_max_num()&&item.getSale_max_num()>0){
					UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
					return;
				}
				if(NumberUtil.strToInt(numberText.getText().toString())>=item.getLimit_buy_count()&&item.getLimit_buy_count()>0){
					UIUtil.toast(getActivity(), "该商品最多购买" + item.getLimit_buy_count() + "件哦");
					return;
				}
				numberText
						.setText(String.valueOf(NumberUtil.strToInt(numberText.getText().toString()) + 1));
				// After an increment the quantity is at least 2, so this normally enables minus;
				// the symmetric check keeps it consistent with the text.
				if (NumberUtil.strToInt(numberText.getText().toString()) <= 1) {
					getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_disable);
					getActivity().findViewById(R.id.sku_minus).setEnabled(false);
				}else{
					getActivity().findViewById(R.id.sku_minus).setBackgroundResource(R.drawable.sku_minus_enable);
					getActivity().findViewById(R.id.sku_minus).setEnabled(true);
				}
			}else{
				UIUtil.toast(getActivity(), "最大库存了");
				
			}
			break;
		default:
			// Value chips are the only clicked views with a property tag; a null tag returns
			// early.
			MKItemSkuProperty itemSkuProperty = (MKItemSkuProperty) v.getTag();
			if (itemSkuProperty == null) {
				return;
			}
			// Tapping a chosen chip deselects it, which leaves that attribute without a value.
			if (itemSkuProperty.isSelected()) {
				((TextView) v).setTextColor(getResources().getColor(R.color.default_gray_6));
                v.setBackgroundResource(R.drawable.shape_sku_black);
				itemSkuProperty.setSelected(false);

			} else {
				// Otherwise the row behaves like a radio group: the tapped chip is marked and
				// every sibling chip, together with its property flag, is cleared.
				BrickLayout layout = (BrickLayout) v.getParent();
				for (int i = 0, count = layout.getChildCount(); i < count; i++) {
					View view = layout.getChildAt(i);
					if (view == v) {
						((TextView) v).setTextColor(getResources().getColor(
								R.color.red));
                        v.setBackgroundResource(R.drawable.shape_sku_red);
						itemSkuProperty.setSelected(true);
					} else {
						((TextView) view).setTextColor(getResources().getColor(
								R.color.default_gray_6));
                        view.setBackgroundResource(R.drawable.shape_sku_black);
						((MKItemSkuProperty) view.getTag()).setSelected(false);
					}
				}
			}
			// Rebuilds the selection from the selected flags on the item's own property objects.
			// contains() keeps each property listed once; selectSet is refilled so that it names
			// exactly the attributes that have a chosen value.
			selectSet.clear();
			for (MKItemSkuProperty property : item.getSku_property_list()) {
				if (property.isSelected()) {
					if (!selectProperty.contains(property)) {
						selectProperty.add(property);
					}
					selectSet.add(property.getName());
				} else {
					selectProperty.remove(property);
				}

			}
			// With every attribute chosen, the matching SKU's prices are shown, and its image too
			// when it has a non-empty URL.
			if (selectSet.size() == attrSet.size()) {
				MKItemSku itemSku = getItemSku(selectProperty);
				if (itemSku != null) {
					((TextView) getActivity().findViewById(R.id.sku_price))
							.setText(NumberUtil.getFormatPrice(itemSku.getWireless_price()));
					if(itemSku.getWireless_price()>=itemSku.getMarket_price()){
					getActivity().findViewById(R.id.sku_origin_price)
							.setVisibility(View.GONE);
					}else {
					getActivity().findViewById(R.id.sku_origin_price)
					.setVisibility(View.VISIBLE);
					}
					((TextView) getActivity().findViewById(
							R.id.sku_origin_price)).setText("¥"
							+ NumberUtil.getFormatPrice(itemSku.getMarket_price()));
					((TextView) getActivity().findViewById(
							R.id.sku_origin_price)).getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
					if (!TextUtils.isEmpty(itemSku.getImage_url())) {
						MKImage.getInstance().getImage(itemSku.getImage_url(),
								skuImage);
					}
				}

			}

			break;
		}
	}

	/**
	 * Reports the resolved SKU only when every attribute has a value, an in-stock SKU matches, and
	 * the quantity is within the min/max sale bounds; each failure shows a toast and keeps the
	 * sheet open.
	 */
	private void skuSelect(int action) {
		Set<String> errSet = new HashSet<>();
		for (String attrName : attrSet) {
			errSet.add(attrName);
		}
		// The missing names are attrSet minus selectSet: with attributes A and B and only A
		// chosen, the toast lists B.
		if (selectSet.size() != attrSet.size()) {
			for (String attrName : selectSet) {
				if (attrSet.contains(attrName)) {
					errSet.remove(attrName);
				}
			}
			StringBuffer buffer = new StringBuffer();
			Object[] objects = errSet.toArray();
			for (Object name : objects) {
				buffer.append(name.toString() + " ");
			}
			// Proceeds if nothing is missing even though the counts differed.
			if (objects.length > 0) {
				UIUtil.toast(getActivity(), "请选择" + buffer.toString());
				return;
			}
		}

		// The first SKU that matches the selection and has stock wins.
		for (MKItemSku itemSku : item.getItem_sku_list()) {
			if (isSkuHaveGood(selectProperty, itemSku)) {
					// Strict comparisons here, so a quantity equal to the minimum or the maximum
					// is accepted; the per-person limit is enforced only by the plus button.
					if(NumberUtil.strToInt(numberText.getText().toString())<item.getSale_min_num()&&item.getSale_min_num()>0){
						UIUtil.toast(getActivity(), "该商品" + item.getSale_min_num() + "件起售哦");
						return;
					}
					if(NumberUtil.strToInt(numberText.getText().toString())>item.getSale_max_num()&&item.getSale_max_num()>0){
						UIUtil.toast(getActivity(), "该商品最多购买" + item.getSale_max_num() + "件哦");
						return;
					}
					skuListener.onSkuChosen(itemSku, NumberUtil.strToInt(numberText.getText().toString()),action);
					hideSkuFragment();
					return;
			}
		}
		// no SKU matches the selection with stock left
		UIUtil.toast(getActivity(), "该商品没有库存了");
	}

	/**
	 * True only when the SKU has exactly as many properties as were chosen, each chosen name/value
	 * pair appears in the SKU's list, and the SKU's stock is above 0. For example, {color=red,
	 * size=M} matches {size=M, color=red} with stock 2 in any order, but not the same SKU with
	 * stock 0.
	 */
	private boolean isSkuHaveGood(ArrayList<MKItemSkuProperty> pList,
			MKItemSku itemSku) {
		if (pList.size() != itemSku.getSku_property_list().length) {
			return false;
		}
		// One flag per chosen property; they are ANDed below, so an empty selection against a SKU
		// with no properties yields true.
		boolean[] matched = new boolean[pList.size()];
		for (int i = 0, count = pList.size(); i < count; i++) {
			MKItemSkuProperty property = pList.get(i);
			for (int j = 0, size = pList.size(); j < size; j++) {
				if (TextUtils.equals(property.getName(), itemSku
						.getSku_property_list()[j].getName())
						&& TextUtils.equals(property.getValue(), itemSku
								.getSku_property_list()[j].getValue())) {
					if (itemSku.getStock_num() > 0) {
						matched[i] = true;
					}

				}
			}
		}
		boolean allMatched = true;
		for (boolean b : matched) {
			allMatched &= b;
		}
		return allMatched;
	}

	/**
	 * Uses the same name/value matching as isSkuHaveGood but ignores stock and returns the first
	 * SKU that matches. A SKU whose property count differs from pList's size ends the search with
	 * null.
	 */
	private MKItemSku getItemSku(ArrayList<MKItemSkuProperty> pList) {
		for (MKItemSku itemSku : item.getItem_sku_list()) {
			if (pList.size() != itemSku.getSku_property_list().length) {
				return null;
			}
			boolean[] matched = new boolean[pList.size()];
			for (int i = 0, count = pList.size(); i < count; i++) {
				MKItemSkuProperty property = pList.get(i);
				for (int j = 0, size = pList.size(); j < size; j++) {
					if (TextUtils.equals(property.getName(), itemSku
							.getSku_property_list()[j].getName())
							&& TextUtils.equals(property.getValue(), itemSku
									.getSku_property_list()[j].getValue())) {
						matched[i] = true;
					}
				}
			}
			boolean allMatched = true;
			for (boolean b : matched) {
				allMatched &= b;
			}
			if (allMatched) {
				return itemSku;
			}
		}
		return null;
	}

	/**
	 * Hides the activity's backdrop and removes the fragment registered under tag "sku" with a
	 * slide-out animation; commitAllowingStateLoss lets this run even after the activity's state
	 * is saved.
	 */
	private void hideSkuFragment() {
		((DetailActivity) getActivity()).backFrameLayout.setVisibility(View.GONE);
		FragmentTransaction transc = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transc.setCustomAnimations(R.anim.push_bottom_in,
				R.anim.push_bottom_out);
		transc.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
				.remove(getActivity().getSupportFragmentManager().findFragmentByTag("sku"))
				.commitAllowingStateLoss();
	}

	/**
	 * Receives the chosen SKU (null when the sheet is closed), the quantity and the action.
	 */
	public interface SkuListener {
		void onSkuChosen(MKItemSku mkItemSku, int number, int action);
	}
}
