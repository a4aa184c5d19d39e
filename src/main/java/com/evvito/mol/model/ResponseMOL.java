/*
 * Holds the outcome of one gateway return as MOLService.updateTransaction produces it, and
 * ShopExample prints its order id, tranId, status, amount and valid flag. It is a plain bean with
 * no checks of its own.
 */
package com.evvito.mol.model;

import java.util.Date;

/**
 * The gateway's return for an order, as MOLService.updateTransaction reads it.
 */
public class ResponseMOL {

    private String orderId;

    /**
     * The gateway's transaction id, such as T-B100 in the tests, which is also stored in TRAN_ID.
     */
    private String tranId;

    /**
     * The gateway's status code: in the tests 00 makes an order valid, while 11 is stored but
     * leaves the order open.
     */
    private String status;

    private double amount;

    private String currency;

    private Date payDate;

    private String appCode;

    private String paymentMethod;

    private String errorCode;

    private String errorDesc;

    /**
     * The tests show it false for a wrong skey, a failed status or a return without tranID. It is
     * true for a signed 00 return and for every later return once the order is valid.
     */
    private boolean valid;

    public String getOrderId() {

        return orderId;
    }

    public void setOrderId(String orderId) {

        this.orderId = orderId;
    }

    public String getTranId() {

        return tranId;
    }

    public void setTranId(String tranId) {

        this.tranId = tranId;
    }

    public String getStatus() {

        return status;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public double getAmount() {

        return amount;
    }

    public void setAmount(double amount) {

        this.amount = amount;
    }

    public String getCurrency() {

        return currency;
    }

    public void setCurrency(String currency) {

        this.currency = currency;
    }

    public Date getPayDate() {

        return payDate;
    }

    public void setPayDate(Date payDate) {

        this.payDate = payDate;
    }

    public String getAppCode() {

        return appCode;
    }

    public void setAppCode(String appCode) {

        this.appCode = appCode;
    }

    public String getPaymentMethod() {

        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {

        this.paymentMethod = paymentMethod;
    }

    public String getErrorCode() {

        return errorCode;
    }

    public void setErrorCode(String errorCode) {

        this.errorCode = errorCode;
    }

    public String getErrorDesc() {

        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {

        this.errorDesc = errorDesc;
    }

    public boolean isValid() {

        return valid;
    }

    public void setValid(boolean valid) {

        this.valid = valid;
    }
}
