/*
 * Wires MOLServiceImpl into a minimal shop. One Derby connection and one service instance are
 * shared by both servlets for the life of the server. /pay binds request parameters onto a
 * PaymentMOL and redirects to the address getURL returns. /return hands the whole request to
 * updateTransaction and prints the result as plain text. createSchema must run before any request,
 * since both calls work on MOL_INTERFACE.
 */
package com.evvito.mol.example;

import com.evvito.mol.model.PaymentMOL;
import com.evvito.mol.model.ResponseMOL;
import com.evvito.mol.service.MOLService;
import com.evvito.mol.service.impl.MOLServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.MutablePropertyValues;

/**
 * The shop's part, as a small example: an embedded Derby database with MOL_INTERFACE and two
 * servlets on embedded Jetty. GET /pay?orderId=..&amount=..[&file=..] redirects to the gateway;
 * /return takes the gateway's return and writes the outcome back. Argument: the port (8080).
 */
public class ShopExample {

    public static void main(String[] args) throws Exception {

        // memory:shop with create=true makes a fresh database that lives only as long as this JVM,
        // so each start begins with no orders.
        Connection conn = DriverManager.getConnection("jdbc:derby:memory:shop;create=true");
        createSchema(conn);
        MOLService service = new MOLServiceImpl();

        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {

                PaymentMOL payment = new PaymentMOL();
                // The true flag makes the binding ignore parameters with no matching property,
                // such as file.
                new BeanWrapperImpl(payment).setPropertyValues(new MutablePropertyValues(req.getParameterMap()), true);
                try {
                    String file = req.getParameter("file");
                    // Without file, the two-argument getURL is used, which the tests show falls
                    // back to mol.properties.
                    resp.sendRedirect(file == null ? service.getURL(conn, payment) : service.getURL(conn, payment, file));
                } catch (Exception e) {
                    // Any failure, such as an amount under 1, becomes a 400 that carries the
                    // exception's message.
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
                }
            }
        }), "/pay");
        context.addServlet(new ServletHolder(new HttpServlet() {
            // service is overridden instead of doGet, so both GET and POST returns from the
            // gateway reach updateTransaction.
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {

                try {
                    ResponseMOL res = service.updateTransaction(conn, req);
                    resp.setContentType("text/plain");
                    resp.getWriter().println("orderid=" + res.getOrderId() + " tranID=" + res.getTranId() + " status="
                            + res.getStatus() + " amount=" + res.getAmount() + " valid=" + res.isValid());
                } catch (Exception e) {
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST, String.valueOf(e));
                }
            }
        }), "/return");

        // The port comes from the first argument, else 8080. A non-numeric argument throws
        // NumberFormatException before the server starts.
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.setHandler(context);
        server.start();
        server.join();
    }

    /**
     * Creates MOL_INTERFACE from the schema that ships with the library.
     */
    public static void createSchema(Connection conn) throws IOException, SQLException {

        // The script is looked up at the classpath root. If it is absent, in is null and building
        // the Scanner throws.
        try (InputStream in = ShopExample.class.getResourceAsStream("/mol_interface.sql");
                Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name());
                Statement st = conn.createStatement()) {
            // The \A delimiter makes next() return the whole file. The one trailing semicolon is
            // cut because Derby does not accept it in a statement, so the script must hold a
            // single statement.
            st.execute(scanner.useDelimiter("\\A").next().trim().replaceAll(";$", ""));
        }
    }
}
