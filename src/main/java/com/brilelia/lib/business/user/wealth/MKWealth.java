/*
 * Serializable holder for one wealth account's values. It stores the account uid, an integer
 * account type, the amount as a long and an exchange rate as a String. It only stores and returns
 * these values; no conversion or check happens here.
 */
package com.brilelia.lib.business.user.wealth;

import java.io.Serializable;

public class MKWealth implements Serializable {
    private String wealth_account_uid;// 用户余额uid
    private int wealth_type;// 账户类型
    /**
     * Stored as a whole long, not a fractional type; the unit is not set in this class.
     */
    private long amount;
    /**
     * Kept as text, so any arithmetic with it needs parsing by the caller.
     */
    private String exchange_rate;

    public String getWealth_account_uid() {
        return wealth_account_uid;
    }

    public void setWealth_account_uid(String wealth_account_uid) {
        this.wealth_account_uid = wealth_account_uid;
    }

    public int getWealth_type() {
        return wealth_type;
    }

    public void setWealth_type(int wealth_type) {
        this.wealth_type = wealth_type;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }

    public void setExchange_rate(String exchange_rate) {
        this.exchange_rate = exchange_rate;
    }
}
