/*
 * Carries an account's package figures as float fields with plain getters and setters: a total
 * price, a used price, a low balance limit, and six rates. The rates are promotional and
 * transactional variants of Normal, Hp and Uhp. No method computes with the figures; each setter
 * overwrites one field, and any field never set reads 0.0.
 */
package com.alrono.sms365.models;

public class UserPackageDetails {

    /**
     * Float storage holds decimal amounts only approximately, so a value such as 0.1 is kept as
     * the nearest binary float rather than exactly.
     */
    private float totalPrice;
    private float usedPrice;
    private float promotionalNormalRate;
    private float promotionalHpRate;
    private float promotionalUhpRate;
    private float transactionalNormalRate;
    private float transactionalHpRate;
    private float transactionalUhpRate;
    /**
     * Stored as given; nothing here compares it with the total or the used price.
     */
    private float lowBalanceLimit;


    public float getTotalPrice() {
        return totalPrice;
    }

    /**
     * The argument is named balancePrice but is written to totalPrice, the field that
     * getTotalPrice returns.
     */
    public void setTotalPrice(float balancePrice) {
        this.totalPrice = balancePrice;
    }

    public float getUsedPrice() {
        return usedPrice;
    }

    public void setUsedPrice(float usedPrice) {
        this.usedPrice = usedPrice;
    }

    public float getPromotionalNormalRate() {
        return promotionalNormalRate;
    }

    public void setPromotionalNormalRate(float promotionalNormalRate) {
        this.promotionalNormalRate = promotionalNormalRate;
    }

    public float getPromotionalHpRate() {
        return promotionalHpRate;
    }

    public void setPromotionalHpRate(float promotionalHpRate) {
        this.promotionalHpRate = promotionalHpRate;
    }

    public float getPromotionalUhpRate() {
        return promotionalUhpRate;
    }

    public void setPromotionalUhpRate(float promotionalUhpRate) {
        this.promotionalUhpRate = promotionalUhpRate;
    }

    public float getTransactionalNormalRate() {
        return transactionalNormalRate;
    }

    public void setTransactionalNormalRate(float transactionalNormalRate) {
        this.transactionalNormalRate = transactionalNormalRate;
    }

    public float getTransactionalHpRate() {
        return transactionalHpRate;
    }

    public void setTransactionalHpRate(float transactionalHpRate) {
        this.transactionalHpRate = transactionalHpRate;
    }

    public float getTransactionalUhpRate() {
        return transactionalUhpRate;
    }

    public void setTransactionalUhpRate(float transactionalUhpRate) {
        this.transactionalUhpRate = transactionalUhpRate;
    }

    public float getLowBalanceLimit() {
        return lowBalanceLimit;
    }

    public void setLowBalanceLimit(float lowBalanceLimit) {
        this.lowBalanceLimit = lowBalanceLimit;
    }

}
