/*
 * Holds one order's data as a serializable bean of private fields with plain getters and setters
 * that store and return values unchanged, with no validation or computation. Nested records for
 * discounts, delivery (with its own list of tracking details), line items, invoice and seller are
 * non-static inner classes. Each one therefore carries a hidden reference to its enclosing object,
 * so it can only be created through an existing outer instance, and Java serialization writes that
 * outer object along with it. Nothing here keeps related fields in step; callers must set each one
 * themselves.
 */
package com.brilelia.lib.business.order.get;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;

import java.io.Serializable;

public class MKOrder implements Serializable {
    private String order_uid;
    private String order_sn;
    /**
     * Stays null until the setter is called; the getter hands back this same array, not a copy, so
     * changing its elements changes the order.
     */
    private OrderItem[] order_item_list;
    private String consignee_uid;
    private Seller seller;
    /**
     * None of the int codes in this class (payment, order and delivery status, delivery id, source
     * type) has constants or range checks here; each reads 0 until it is set.
     */
    private int payment_id;
    /**
     * The flag and the invoice object below are set separately, so the flag can be true while the
     * invoice is still null, or the reverse.
     */
    private boolean is_invoice;
    private Invoice invoice;
    private String user_memo;
    private int order_status;
    /**
     * No method relates total_price, delivery_fee and total_amount; changing one never recomputes
     * another, so callers must keep them consistent.
     */
    private long total_price;
    /**
     * A separate field from Delivery_info.delivery_fee; setting either one leaves the other as it
     * was.
     */
    private long delivery_fee;
    /**
     * The full consignee object and consignee_uid above are stored independently and are not
     * checked against each other.
     */
    private MKConsignee consignee;
    private int delivery_status;
    private Delivery_info delivery_info;
    private int delivery_id;
    private long total_amount;
    private MKCoupon[] coupon_list;
    private Order_discount[] order_discount_list;
    private MKWealth[] wealth_account_list;
    /**
     * All four time fields are plain Strings, stored and returned unparsed, so their format is
     * whatever the caller supplied.
     */
    private String order_time;
    private String pay_time;
    private String consign_time;
    private String receipt_time;
    private int source_type;

    public String getOrder_uid() {
        return order_uid;
    }

