/*
 * Runs the checkout screen for the cart items passed in the launching intent: it asks MKCartCenter
 * for a settlement to learn the total, the voucher balance and the offered coupons, loads the
 * user's consignee address, and lets the user pick a payment type, a coupon and a voucher amount.
 * Money is held as long values in hundredths of the displayed unit in sumOfMoney, couponValue and
 * goldValue, and each change recomputes the shown payable amount from those three. Submitting
 * builds an MKOrder and sends it through MKOrderCenter.addOrder. That call either opens the paid
 * screen or fetches payment parameters and starts the chosen payment flow. Address edits, coupon
 * choice and a returned pay_result all come back through onActivityResult.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlement;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.adapter.CartOrderAdapter;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class CartOrderActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private View header;

	private View footer;

	private RelativeLayout addressLayout;

	private ListView listView;

	private CartOrderAdapter adapter;

	private TextView areaView;

	private TextView addressView;

	private TextView contactView;

	private ImageView stripeImage;

	private TextView sumTextView;

	/**
	 * Replaced in initData by the list from the launching intent; the adapter and addNewOrder both
	 * read it, so it must stay the same list after initView.
	 */
	private List<MKCartItem> cartItems = new ArrayList<MKCartItem>();

	private ImageView alipaySelect;

	private ImageView weixinSelect;

	private ImageView unionSelect;

	/**
	 * Sent both as the order's payment id and as the payment-type argument of getPayment, and
	 * picked by the switch in the payment callback; only the three constants below are ever
	 * assigned.
	 */
	private int payType = ALIPAY;

	private static final int WEIXIN = 2;

	private static final int UNIONPAY = 3;

	private static final int ALIPAY = 1;

	/**
	 * Set once addOrder succeeds; later read by the payment callbacks and by onActivityResult to
	 * open the result screens for this order.
	 */
	private String orderUid;

	private EditText goldText;

	private TextView goldView;

	/**
	 * Starts as the settlement total, and is then overwritten with the pay amount returned by
	 * getPayment, which is what the success screens receive.
	 */
	private long sumOfMoney = 0l;

	/**
	 * Voucher balance from the wealth entry of type 1; caps how much goldValue may take.
	 */
	private long goldSum = 0l;

	/**
	 * Voucher amount currently applied, in hundredths; the watcher keeps it to whole units, so it
	 * is a multiple of 100.
	 */
	private long goldValue = 0l;

	private TextView nullAddressView;

	private EditText noteText;

	/**
	 * Parsed from the chosen coupon's quota property in onActivityResult; zero until a coupon is
	 * picked.
	 */
	private long couponValue = 0l;

	private TextView couponText;

	/**
	 * Checked by submitOrder together with the address texts before an order may be placed.
	 */
	private boolean isHaveAddress = false;

	private static final int REQUEST_MANAGE_ADDRESS = 0;

	private static final int REQUEST_COUPON = 1;

	/**
	 * Taken from the intent extra source_type (default 0) and passed through unchanged as the
	 * order's source type.
	 */
	private int sourceType = 0;

	/**
	 * One settlement line per cart item (sku, count, wireless price), used only for the
	 * getSettlement request.
	 */
	private List<MKCartOrder> orderList = new ArrayList<MKCartOrder>();

	private MKConsignee consignee;

	private MKWealth wealth;

	/**
	 * Coupons offered by the settlement; sent whole to CouponActivity, whose returned position
	 * indexes into this list.
	 */
	private ArrayList<MKCoupon> couponList = new ArrayList<MKCoupon>();

	private MKCoupon coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initView must fill the view fields before initListener attaches to
		// them, and getAddressData comes last because its callbacks change header view visibility.
		setContentView(R.layout.activity_cart_order);

		initData();
		initView();
		initListener();

		getAddressData();

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		sumTextView = (TextView) findViewById(R.id.sum_pay_value);

		// Header holds the address block and footer holds payment, voucher, coupon and note
		// inputs; both scroll with the item list instead of being fixed views.
		header = LayoutInflater.from(this).inflate(
				R.layout.header_activity_cart_order, null);
		footer = LayoutInflater.from(this).inflate(
				R.layout.footer_activity_cart_order, null);

		// header

		addressLayout = (RelativeLayout) header.findViewById(R.id.address_layout);
		nullAddressView = (TextView) header.findViewById(R.id.null_address);
		areaView = (TextView) header.findViewById(R.id.default_cart_area);
		addressView = (TextView) header.findViewById(R.id.default_cart_address);
		contactView = (TextView) header.findViewById(R.id.default_cart_contact);
		stripeImage = (ImageView) header.findViewById(R.id.top_stripe);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.stripe);
		// The stripe drawable is repeated across the full screen width so the decorative band fits
		// any device.
		stripeImage.setImageBitmap(UIUtil.createRepeater(
				AndroidUtil.getScreenWidth(this), bitmap));

		// footer
		if (AndroidUtil.checkApkExist(this, "com.eg.android.AlipayGphone")) {
		} else {
			if (AndroidUtil.checkApkExist(this, "com.tencent.mm")) {
			}
		}

		alipaySelect = (ImageView) footer.findViewById(R.id.alipay_select);
		weixinSelect = (ImageView) footer.findViewById(R.id.weixin_select);
		unionSelect = (ImageView) footer.findViewById(R.id.union_select);
		goldText = (EditText) footer.findViewById(R.id.gold_value);
		goldView = (TextView) footer.findViewById(R.id.gold_content);
		couponText = (TextView) footer.findViewById(R.id.coupon_value);
		noteText = (EditText) footer.findViewById(R.id.cart_order_note);
		sumTextView.setText(NumberUtil.getFormatPrice(String
				.valueOf(sumOfMoney)));

		adapter = new CartOrderAdapter(this, cartItems);

		// Header and footer are added before setAdapter, which older platform versions require for
		// ListView.
		listView.addHeaderView(header);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);

	}

	private void initData() {
		// The intent must carry cart_items, since size() is called on it right away and every
		// order line comes from it.
		cartItems = (ArrayList<MKCartItem>) getIntent()
				.getSerializableExtra("cart_items");
		sourceType = getIntent().getIntExtra("source_type", 0);

		int len = cartItems.size();

		for (int i = 0; i < len; i++) {
			orderList.add(new MKCartOrder(cartItems.get(i).getSku_uid(),
					cartItems.get(i).getNumber(), NumberUtil.strToLong(cartItems
							.get(i).getWireless_price())));
		}

		// Settlement totals come back asynchronously; until onSuccess runs, the sum stays at 0, no
		// coupons are offered and the voucher field keeps its layout state.
		MKCartCenter.getSettlement(orderList, new MKBusinessListener() {

			@Override
			public void onSuccess(MKBaseObject baseObject) {
				MKSettlementResponse response = (MKSettlementResponse) baseObject;
				for (MKWealth w : response.getData().getSettlement_info()
						.getWealth_account_list()) {
					// Only the wealth entry of type 1 counts as the voucher account; if several
					// match, the last one wins.
					if (w.getWealth_type() == 1) {
						wealth = w;
					}
				}

				sumOfMoney = response.getData().getSettlement_info()
						.getTotal_price();
				sumTextView.setText(NumberUtil.getFormatPrice(sumOfMoney));
				if (wealth != null) {
					goldSum = wealth.getAmount();
				}
				// goldSum is in hundredths, so a balance of 2550 shows as 25, because integer
				// division drops the fraction.
				goldView.setText("代金券总额：" + (goldSum / 100) + "元");

				// The voucher input is only editable when the user actually has a balance.
				if (goldSum <= 0) {
					goldText.setEnabled(false);
				} else {
					goldText.setEnabled(true);
				}

				// Each discount entry adds only its first available coupon, with that coupon's
				// number set to how many were offered. An entry with no coupon on offer adds none.
				for (MKSettlement.Discount_info discountInfo : response.getData().getSettlement_info()
						.getDiscount_info_list()) {
					if (discountInfo.getAvailable_coupon_list() == null || discountInfo.getAvailable_coupon_list().length == 0) {
						continue;
					}
					MKCoupon coupon = discountInfo
							.getAvailable_coupon_list()[0];
					coupon.setNumber(discountInfo.getAvailable_coupon_list()
							.length);
					couponList.add(coupon);
				}

			}

			@Override
			public void onFail(MKBaseObject baseObject) {

			}

			@Override
			public void onError() {

			}
		});
	}

	private void initListener() {
		nullAddressView.setOnClickListener(this);
		footer.findViewById(R.id.use_coupon_content).setOnClickListener(this);
		footer.findViewById(R.id.alipay_layout).setOnClickListener(this);
		footer.findViewById(R.id.weixin_layout).setOnClickListener(this);
		footer.findViewById(R.id.union_pay_layout).setOnClickListener(this);
		findViewById(R.id.cart_order_go_pay).setOnClickListener(this);
		addressLayout.setOnClickListener(this);

		goldText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty or non-positive input clears the voucher; otherwise the typed whole units
				// are scaled by 100 and clamped to whichever is smaller, the balance or the amount
				// still due after the coupon.
				if (s.length() > 0 && NumberUtil.strToInt(s.toString()) > 0) {
					goldValue = NumberUtil.strToInt(s.toString()) * 100;
					// Example of the first branch: total 5000, coupon 1000, balance 2000. Due 4000
					// is at least the balance, so typing 30 gives 3000 > 2000, which toasts and
					// rewrites the field to 20.
					if (sumOfMoney - couponValue >= goldSum) {
						if (goldValue > goldSum) {
							UIUtil.toast(CartOrderActivity.this,
									"您已超出代金券可用金额哦");
							goldValue = goldSum;
							// Setting text here fires onTextChanged again with the clamped value,
							// which then passes the checks and refreshes the total.
							goldText.setText(String
									.valueOf(goldValue / 100));
						}
					} else {
						// Example of the second branch: due 1550 is below balance 2000. Typing 20
						// gives 2000 > 1550, so goldValue is rounded down to 1500 and the field
						// shows 15; a due amount under 100 rounds to 0.
						if (goldValue > sumOfMoney - couponValue) {
							goldValue = (((sumOfMoney - couponValue) / 100) * 100);
							if (goldValue < 1) {
								goldValue = 0l;
							}
							goldText.setText(String.valueOf(goldValue / 100));

						}
					}
				} else {
					goldValue = 0l;
				}

				// The displayed payable never goes negative, even if the coupon alone exceeds the
				// total.
				long value = sumOfMoney - couponValue - goldValue;

				if (value < 0) {
					value = 0;
				}

				sumTextView.setText(NumberUtil
						.getFormatPrice(value));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void addNewOrder() {
		// Each exit path of the nested callbacks calls hideLoading to match this and the second
		// showLoading before getPayment.
		showLoading(false);
		MKOrder mkOrder = new MKOrder();

		// Order lines copy only the sku, icon, name and count from each cart item; prices are not
		// sent with the order.
		int len = cartItems.size();

		MKOrder.OrderItem[] orderItems = new MKOrder.OrderItem[len];

		for (int i = 0; i < len; i++) {
			MKCartItem cartItem = cartItems.get(i);
			MKOrder.OrderItem orderItem = mkOrder.new OrderItem();
			orderItem.setSku_uid(cartItem.getSku_uid());
			orderItem.setIcon_url(cartItem.getIcon_url());
			orderItem.setItem_name(cartItem.getItem_name());
			orderItem.setNumber(cartItem.getNumber());
			orderItems[i] = orderItem;
		}
		mkOrder.setOrder_item_list(orderItems);
		mkOrder.setConsignee(consignee);
		// consignee must be set here; submitOrder only calls this after an address was loaded or
		// chosen.
		mkOrder.setConsignee_uid(consignee.getConsignee_uid());
		mkOrder.setPayment_id(payType);
		mkOrder.setIs_invoice(false);
		mkOrder.setDelivery_id(0);
		mkOrder.setSource_type(sourceType);

		// Only one coupon, the one picked in CouponActivity, can be attached to an order.
		if (coupon != null) {
			mkOrder.setCoupon_list(new MKCoupon[] { coupon });
		}

		// The voucher amount is read again from the text field, scaled to hundredths and written
		// into the settlement's wealth entry; any exception on the way is printed and the order is
		// sent without a wealth list.
		if (!TextUtils.isEmpty(goldText.getText().toString())) {
			try {
				wealth.setAmount(NumberUtil.strToLong(goldText.getText()
						.toString()) * 100);
				mkOrder.setWealth_account_list(new MKWealth[] { wealth });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(noteText.getText().toString())) {
			mkOrder.setUser_memo(noteText.getText().toString());
		}

		MKOrderCenter.addOrder(mkOrder, new MKBusinessListener() {

			@Override
			public void onSuccess(MKBaseObject baseObject) {
				hideLoading();
				MKAddOrderResponse orderResponse = (MKAddOrderResponse) baseObject;
				orderUid = orderResponse.getData().getOrder_uid();

				if (TextUtils.equals("30", orderResponse.getData()
						.getOrder_status())) {
					// 开始比较,如果订单状态是"30" 支付成功，就跳转的支付成功的页面
					Intent intent = new Intent(CartOrderActivity.this,
							PaySuccessActivity.class);
					intent.putExtra("order_uid", orderUid);
					intent.putExtra("sum_money", "0");
					intent.putExtra("fragmentTag", 2);
					startActivity(intent);
					
				} else {

					showLoading(false);
					// Payment parameters are requested for the new order with the chosen payType
					// as text; each provider branch below reads a different part of the returned
					// params.
					MKOrderCenter.getPayment(orderResponse.getData()
							.getOrder_uid(), String.valueOf(payType),
							new MKBusinessListener() {

								@Override
								public void onSuccess(
										MKBaseObject baseObject) {
									hideLoading();
									MKPaymentResponse paymentResponse = (MKPaymentResponse) baseObject;
									// From here on sumOfMoney holds the amount actually charged,
									// which the success screens and onActivityResult pass on.
									sumOfMoney = paymentResponse.getData()
											.getPay_amount();

									switch (payType) {
									case ALIPAY:
										// Without Alipay params the order already exists, so the
										// user is sent to its detail screen to pay later.
										if (paymentResponse.getData()
												.getParams() != null
												&& paymentResponse.getData()
														.getParams().getParam() != null
												) {
											MKPay.aliPay(CartOrderActivity.this,
													paymentResponse.getData()
															.getParams()
															.getParam(),
													new MKPay.PayServiceListener() {

														@Override
														public void onSuccess(
																PayResult payResult) {
															Intent intent = new Intent(
																	CartOrderActivity.this,
																	PaySuccessActivity.class);
															intent.putExtra(
																	"order_uid",
																	orderUid);
															intent.putExtra(
																	"sum_money",
																	String.valueOf(sumOfMoney));
															intent.putExtra(
																	"fragmentTag",
																	2);
															startActivity(intent);
														}

														@Override
														public void onFail(
																PayResult payResult) {
															Intent intent = new Intent(
																	CartOrderActivity.this,
																	OrderDetailActivity.class);
															intent.putExtra(
																	"order_uid",
																	orderUid);
															intent.putExtra(
																	"fragmentTag",
																	1);
															startActivity(intent);

														}
													});
										} else {
											Intent intent = new Intent(
													CartOrderActivity.this,
													OrderDetailActivity.class);
											intent.putExtra("order_uid",
													orderUid);
											intent.putExtra("fragmentTag", 1);
											startActivity(intent);
										}
										break;
									case WEIXIN:
										// The WEIXIN client must be installed; otherwise the order
										// stays unpaid and no screen opens.
										if (!AndroidUtil.checkApkExist(
												CartOrderActivity.this,
												"com.tencent.mm")) {
											UIUtil.toast(
													CartOrderActivity.this,
													"请先安装微信客户端");
											return;
										}

										// weixinPay gets no listener here, so the order uid and
										// amount are saved in MKStorage for whatever handles that
										// payment's result.
										MKStorage.setStringValue("order_uid",
												orderUid);
										MKStorage.setStringValue("sum_money",
												String.valueOf(sumOfMoney));

										MKPay.weixinPay(
												CartOrderActivity.this,
												paymentResponse.getData()
														.getParams(),
												"WEIXIN_APP_ID");
										break;
									case UNIONPAY:
										// The UNIONPAY flow reports back through onActivityResult
										// with a pay_result extra, where sumOfMoney and orderUid
										// are read again.
										MKPay.unionPay(
												CartOrderActivity.this,
												paymentResponse.getData()
														.getParams().getTn(),
												"00");
									default:
										break;
									}

								}

								@Override
								public void onFail(MKBaseObject baseObject) {
									// A failed payment request still leaves a created order, so
									// its detail screen opens after the server message is shown.
									MKBaseResponse response = (MKBaseResponse) baseObject;
									hideLoading();
									UIUtil.toast(CartOrderActivity.this,response.getMsg());
									Intent intent = new Intent(
											CartOrderActivity.this,
											OrderDetailActivity.class);
									intent.putExtra("order_uid", orderUid);
									intent.putExtra("fragmentTag", 1);
									startActivity(intent);
								}

								@Override
								public void onError() {
									hideLoading();
									Intent intent = new Intent(
											CartOrderActivity.this,
											OrderDetailActivity.class);
									intent.putExtra("order_uid", orderUid);
									intent.putExtra("fragmentTag", 1);
									startActivity(intent);
								}
							});
				}

			}

			@Override
			public void onFail(MKBaseObject baseObject) {
				hideLoading();
			}

			@Override
			public void onError() {
				hideLoading();
			}
		});
	}

	private void getAddressData() {
		// Nothing is loaded when the user is not logged in, so the header keeps its layout
		// defaults and isHaveAddress stays false.
		if (MKUserCenter.isLogin()) {
			MKConsigneeCenter.getConsigneeList(new MKBusinessListener() {

				@Override
				public void onSuccess(MKBaseObject baseObject) {
					hideLoading();
					MKConsigneeListResponse response = (MKConsigneeListResponse) baseObject;

					if (response.getData() != null
							&& response.getData().getConsignee_list().length > 0) {
						for (MKConsignee mkConsignee : response.getData()
								.getConsignee_list()) {
							// A consignee flagged default is preferred; with several flagged, the
							// last one wins, and with none the first entry is used.
							if (mkConsignee.getIs_default()) {
								consignee = mkConsignee;
							}
						}
						if (consignee == null) {
							consignee = response.getData().getConsignee_list()[0];
						}
						showAddressView();
						isHaveAddress = true;
						hasAddress();

					} else {
						isHaveAddress = false;
						// An empty list shows the add-address prompt; onFail and onError below
						// show it as well, but leave isHaveAddress unchanged.
						nullAddress();
					}

				}

				@Override
				public void onFail(MKBaseObject baseObject) {
					nullAddress();
				}

				@Override
				public void onError() {
					nullAddress();
				}
			});
		}

	}

	/**
	 * nullAddress and hasAddress toggle between the add-address prompt and the address block;
	 * exactly one is visible after either call.
	 */
	private void nullAddress() {
		nullAddressView.setVisibility(View.VISIBLE);
		addressLayout.setVisibility(View.GONE);
	}

	private void hasAddress() {
		nullAddressView.setVisibility(View.GONE);
		addressLayout.setVisibility(View.VISIBLE);
	}

	private void showAddressView() {
		String province = consignee.getProvince();
		String city = consignee.getCity();
		String area = consignee.getArea();
		String street = consignee.getTown();

		// Area and town may be missing and are blanked so they add nothing to the joined text;
		// province and city are joined as they come.
		if (TextUtils.isEmpty(area)) {
			area = "";
		}
		if (TextUtils.isEmpty(street)) {
			street = "";
		}

		areaView.setText(province + city + area + street);
		addressView.setText(consignee.getAddress());
		contactView.setText(consignee.getConsignee() + "  "
				+ consignee.getMobile());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**
		 * 处理接收到的 Intent
		 * */

		if (data != null) {
			Bundle bundle;
			String union_result;
			// A pay_result extra is checked on every result that carries data, before the request
			// code is looked at; success opens the paid screen, while fail and cancel both open
			// the order detail.
			bundle = data.getExtras();
			union_result = bundle.getString("pay_result");
			if (!TextUtils.isEmpty(union_result)) {
				if (union_result.equalsIgnoreCase("success")) {
					Intent intent = new Intent(CartOrderActivity.this,
							PaySuccessActivity.class);
					intent.putExtra("order_uid", orderUid);
					intent.putExtra("sum_money", String.valueOf(sumOfMoney));
					intent.putExtra("fragmentTag", 2);
					startActivity(intent);
				} else if (union_result.equalsIgnoreCase("fail")) {
					Intent intent = new Intent(CartOrderActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("order_uid", orderUid);
					intent.putExtra("fragmentTag", 1);
					startActivity(intent);
				} else if (union_result.equalsIgnoreCase("cancel")) {
					Intent intent = new Intent(CartOrderActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("order_uid", orderUid);
					intent.putExtra("fragmentTag", 1);
					startActivity(intent);
				}
			}

			if (requestCode == REQUEST_MANAGE_ADDRESS) {
				// A result without a consignee clears the shown address and blocks submitting
				// until a new one is chosen.
				consignee = (MKConsignee) data.getSerializableExtra("consignee");

				if (consignee != null) {
					showAddressView();
					hasAddress();
					isHaveAddress = true;
				} else {
					nullAddress();
					isHaveAddress = false;
				}

			}

			if (requestCode == REQUEST_COUPON) {
				// The returned position indexes couponList; a missing extra selects the first
				// coupon.
				int position = data.getIntExtra("position", 0);

				coupon = couponList.get(position);

				coupon.setSelect(true);
				adapter.notifyDataSetChanged();

				// The coupon value comes from its property named quota; if none exists,
				// couponValue keeps its previous value.
				for (MKCoupon.Property property : coupon.getProperty_list()) {
					if (TextUtils.equals("quota", property.getName())) {
						couponValue = NumberUtil.strToInt(property.getValue());
						break;
					}
				}
				couponText
						.setText("-"
								+ NumberUtil
										.getFormatPrice(String
												.valueOf(couponValue)));

				// Example: total 5000, coupon 1000, voucher 2500 shows 1500; with voucher 4500 the
				// voucher is cut to 4000 and 0 is shown; a coupon of 5000 or more shows 0 and
				// drops the voucher.
				if (couponValue >= sumOfMoney) {
					sumTextView.setText("0");
					goldValue = 0l;
				} else {
					if (sumOfMoney - couponValue >= goldValue) {
						sumTextView.setText(NumberUtil
								.getFormatPrice(sumOfMoney - couponValue
										- goldValue));
					} else {
						goldValue = sumOfMoney - couponValue;
						sumTextView.setText("0");
					}
				}

				// Voucher amounts under one whole unit are dropped, since the field only holds
				// whole units.
				if (goldValue < 100) {
					goldValue = 0l;
				}

				// Rewriting the voucher field fires the text watcher, which recomputes and
				// redisplays the payable total from the new values.
				goldText.setText(String.valueOf(goldValue / 100));

			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cart_order_go_pay:
			submitOrder();
			break;
		// The three payment rows act as one radio group: each sets payType and swaps the selected
		// icon onto its own row.
		case R.id.weixin_layout:
			payType = WEIXIN;
			alipaySelect.setImageResource(R.drawable.unselect);
			weixinSelect.setImageResource(R.drawable.selected);
			unionSelect.setImageResource(R.drawable.unselect);
			break;
		case R.id.use_coupon_content:
			Intent intent = new Intent(CartOrderActivity.this,
					CouponActivity.class);
			// The list is sent whole, so positions returned in the result match couponList
			// indexes.
			intent.putExtra("coupon_list", couponList);
			startActivityForResult(intent, REQUEST_COUPON);
			break;
		case R.id.alipay_layout:
			payType = ALIPAY;
			alipaySelect.setImageResource(R.drawable.selected);
			weixinSelect.setImageResource(R.drawable.unselect);
			unionSelect.setImageResource(R.drawable.unselect);

			break;
		case R.id.union_pay_layout:
			payType = UNIONPAY;
			alipaySelect.setImageResource(R.drawable.unselect);
			weixinSelect.setImageResource(R.drawable.unselect);
			unionSelect.setImageResource(R.drawable.selected);
			break;
		case R.id.null_address:
			addAddress();
			break;
		case R.id.address_layout:
			manageAddress();
			break;
		default:
			break;
		}
	}

	private void addAddress() {
		Intent intent = new Intent(this, AddressEditActivity.class);
		// Both address screens share REQUEST_MANAGE_ADDRESS, so onActivityResult handles a new
		// address and a changed selection the same way.
		startActivityForResult(intent, REQUEST_MANAGE_ADDRESS);
	}

	private void manageAddress() {
		Intent intent = new Intent(this, AddressManageActivity.class);
		intent.putExtra("consignee", consignee);
		startActivityForResult(intent, REQUEST_MANAGE_ADDRESS);
	}

	private void submitOrder() {
		// The area and contact texts must be filled and an address must be marked present;
		// otherwise a toast asks the user to choose an address first.
		if (!TextUtils.isEmpty(areaView.getText())
				&& !TextUtils.isEmpty(contactView.getText()) && isHaveAddress) {
			addNewOrder();
		} else {
			UIUtil.toast(this, "请先选择地址");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
