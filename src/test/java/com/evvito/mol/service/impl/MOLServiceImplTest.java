/*
 * Drives the service end to end. A JDK HttpServer on a free port collects the IPN bodies, and two
 * settings files that differ only in their secret point the service at it. Each test first creates
 * an order with getURL, then feeds updateTransaction a request signed by gatewayReturn. The
 * server, connection and body list are static and shared by all tests. clear empties the table and
 * the list before each test, so no test sees another's rows or IPNs. The settings files are
 * written after the server starts because they embed its port.
 */
package com.evvito.mol.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvito.mol.common.CommonProperties;
import com.evvito.mol.example.ShopExample;
import com.evvito.mol.model.PaymentMOL;
import com.evvito.mol.model.ResponseMOL;
import com.evvito.mol.utils.HashUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * getURL and updateTransaction through MOLServiceImpl, on MOL_INTERFACE in an in-memory Derby
 * database. The IPN POSTs go to a local endpoint named by the tests' own settings files under
 * /data/mol/.
 */
class MOLServiceImplTest {

    private static final String FILE = "mol-servicetest.properties";
    private static final String OTHER_FILE = "mol-servicetest-other.properties";
    /**
     * Used both as the paydate parameter and inside skey, so the two must be the same string for a
     * return to verify.
     */
    private static final String PAYDATE = "2026-12-17 10:00:00";

    private static HttpServer ipn;
    /**
     * A CopyOnWriteArrayList, because the handler adds bodies on the HttpServer's thread while the
     * test thread reads them.
     */
    private static final List<String> ipnBodies = new CopyOnWriteArrayList<>();
    private static Connection conn;
    private final MOLServiceImpl service = new MOLServiceImpl();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which writeSettings reads back through
        // getAddress().getPort().
        ipn = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        ipn.createContext("/ipn", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // Reads the body one byte at a time until read returns -1.
            for (int b; (b = in.read()) >= 0;)
                body.write(b);
            ipnBodies.add(body.toString("UTF-8"));
            // A length of -1 means the answer has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ipn.start();
        writeSettings(FILE, "secret-one");
        writeSettings(OTHER_FILE, "secret-two");
        conn = DriverManager.getConnection("jdbc:derby:memory:molservice;create=true");
        // Reuses the example's loader, so the table matches the one ShopExample builds.
        ShopExample.createSchema(conn);
    }

    private static void writeSettings(String file, String secret) throws Exception {
        Files.createDirectories(Paths.get("/data/mol"));
        // Each file names merchant M1, the gateway base address, the verification code vkey, the
        // given secret and the local IPN address.
        Files.write(Paths.get("/data/mol", file), ("merchant.id=M1\npayment.url=http://gateway.test/pay\n"
                + "verification.code=vkey\nsecret.code=" + secret + "\nreturn.ipn.url=http://localhost:"
                + ipn.getAddress().getPort() + "/ipn\n").getBytes("UTF-8"));
    }

    @AfterAll
    static void stop() throws Exception {
        ipn.stop(0);
        conn.close();
        Files.deleteIfExists(Paths.get("/data/mol", FILE));
        Files.deleteIfExists(Paths.get("/data/mol", OTHER_FILE));
    }

    @BeforeEach
    void clear() throws Exception {
        try (Statement st = conn.createStatement()) {
            // Rows left by earlier tests would clash on order ids or change the values read back.
            st.executeUpdate("DELETE FROM MOL_INTERFACE");
        }
        ipnBodies.clear();
    }

    /**
     * Builds an order with only the fields getURL needs here, always in MYR.
     */
    private static PaymentMOL payment(String orderId, double amount, String method) {
        PaymentMOL payment = new PaymentMOL();
        payment.setOrderId(orderId);
        payment.setAmount(amount);
        payment.setPaymentMethod(method);
        payment.setCurrency("MYR");
        return payment;
    }

    private static String column(String orderId, String column) throws Exception {
        // A column name can't be bound as a parameter, so it is joined into the SQL; callers pass
        // fixed names.
        try (PreparedStatement ps = conn.prepareStatement("SELECT " + column + " FROM MOL_INTERFACE WHERE ORDER_ID=?")) {
            ps.setString(1, orderId);
            try (ResultSet rs = ps.executeQuery()) {
                // "no row" marks a missing order so the tests can tell it apart from a NULL
                // column, which comes back as null.
                return rs.next() ? rs.getString(1) : "no row";
            }
        }
    }

