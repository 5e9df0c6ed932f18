/*
 * Collects the server endpoint URLs that the business layer passes to the network wrapper, each
 * made by joining one of two base addresses with a resource path. Every field is a static final
 * String built only from literals and other such constants, so each is a compile-time constant
 * that the compiler copies into the calling classes. Editing a value therefore takes effect only
 * after those callers are recompiled. Related endpoints are grouped by the Chinese section
 * comments: account, user center, addresses, coupons, items and cart, settlement, and orders.
 */
package com.brilelia.lib.business.base;

public class MKUrl {

	/**
	 * Base for the account endpoints: login, register, token refresh, password reset, third-party
	 * bind and OpenID login. It currently holds the same address as Base_Url, so changing only one
	 * of the two moves just the endpoints built from it to another host.
	 */
	public static final String Base_Https_Url = "https://api.shop.example";
	/**
	 * Base for every endpoint not built on Base_Https_Url; edit both bases together to keep all
	 * calls on one host.
	 */
	public static final String Base_Url = "https://api.shop.example";

	public static final String USER_LOGIN     		   = Base_Https_Url + "/user/login";                      //登录
    public static final String USER_REGISTER		   = Base_Https_Url + "/user/register";                   //注册
    public static final String USER_SEND_SMS 		   = Base_Url + "/message/verify_code/send";              //发送短信
    public static final String USER_LOGOUT   		   = Base_Url + "/user/logout";                           //登出
    public static final String REFRESH_ACCESS_TOKEN    = Base_Https_Url + "/auth/access_token/refresh";       //刷新Access Token
    public static final String USER_FORGET_PASSWORD    = Base_Https_Url + "/user/password/reset";             //忘记密码
    public static final String USER_CHANGE_PASSWORD    = Base_Url + "/user/password/modify";                  //密码修改
    public static final String USER_GET_AUTH_INFO      = Base_Url + "/user/auth/get";                         //获取认证
    public static final String USER_ADD_AUTH_INFO      = Base_Url + "/user/auth/add";                         //添加认证
    public static final String USER_GET_COLLECTION     = Base_Url + "/item/collection/list";                  //商品收藏列表
    public static final String GET_SESSION_TOKEN 	   = Base_Url + "/auth/session_token/get";
    public static final String USER_BIND               = Base_Https_Url + "/user/open_info/bind";             //第3方登陆绑定

    //用户中心
    public static final String GET_USER_INFO           = Base_Url + "/user/current_user/get";                 //获取用户信息
    public static final String GET_WEALTH_ACCOUNT      = Base_Url + "/marketing/wealth_account/list";         //获取用户钱包

    public static final String OPENID_LOGIN            = Base_Https_Url + "/user/openid/login";               //OpenID登陆

    //地址接口
    public static final String GET_CONSIGNEE_LIST      = Base_Url + "/user/consignee/list";                   //收货人列表
    public static final String ADD_CONSIGNEE           = Base_Url + "/user/consignee/add";                    //添加收货人
    public static final String DELETE_CONSIGNEE        = Base_Url + "/user/consignee/delete";                 //删除收货人
    public static final String UPDATE_CONSIGNEE        = Base_Url + "/user/consignee/update";                 //修改收货人
    public static final String DEFAULT_CONSIGNEE       = Base_Url + "/user/consignee/default/set";            //设置收货人

    //优惠券接口
    public static final String GET_COUPON_LIST         = Base_Url + "/marketing/user/gather_coupon/list";                 //团购优惠劵列表

    //商品
    public static final String ITEM_COMMENT_LIST       = Base_Url + "/item/comment/list";                      //商品评论列表
    public static final String ITEM_ADD_COMMENT        = Base_Url + "/item/comment/add";                       //商品添加评论
    public static final String ITEM_ADD_COLLECT        = Base_Url + "/item/collection/add";                    //添加商品收藏
    public static final String ITEM_DELETE_COLLECT     = Base_Url + "/item/collection/delete";                 //删除商品收藏
    public static final String ITEM_GET                = Base_Url + "/item/get";                               //获取商品
    public static final String ITEM_LIST_GET           = Base_Url + "/item/list";                              //获取商品列表
    /**
     * The cart endpoints all share the /trade/cart/item prefix, but only the add call sits in the
     * item group; the list, number update and remove calls follow below it.
     */
    public static final String ITEM_ADD_CART           = Base_Url + "/trade/cart/item/add";                    //添加到购物车


    public static final String GET_CART_LIST           = Base_Url + "/trade/cart/item/list";                   //购物车列表

    public static final String UPDATE_CART             = Base_Url + "/trade/cart/item/number/update";          //修改购物车数量
    public static final String REMOVE_CART             = Base_Url + "/trade/cart/item/remove";                 //清除购物车

    public static final String GET_SETTLEMENT          = Base_Url + "/trade/order/settlement/get";             //结算
    public static final String DELIVERY_LIST           = Base_Url + "/delivery/sub_region/list";               //配送区列表
    public static final String DELIVERY_GET            = Base_Url + "/trade/order/delivery_info/list";        //配送方式信息接口

    //订单接口
    public static final String ORDER_ADD               = Base_Url + "/trade/order/add";                        //下单
    public static final String GET_PAYMENT             = Base_Url + "/trade/order/payment_url/get";            //获取支付地址

    public static final String ORDER_GET_STATISTIC     = Base_Url + "/trade/order/statistic/get";              //获取待付款商品数量
    public static final String UPDATE_PAYMENT          = Base_Url + "/trade/order/pay_type/update";            //更新支付方式


    public static final String ORDER_LIST              = Base_Url + "/trade/order/list";                       //订单列表
    public static final String ORDER_GET               = Base_Url + "/trade/order/get";                        //获取订单
    /**
     * Same path as ORDER_GET_STATISTIC, so both constants reach one endpoint; changing the path of
     * one does not carry over to the other.
     */
    public static final String GET_ORDER_NUMBER        = Base_Url + "/trade/order/statistic/get";              //获取订单数量
    public static final String ORDER_CANCEL            = Base_Url + "/trade/order/cancel";                     //取消订单
    public static final String ORDER_DELETE            = Base_Url + "/trade/order/delete";                     //删除订单
    public static final String ORDER_RECEIPT           = Base_Url + "/trade/order/receipt";                    //确认收货
    public static final String ORDER_APPLY_REFUND      = Base_Url + "/trade/order/refund/apply";               //申请退款
}
