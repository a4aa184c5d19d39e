/*
 * Shared constant values for validation flags, transaction status codes, URL pieces, payment page
 * names, socket data bean slots, gateway, language and currency codes, plus a two-decimal amount
 * formatter. MOLInterface writes IS_VALID_N when it inserts a row. It switches that to IS_VALID_Y
 * only when a response status equals STATUS_SUCCESS.
 */
package com.evvito.mol.common;

import java.text.DecimalFormat;

public class CommonConstants {
	
	// constants for validation
	public static final double MIN_TRAN_AMOUNT = 1.0;
	/**
	 * These are the only values written to MOL_INTERFACE.IS_VALID, and MOLInterface.isTrxValid
	 * checks for "Y" case-sensitively.
	 */
	public static final String IS_VALID_Y = "Y";
	public static final String IS_VALID_N = "N";
	
	// constants for transaction status
	public static final String STATUS_SUCCESS = "00";
	/**
	 * updateStatusByOrderNo compares the response status to STATUS_SUCCESS ignoring case, so "00"
	 * gives IS_VALID "Y" and "11" or "22" give "N".
	 */
	public static final String STATUS_FAILURE = "11";
	public static final String STATUS_PENDING = "22";
	
	// constants for url/parameter build
	public static final String SLASH = "/";
	public static final String QUESTION = "?";
	public static final String AMPERSAND = "&";
	public static final String PAYMENT_METHOD_SUFFIX = ".php";
	
	// constants for payment method
	public static final String PAYMENT_METHOD_CREDIT_VISA_MASTER = "index";
	public static final String PAYMENT_METHOD_DEBIT_FPX = "fpx";

	// constants for payment method
	public static final String PAYMENT_METHOD_INSTALLMENT_CC = "installmentCC";
	
	// constants for installment bank
	public static final String PAYMENT_METHOD_INSTALLMENT_MAYBANK = "MBB-EzyPay";
	/**
	 * These strings match the page values in PaymentInstallmentEnum one for one, so a change here
	 * must be repeated there to keep them equal.
	 */
	public static final String PAYMENT_METHOD_INSTALLMENT_PUBLIC_BANK = "installmentPBB-ZIIP";
	public static final String PAYMENT_METHOD_INSTALLMENT_CIMB = "indexL";
	public static final String PAYMENT_METHOD_INSTALLMENT_AMBANK_PD = "indexU";
	public static final String PAYMENT_METHOD_INSTALLMENT_AMBANK_PW = "AMBANK-eBPG-PW.";
	public static final String PAYMENT_METHOD_INSTALLMENT_HSBC = "HSBC-MIGS-PW";
	public static final String PAYMENT_METHOD_INSTALLMENT_STANDARD_CHARTERED = "SCB-MGIS-PW";
	
	// transaction type
	public static final String PAYMENT_TYPE_ONE_TIME = "ONETIME"; 
	public static final String PAYMENT_TYPE_INSTALLMENT = "INSTALL"; 
	
	// constants for socket data bean
	public static final int SOCKET_DATABEAN_URL = 1;
	public static final int SOCKET_DATABEAN_PARAMETER = 2;
	public static final int SOCKET_DATABEAN_RESPONSE_CODE = 3;
	public static final int SOCKET_DATABEAN_RESPONSE_MESSAGE = 4;
	
	// constants for gateway ID
	public static final String GATEWAY_ID_MOL = "MOL";
	
	// constants for status message
	public static final String STATUS_MESSAGE_SUCCESS = "SUCCESS";
	
	// language code
	public static final String LANGUAGE_CODE_ENGLISH = "en";
	public static final String LANGUAGE_CODE_SIMPLIFIED_CHINESE = "cn";
	
	// currency code
	public static final String CURRENCY_CODE_USD = "USD";
	public static final String CURRENCY_CODE_MALAYSIA = "MYR";
	public static final String CURRENCY_CODE_CHINA = "CNY";
	
	// 0.00 format
	public static DecimalFormat AMOUNT_DECIMAL_FORMAT = new DecimalFormat("0.00");
	
}
