/*
 * Lists each payment option with a display label and its page string; the page strings equal the
 * CommonConstants payment method values. stream() wraps values(), for example to find an entry by
 * page.
 */
package com.evvito.mol.common;

import java.util.stream.Stream;

public enum PaymentInstallmentEnum {

	ONETIME("One Time", "index"), 
	INSTALLMENT("Installment", "installmentCC"),
	MBB("MayBank", "MBB-EzyPay"),
	PBB("Public Bank", "installmentPBB-ZIIP"),
	CIMB("CIMB", "indexL"),
	AMPD("AmBank - PD", "indexU"),
	AMPW("AmBank - PW", "AMBANK-eBPG-PW."),
	HSBC("HSBC", "HSBC-MIGS-PW"),
	SCB("Standard Chartered", "SCB-MGIS-PW")
	;
	
	private final String name;
	private final String page;
	
	private PaymentInstallmentEnum (String name, String page) {
		this.name = name;
		this.page = page;
	}

	/**
	 * Returns the display label, not the constant name: MBB.getName() is "MayBank" while
	 * MBB.name() is "MBB".
	 */
	public String getName() {
		return name;
	}

	public String getPage() {
		return page;
	}
	
	public static Stream<PaymentInstallmentEnum> stream() {
	    return Stream.of(PaymentInstallmentEnum.values());
	}
	
}