    public void setOrder_uid(String order_uid) {
        this.order_uid = order_uid;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public OrderItem[] getOrder_item_list() {
        return order_item_list;
    }

    public void setOrder_item_list(OrderItem[] order_item_list) {
        this.order_item_list = order_item_list;
    }

    public String getConsignee_uid() {
        return consignee_uid;
    }

    public void setConsignee_uid(String consignee_uid) {
        this.consignee_uid = consignee_uid;
    }

    public Seller getSeller() {
        return seller;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public int getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(int payment_id) {
        this.payment_id = payment_id;
    }

    /**
     * The boolean getter takes the "is" prefix in front of the field name, so its bean property
     * name is "is_invoice", the same as the setter's.
     */
    public boolean isIs_invoice() {
        return is_invoice;
    }

    public void setIs_invoice(boolean is_invoice) {
        this.is_invoice = is_invoice;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getUser_memo() {
        return user_memo;
    }

    public void setUser_memo(String user_memo) {
        this.user_memo = user_memo;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public long getTotal_price() {
        return total_price;
    }

    public void setTotal_price(long total_price) {
        this.total_price = total_price;
    }

    public long getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(long delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public MKConsignee getConsignee() {
        return consignee;
    }

    public void setConsignee(MKConsignee consignee) {
        this.consignee = consignee;
    }

    public int getDelivery_status() {
        return delivery_status;
    }

    public void setDelivery_status(int delivery_status) {
        this.delivery_status = delivery_status;
    }

    public Delivery_info getDelivery_info() {
        return delivery_info;
    }

    public void setDelivery_info(Delivery_info delivery_info) {
        this.delivery_info = delivery_info;
    }

    public int getDelivery_id() {
        return delivery_id;
    }

    public long getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(long total_amount) {
        this.total_amount = total_amount;
    }

    public MKCoupon[] getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(MKCoupon[] coupon_list) {
        this.coupon_list = coupon_list;
    }

    public Order_discount[] getOrder_discount_list() {
        return order_discount_list;
    }

    public void setOrder_discount_list(Order_discount[] order_discount_list) {
        this.order_discount_list = order_discount_list;
    }

    public MKWealth[] getWealth_account_list() {
        return wealth_account_list;
    }

    public void setWealth_account_list(MKWealth[] wealth_account_list) {
        this.wealth_account_list = wealth_account_list;
    }

    public void setDelivery_id(int delivery_id) {
        this.delivery_id = delivery_id;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getConsign_time() {
        return consign_time;
    }

    public void setConsign_time(String consign_time) {
        this.consign_time = consign_time;
    }

    public String getReceipt_time() {
        return receipt_time;
    }

    public void setReceipt_time(String receipt_time) {
        this.receipt_time = receipt_time;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    /**
     * Because this is an inner class, it is created as order.new Order_discount(), and serializing
     * it also serializes the enclosing MKOrder.
     */
    public class Order_discount implements Serializable{
        private int discount_type;
        private String discount_code;
        private String discount_desc;
        /**
         * Unlike the long price fields, the amount is a String and is never parsed here, so
         * numeric checks or arithmetic are up to the caller.
         */
        private String discount_amount;
        public int getDiscount_type() {
            return discount_type;
        }

        public void setDiscount_type(int discount_type) {
            this.discount_type = discount_type;
        }

        public String getDiscount_code() {
            return discount_code;
        }

        public void setDiscount_code(String discount_code) {
            this.discount_code = discount_code;
        }

        public String getDiscount_desc() {
            return discount_desc;
        }

        public void setDiscount_desc(String discount_desc) {
            this.discount_desc = discount_desc;
        }

        public String getDiscount_amount() {
            return discount_amount;
        }

        public void setDiscount_amount(String discount_amount) {
            this.discount_amount = discount_amount;
        }
    }

    /**
     * An inner class like the others, so instantiation needs an MKOrder; its list of
     * Delivery_detail entries is likewise tied to this object.
     */
    public class Delivery_info implements Serializable{
        private int delivery_type;
        private String delivery_company;
        /**
         * Independent of MKOrder.delivery_fee; both must be set if both are used.
         */
        private long delivery_fee;
        private String delivery_code;
        /**
         * Stored exactly as given; nothing here sorts the entries by op_time or removes
         * duplicates.
         */
        private Delivery_detail[] delivery_detail_list;

        public int getDelivery_type() {
            return delivery_type;
        }

        public void setDelivery_type(int delivery_type) {
            this.delivery_type = delivery_type;
        }

        public String getDelivery_company() {
            return delivery_company;
        }

        public void setDelivery_company(String delivery_company) {
            this.delivery_company = delivery_company;
        }

        public long getDelivery_fee() {
            return delivery_fee;
        }

        public void setDelivery_fee(long delivery_fee) {
            this.delivery_fee = delivery_fee;
        }

        public String getDelivery_code() {
            return delivery_code;
        }

        public void setDelivery_code(String delivery_code) {
            this.delivery_code = delivery_code;
        }

        public Delivery_detail[] getDelivery_detail_list() {
            return delivery_detail_list;
        }

        public void setDelivery_detail_list(Delivery_detail[] delivery_detail_list) {
            this.delivery_detail_list = delivery_detail_list;
        }

        /**
         * Nested two levels deep, so creating one takes two outer objects: order.new
         * Delivery_info(), then info.new Delivery_detail(). Serializing a detail also writes its
         * Delivery_info and, through that, the MKOrder.
         */
        public class Delivery_detail implements Serializable{
            /**
             * This id is an int, while the other uid fields in this file are Strings.
             */
            private int delivery_info_uid;
            private String op_time;
            private String content;

            public int getDelivery_info_uid() {
                return delivery_info_uid;
            }

            public void setDelivery_info_uid(int delivery_info_uid) {
                this.delivery_info_uid = delivery_info_uid;
            }

            public String getOp_time() {
                return op_time;
            }

            public void setOp_time(String op_time) {
                this.op_time = op_time;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

        }
    }

    /**
     * An inner class of MKOrder, created as order.new OrderItem(); it is not tied to the
     * order_item_list array until the caller stores it there.
     */
    public class OrderItem implements Serializable{
        private String order_item_uid;
        private String sku_uid;
        private String item_uid;
        /**
         * The snapshot is an opaque String, stored and returned unchanged, never parsed.
         */
        private String sku_snapshot;
        private String item_name;
        private String icon_url;
        /**
         * Typed String here but int in Delivery_info; a value copied between the two must be
         * converted.
         */
        private String delivery_type;
        /**
         * price and number are kept separate and no line total is computed. If a caller multiplies
         * them, long times int gives a long: price 1500 and number 3 give 4500.
         */
        private long price;
        private int number;

        public String getOrder_item_uid() {
            return order_item_uid;
        }

        public void setOrder_item_uid(String order_item_uid) {
            this.order_item_uid = order_item_uid;
        }

        public String getSku_uid() {
            return sku_uid;
        }

        public void setSku_uid(String sku_uid) {
            this.sku_uid = sku_uid;
        }

        public String getItem_uid() {
            return item_uid;
        }

        public void setItem_uid(String item_uid) {
            this.item_uid = item_uid;
        }

        public String getSku_snapshot() {
            return sku_snapshot;
        }

        public void setSku_snapshot(String sku_snapshot) {
            this.sku_snapshot = sku_snapshot;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getDelivery_type() {
            return delivery_type;
        }

        public void setDelivery_type(String delivery_type) {
            this.delivery_type = delivery_type;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * An inner class; its presence is not linked to the is_invoice flag on the enclosing order.
     */
    public class Invoice implements Serializable {
        private int invoice_type;
        private String invoice_title;

        public int getInvoice_type() {
            return invoice_type;
        }

        public void setInvoice_type(int invoice_type) {
            this.invoice_type = invoice_type;
        }

        public String getInvoice_title() {
            return invoice_title;
        }

        public void setInvoice_title(String invoice_title) {
            this.invoice_title = invoice_title;
        }
    }

    /**
     * An inner class, created as order.new Seller(). Its id is a long, unlike the String uids used
     * for orders and items.
     */
    public class Seller implements Serializable{
        private long seller_id;
        private int seller_type;
        private String seller_name;

        public long getSeller_id() {
            return seller_id;
        }

        public void setSeller_id(long seller_id) {
            this.seller_id = seller_id;
        }

        public int getSeller_type() {
            return seller_type;
        }

        public void setSeller_type(int seller_type) {
            this.seller_type = seller_type;
        }

        public String getSeller_name() {
            return seller_name;
        }

        public void setSeller_name(String seller_name) {
            this.seller_name = seller_name;
        }
    }
}
