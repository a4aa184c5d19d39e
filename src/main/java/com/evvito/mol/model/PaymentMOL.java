/*
 * Carries one order's details into MOLService.getURL, which builds the gateway address from them
 * and stores the order, as the service tests show. The class only holds the values given to its
 * setters and checks none of them. In ShopExample its properties are filled by name from the
 * request parameters, so a parameter such as orderId or amount sets the property of the same name.
 */
package com.evvito.mol.model;

/**
 * An order as the shop hands it to MOLService.getURL.
 */
public class PaymentMOL {

    /**
     * Sent as the orderid query parameter and used as the key of the MOL_INTERFACE row, which the
     * tests read back by ORDER_ID.
     */
    private String orderId;

    private String trxType;

    private String shopperRefNo;

    /**
     * getURL writes it with two decimals, so 12.5 goes out as 12.50 and 5 as 5.00. It refuses an
     * amount under 1, such as 0.99, without storing a row.
     */
    private double amount;

    private String currency;

    /**
     * Picks the gateway page: null gives index.php and MBB gives MBB-EzyPay.php. The value is also
     * stored in PAYMENT_METHOD.
     */
    private String paymentMethod;

    private String name;

    private String email;

    private String mobile;

    private String description;

    private String country;

    /**
     * Sent URL-encoded as a single returnurl value, so its own ? and & don't split the gateway's
     * query.
     */
    private String returnURL;

    private String callbackurl;

    /**
     * Sent encoded in the same way, after getURL has appended allowRedirect=Y and the order id to
     * it.
     */
    private String cancelurl;

    private String language;

    /**
     * An Integer rather than an int, so it can stay null when unset.
     */
    private Integer installmonth;

    public String getOrderId() {

        return orderId;
    }

    public void setOrderId(String orderId) {

        this.orderId = orderId;
    }

    public String getTrxType() {

        return trxType;
    }

    public void setTrxType(String trxType) {

        this.trxType = trxType;
    }

    public String getShopperRefNo() {

        return shopperRefNo;
    }

    public void setShopperRefNo(String shopperRefNo) {

        this.shopperRefNo = shopperRefNo;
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

    public String getPaymentMethod() {

        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {

        this.paymentMethod = paymentMethod;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getEmail() {

        return email;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public String getMobile() {

        return mobile;
    }

    public void setMobile(String mobile) {

        this.mobile = mobile;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public String getCountry() {

        return country;
    }

    public void setCountry(String country) {

        this.country = country;
    }

    public String getReturnURL() {

        return returnURL;
    }

    public void setReturnURL(String returnURL) {

        this.returnURL = returnURL;
    }

    public String getCallbackurl() {

        return callbackurl;
    }

    public void setCallbackurl(String callbackurl) {

        this.callbackurl = callbackurl;
    }

    public String getCancelurl() {

        return cancelurl;
    }

    public void setCancelurl(String cancelurl) {

        this.cancelurl = cancelurl;
    }

    public String getLanguage() {

        return language;
    }

    public void setLanguage(String language) {

        this.language = language;
    }

    public Integer getInstallmonth() {

        return installmonth;
    }

    public void setInstallmonth(Integer installmonth) {

        this.installmonth = installmonth;
    }
}
