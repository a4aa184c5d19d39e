/*
 * Checks two rules of the common package. The timeout getters of CommonProperties keep only the
 * digits of their values, and PaymentInstallmentEnum yields its pages in the same order as the
 * payment-method constants.
 */
package com.evvito.mol.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The common rules the jobs rest on: the timeout settings and the payment pages.
 */
class CommonRulesTest {

    @Test
    void timeoutGettersStripNonDigits() throws Exception {
        Path file = Paths.get("/data/mol/mol-commontest.properties");
        Files.createDirectories(file.getParent());
        // 30s must come back as 30 and 1,000 as 1000, so the getters have to drop both the unit
        // and the separator.
        Files.write(file, "CONNECTION_TIMEOUT=30s\nREAD_TIMEOUT=1,000\n".getBytes("UTF-8"));
        try {
            // The constructor gets only the file name, and the test relies on it being read from
            // /data/mol, where the file was written.
            CommonProperties prop = new CommonProperties(file.getFileName().toString());
            assertEquals(30, prop.getConnectionTimeout());
            assertEquals(1000, prop.getReadTimeout());
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void paymentPagesMatchTheConstants() {
        // Order matters here: the enum's stream must give the pages in exactly this sequence, with
        // the Visa/Master credit page first.
        assertEquals(Arrays.asList(CommonConstants.PAYMENT_METHOD_CREDIT_VISA_MASTER,
                CommonConstants.PAYMENT_METHOD_INSTALLMENT_CC, CommonConstants.PAYMENT_METHOD_INSTALLMENT_MAYBANK,
                CommonConstants.PAYMENT_METHOD_INSTALLMENT_PUBLIC_BANK, CommonConstants.PAYMENT_METHOD_INSTALLMENT_CIMB,
                CommonConstants.PAYMENT_METHOD_INSTALLMENT_AMBANK_PD, CommonConstants.PAYMENT_METHOD_INSTALLMENT_AMBANK_PW,
                CommonConstants.PAYMENT_METHOD_INSTALLMENT_HSBC,
                CommonConstants.PAYMENT_METHOD_INSTALLMENT_STANDARD_CHARTERED),
                PaymentInstallmentEnum.stream().map(PaymentInstallmentEnum::getPage).collect(Collectors.toList()));
    }
}
