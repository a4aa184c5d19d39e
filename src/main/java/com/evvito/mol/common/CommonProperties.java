/*
 * Reads one merchant's gateway settings from a properties file under /data/mol/, named when the
 * object is built. The file is loaded on the first getter call and cached in prop. Each getter
 * then re-reads its key from that cache, stores it in its field and logs a missing value instead
 * of throwing. MOLInterface keeps such a file name per order in FILE_NAME.
 */
package com.evvito.mol.common;

import com.evvito.mol.utils.HashUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CommonProperties {

    private static Logger log = Logger.getLogger(CommonProperties.class);
    /**
     * The file name is appended directly, so "shop.properties" opens "/data/mol/shop.properties";
     * the trailing slash is required.
     */
    private static final String PROPERTIES_PATH = "/data/mol/";

    public CommonProperties(String propertiesFileName) {

        setFileName(propertiesFileName);
    }

    /**
     * Initialised before the constructor body runs, even though it is declared after the
     * constructor.
     */
    private Properties prop = new Properties();

    private String merchantId;

    private String paymentMethod;

    private String paymentURL;

    private String vCode;

    private String secretCode;

    private String returnIPNURL;

    private String remoteIp;

    private String remotePort;

    private int connectionTimeout;

    private int readTimeout;

    private String fileName;

    /**
     * Loads the properties file lazily on first access.
     */
    private Properties getProp() {

        // Loading depends on emptiness. A missing, unreadable or empty file leaves prop empty, so
        // every later getter tries to open the file again, logs the error and gets null values.
        if (prop.isEmpty()) {
            try (FileInputStream fis = new FileInputStream(PROPERTIES_PATH + getFileName())) {
                prop.load(fis);
            } catch (FileNotFoundException e) {
                log.error(e.getMessage(), e);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
        return prop;
    }

    public String getMerchantId() {

        // A missing key returns null; the error is logged but the null is still handed to the
        // caller.
        merchantId = getProp().getProperty("merchant.id");
        if (HashUtils.isEmpty(merchantId))
            log.error("Merchant ID cannot be empty!");
        return merchantId;
    }

    public String getPaymentMethod() {

        paymentMethod = getProp().getProperty("payment.method");
        if (HashUtils.isEmpty(paymentMethod))
            log.warn("Payment Method is empty!");
        return paymentMethod;
    }

    public String getPaymentURL() {

        paymentURL = getProp().getProperty("payment.url");
        if (HashUtils.isEmpty(paymentURL))
            log.error("Payment URL cannot be empty!");
        return paymentURL;
    }

    public String getvCode() {

        vCode = getProp().getProperty("verification.code");
        if (HashUtils.isEmpty(vCode))
            log.error("Verification Code cannot be empty!");
        return vCode;
    }

    public String getSecretCode() {

        secretCode = getProp().getProperty("secret.code");
        if (HashUtils.isEmpty(secretCode))
            log.error("Secret Code cannot be empty!");
        return secretCode;
    }

    public String getReturnIPNURL() {

        returnIPNURL = getProp().getProperty("return.ipn.url");
        if (HashUtils.isEmpty(returnIPNURL))
            log.error("Return IPN URL cannot be empty!");
        return returnIPNURL;
    }

    public String getRemoteIp() {

        // The remote settings use upper-case keys, unlike the dotted lower-case keys above.
        remoteIp = getProp().getProperty("REMOTE_IP");
        if (HashUtils.isEmpty(remoteIp))
            log.error("Remote IP cannot be empty!");
        return remoteIp;
    }

    public String getRemotePort() {

        remotePort = getProp().getProperty("REMOTE_PORT");
        if (HashUtils.isEmpty(remotePort))
            log.error("Remote Port cannot be empty!");
        return remotePort;
    }

    /**
     * Non-digit characters are stripped before parsing.
     */
    public int getConnectionTimeout() {

        // "30s" becomes 30, "-5" becomes 5 and "1,000" becomes 1000. A value of 0 is logged and
        // returned. A missing key makes replaceAll throw NullPointerException, and a value with no
        // digits makes parseInt("") throw NumberFormatException.
        connectionTimeout = Integer.parseInt(getProp().getProperty("CONNECTION_TIMEOUT").replaceAll("\\D+", ""));
        if (connectionTimeout < 1)
            log.error("Connection Timeout cannot be empty!");
        return connectionTimeout;
    }

    /**
     * Non-digit characters are stripped before parsing.
     */
    public int getReadTimeout() {

        // Parsed the same way as the connection timeout, with the same failures for a missing or
        // digit-free value.
        readTimeout = Integer.parseInt(getProp().getProperty("READ_TIMEOUT").replaceAll("\\D+", ""));
        if (readTimeout < 1)
            log.error("Read Timeout cannot be empty!");
        return readTimeout;
    }

    public String getFileName() {

        return fileName;
    }

    /**
     * Does not clear prop, so once the file has been loaded, changing the name has no effect on
     * later getters.
     */
    public void setFileName(String fileName) {

        this.fileName = fileName;
    }
}
