/*
 * Tests SocketUtil against a relay played on a loopback ServerSocket. The settings give IPs and
 * ports as pipe-separated lists paired by position, and getSocket tries the pairs in turn.
 * getDataBean then sends one DataBean and reads the reply. A second port is bound and released at
 * startup, so nothing listens on it and the first pair can't be reached.
 */
package com.evvito.mol.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvito.mol.common.CommonProperties;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.bean.DataBean;

/**
 * SocketUtil against a relay server played by the test on a local port.
 */
class SocketUtilTest {

    private static final Path FILE = Paths.get("/data/mol/mol-sockettest.properties");
    private static ServerSocket server;
    private static int closedPort;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port; the socket is bound to loopback only, with a backlog of 50.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Closed at once, so when the test connects to closedPort no one is listening there.
        try (ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            closedPort = closed.getLocalPort();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        Files.deleteIfExists(FILE);
    }

    private static CommonProperties settings(String ips, String ports) throws Exception {
        Files.createDirectories(FILE.getParent());
        // The first IP goes with the first port, the second with the second, and so on. The
        // timeout values are plain numbers the getters can read.
        Files.write(FILE, ("REMOTE_IP=" + ips + "\nREMOTE_PORT=" + ports
                + "\nCONNECTION_TIMEOUT=2000\nREAD_TIMEOUT=5000\n").getBytes("UTF-8"));
        return new CommonProperties(FILE.getFileName().toString());
    }

    @Test
    void getSocketPassesOverAnUnreachablePairAndGetDataBeanReturnsTheReply() throws Exception {
        // The peer runs on another thread because both accept and the exchange block. It opens its
        // ObjectOutputStream before its ObjectInputStream, since each side's input stream waits
        // for the header of the other side's output stream.
        CompletableFuture<DataBean> received = CompletableFuture.supplyAsync(() -> {
            try (Socket peer = server.accept();
                    ObjectOutputStream out = new ObjectOutputStream(peer.getOutputStream());
                    ObjectInputStream in = new ObjectInputStream(peer.getInputStream())) {
                DataBean bean = (DataBean) in.readObject();
                bean.setMessage("SUCCESS");
                // Key 3 of the reply holds a response code, as the relay would put there.
                bean.getDataMap().put(3, 200);
                out.writeObject(bean);
                return bean;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        SocketUtil util = new SocketUtil();

        // The first pair points at closedPort, so getSocket must pass over it and connect to the
        // live server through the second pair.
        try (Socket socket = util.getSocket(settings("localhost|localhost", closedPort + "|" + server.getLocalPort()))) {
            assertTrue(socket.isConnected());
            assertEquals(server.getLocalPort(), socket.getPort());

            // The url goes under key 1 and the parameter string under key 2 of the bean's map.
            DataBean reply = util.getDataBean(socket, "http://localhost/ipn", "treq=1&orderid=A1");

            assertEquals("SUCCESS", reply.getMessage());
            assertEquals(200, reply.getDataMap().get(3));
        }
        // get waits for the peer thread and rethrows any failure it had.
        DataBean sent = received.get();
        // The target class, method and gateway id are set by SocketUtil, not by the caller.
        assertEquals("server.main.ReceiverMOL", sent.getTargetClass());
        assertEquals("molProcessor", sent.getTargetMethod());
        assertEquals("MOL", sent.getGatewayId());
        assertEquals("http://localhost/ipn", sent.getDataMap().get(1));
        assertEquals("treq=1&orderid=A1", sent.getDataMap().get(2));
    }

    @Test
    void unequalNumbersOfIpsAndPortsThrow() throws Exception {
        // Two IPs with one port are not a pair, so getSocket throws before it connects.
        Exception e = assertThrows(Exception.class, () -> new SocketUtil().getSocket(settings("localhost|localhost", "9")));
        assertEquals("IP and Port's number not in pair", e.getMessage());
    }
}
