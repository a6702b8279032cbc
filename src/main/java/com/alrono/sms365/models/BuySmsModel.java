package com.alrono.sms365.models;

/**
 * A recharge request: the amount the user asks to buy.
 */
public class BuySmsModel {

    private int userId;
    private int packageId;
    private double totalPrice;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