    /** The gateway's return, signed as MOLServiceImpl checks it: key0, then skey with the secret. */
    private static MockHttpServletRequest gatewayReturn(String orderId, String status, String channel, String secret) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/return");
        // The id is built from the order and the status, for example B1 with 00 gives T-B100, so
        // repeated returns for one order carry different ids.
        String tranId = "T-" + orderId + status;
        String[][] params = { { "tranID", tranId }, { "orderid", orderId }, { "status", status },
                { "domain", "M1" }, { "amount", "12.50" }, { "currency", "MYR" }, { "paydate", PAYDATE },
                { "appcode", "APP" }, { "channel", channel } };
        for (String[] p : params)
            request.addParameter(p[0], p[1]);
        // key0 chains tranID, orderid, status, domain, amount and currency. For B1 with 00 that is
        // the md5 of T-B100B100M112.50MYR.
        String key0 = HashUtils.md5(tranId + orderId + status + "M1" + "12.50" + "MYR");
        // skey then hashes paydate, domain, key0, appcode and the secret, so a wrong secret yields
        // a return that must fail.
        request.addParameter("skey", HashUtils.md5(PAYDATE + "M1" + key0 + "APP" + secret));
        return request;
    }

    @Test
    void getURLBuildsTheSignedAddressAndStoresTheOrder() throws Exception {
        String url = service.getURL(conn, payment("A1", 12.5, "MBB"), FILE);

        // The vcode is the md5 of amount, merchant id, order id and verification code joined
        // together: 12.50, M1, A1, vkey.
        assertEquals("http://gateway.test/pay/M1/MBB-EzyPay.php?amount=12.50&orderid=A1&cur=MYR&vcode="
                + HashUtils.md5("12.50M1A1vkey"), url);
        // A new order starts with IS_VALID N and stores its settings file name, which is later
        // used to check the return.
        assertEquals("N", column("A1", "IS_VALID"));
        assertEquals(FILE, column("A1", "FILE_NAME"));
        assertEquals("MBB", column("A1", "PAYMENT_METHOD"));
        // The amount is stored in the same two-decimal form as in the address.
        assertEquals("12.50", column("A1", "CHARGE_AMT"));

        // no payment method: the index page; the shop's addresses go as single encoded values
        PaymentMOL withAddresses = payment("A2", 5, null);
        withAddresses.setReturnURL("http://shop.test/return?lang=en&x=1");
        withAddresses.setCancelurl("http://shop.test/cancel");
        // The cancel address has allowRedirect=Y and the order id appended before encoding, so a
        // cancel comes back to updateTransaction marked as a redirect.
        assertEquals("http://gateway.test/pay/M1/index.php?amount=5.00&orderid=A2&cur=MYR"
                + "&returnurl=http%3A%2F%2Fshop.test%2Freturn%3Flang%3Den%26x%3D1"
                + "&cancelurl=http%3A%2F%2Fshop.test%2Fcancel%3FallowRedirect%3DY%26orderid%3DA2&vcode="
                + HashUtils.md5("5.00M1A2vkey"), service.getURL(conn, withAddresses, FILE));
    }

    @Test
    void getURLWithoutFileUsesMolProperties() throws Exception {
        // With no file, mol.properties is read. Only the prefix is checked, since that file's
        // values are not fixed by this test.
        String url = service.getURL(conn, payment("D1", 3, "ONETIME"));

        CommonProperties sample = new CommonProperties("mol.properties");
        assertTrue(url.startsWith(sample.getPaymentURL() + "/" + sample.getMerchantId() + "/index.php?amount=3.00&orderid=D1&"));
        assertEquals("mol.properties", column("D1", "FILE_NAME"));
    }

    @Test
    void amountUnderOneIsRefusedWithNoRow() throws Exception {
        // 0.99 is under the minimum of 1, so getURL throws before any row is inserted.
        assertThrows(Exception.class, () -> service.getURL(conn, payment("A3", 0.99, "MBB"), FILE));
        assertEquals("no row", column("A3", "IS_VALID"));
    }

    @Test
    void signedSuccessMakesTheOrderValidAndForwardsTheIPN() throws Exception {
        service.getURL(conn, payment("B1", 12.5, "MBB"), FILE);

        MockHttpServletRequest request = gatewayReturn("B1", "00", "fpx", "secret-one");
        // Non-ASCII and reserved characters show that the IPN body is form-encoded in UTF-8: é
        // becomes %C3%A9, & becomes %26 and a space becomes +.
        request.addParameter("error_desc", "Café & bar=1");
        ResponseMOL res = service.updateTransaction(conn, request);

        assertTrue(res.isValid());
        assertEquals("Y", column("B1", "IS_VALID"));
        assertEquals("T-B100", column("B1", "TRAN_ID"));
        // On success the channel fpx replaces the stored method MBB.
        assertEquals("fpx", column("B1", "PAYMENT_METHOD"));
        assertEquals(1, ipnBodies.size());
        // The forwarded body starts with treq=1, followed by the gateway's parameters in the order
        // they were added.
        assertTrue(ipnBodies.get(0).startsWith("treq=1&tranID=T-B100&orderid=B1&status=00&"), ipnBodies.get(0));
        assertTrue(ipnBodies.get(0).endsWith("&error_desc=Caf%C3%A9+%26+bar%3D1"), ipnBodies.get(0));
    }

    @Test
    void aDatabaseErrorOnTheStatusUpdateIsThrown() throws Exception {
        service.getURL(conn, payment("B6", 12.5, "MBB"), FILE);
        // A read-only connection makes the UPDATE fail. The SQLException must come out of
        // updateTransaction, and the order stays N.
        conn.setReadOnly(true);
        try {
            assertThrows(SQLException.class, () -> service.updateTransaction(conn, gatewayReturn("B6", "00", "fpx", "secret-one")));
        } finally {
            // Restored in finally, so later tests can write again.
            conn.setReadOnly(false);
        }
        assertEquals("N", column("B6", "IS_VALID"));
    }

    @Test
    void allowRedirectYSendsNoIPN() throws Exception {
        service.getURL(conn, payment("B2", 12.5, "MBB"), FILE);
        MockHttpServletRequest request = gatewayReturn("B2", "00", "fpx", "secret-one");
        // allowRedirect=Y marks the browser's redirect: it is verified but not forwarded as an
        // IPN.
        request.addParameter("allowRedirect", "Y");

        assertTrue(service.updateTransaction(conn, request).isValid());
        assertTrue(ipnBodies.isEmpty());
    }

    @Test
    void wrongSkeyChangesNothing() throws Exception {
        service.getURL(conn, payment("B3", 12.5, "MBB"), FILE);

        // A bad skey returns invalid and writes neither IS_VALID nor TRAN_ID.
        assertFalse(service.updateTransaction(conn, gatewayReturn("B3", "00", "fpx", "not-the-secret")).isValid());
        assertEquals("N", column("B3", "IS_VALID"));
        assertNull(column("B3", "TRAN_ID"));
    }

    @Test
    void failedStatusLeavesTheOrderOpenAndAValidOrderIsFinal() throws Exception {
        service.getURL(conn, payment("B4", 12.5, "MBB"), FILE);

        // Status 11 is stored, but the order stays open, so a later 00 can still make it valid.
        assertFalse(service.updateTransaction(conn, gatewayReturn("B4", "11", "fpx", "secret-one")).isValid());
        assertEquals("11", column("B4", "STATUS"));
        assertTrue(service.updateTransaction(conn, gatewayReturn("B4", "00", "fpx", "secret-one")).isValid());
        // Once the order is valid, a later failed return is still reported valid and the stored
        // status stays 00.
        assertTrue(service.updateTransaction(conn, gatewayReturn("B4", "11", "fpx", "secret-one")).isValid());
        assertEquals("00", column("B4", "STATUS"));
    }

    @Test
    void creditChannelKeepsTheStoredPaymentMethod() throws Exception {
        service.getURL(conn, payment("B5", 12.5, "HSBC"), FILE);

        // Unlike fpx above, the channel CREDIT does not overwrite the method chosen when the order
        // was made.
        assertTrue(service.updateTransaction(conn, gatewayReturn("B5", "00", "CREDIT", "secret-one")).isValid());
        assertEquals("HSBC", column("B5", "PAYMENT_METHOD"));
    }

    @Test
    void theOrdersOwnSettingsFileVerifiesTheReturn() throws Exception {
        service.getURL(conn, payment("C1", 12.5, "MBB"), OTHER_FILE);

        // The secret is taken from the file stored with the order, so secret-one fails for an
        // order made with OTHER_FILE.
        assertFalse(service.updateTransaction(conn, gatewayReturn("C1", "00", "fpx", "secret-one")).isValid());
        assertTrue(service.updateTransaction(conn, gatewayReturn("C1", "00", "fpx", "secret-two")).isValid());
    }

    @Test
    void returnWithoutTranIDOnlyReadsTheFlag() throws Exception {
        service.getURL(conn, payment("C2", 12.5, "MBB"), FILE);
        MockHttpServletRequest cancel = new MockHttpServletRequest("GET", "/return");
        cancel.addParameter("orderid", "C2");
        cancel.addParameter("allowRedirect", "Y");

        // Without tranID nothing is verified or written, and the result reflects the stored flag,
        // which is still N.
        assertFalse(service.updateTransaction(conn, cancel).isValid());
        assertEquals("N", column("C2", "IS_VALID"));
        assertTrue(ipnBodies.isEmpty());
    }
}
