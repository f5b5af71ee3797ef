/*
 * Carries one payment call's inputs and result: the activity, the requested CashRequestBehavior,
 * an optional BillItem and callback, and a payFail flag that stays false until setPayFail changes
 * it.
 */
package com.solnonia.pt.gamecashflow.request;

import android.app.Activity;

import com.solnonia.pt.gamecashflow.TWMGameCash;
import com.solnonia.pt.gamecashflow.model.BillItem;
import com.solnonia.pt.gamecashflow.model.CashRequestBehavior;

import java.io.Serializable;

public class PayRequest implements Serializable {


    private static final long serialVersionUID = 1L;
    private Activity activity;

    /**
     * Both constructors overwrite this default with the behavior they are given.
     */
    private CashRequestBehavior behavior = CashRequestBehavior.NONE;
    private TWMGameCash.GameCashCallback gameCashCallback;
    private BillItem billItem;
    private boolean payFail = false;
    /**
     * Public field with a default of 0, read and written directly instead of through accessors.
     */
    public  int oriention = 0;

    public PayRequest(Activity cx, CashRequestBehavior bh) {
        this.activity = cx;
        this.behavior = bh;
    }

    public Activity getActivityContext() {
        return activity;
    }

    public CashRequestBehavior getBehavior() {
        return behavior;
    }

    public PayRequest(Activity cx, CashRequestBehavior bh, BillItem billItem) {
        this.activity = cx;
        this.behavior = bh;
        this.billItem = billItem;
    }

    public BillItem getBillItem() {
        return this.billItem;
    }

    /**
     * Returns this so the callback can be set in the same expression that creates the request.
     */
    public PayRequest setCallback(TWMGameCash.GameCashCallback callback) {
        this.gameCashCallback = callback;
        return this;
    }

    public TWMGameCash.GameCashCallback getCallback() {
        return this.gameCashCallback;
    }

    public boolean isPayFail() {
        return payFail;
    }

    public void setPayFail(boolean payFail) {
        this.payFail = payFail;
    }
}
