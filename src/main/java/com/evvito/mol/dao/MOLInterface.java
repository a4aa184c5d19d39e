/*
 * JDBC access to the MOL_INTERFACE table. Orders are inserted as not valid along with their
 * properties file name, and that file name can be looked up again by order. Rows are updated from
 * a ResponseMOL, and a row's validity can be checked. The caller owns the Connection: these
 * methods close only their own statements and result sets, and never commit. Once a row is valid,
 * later status updates leave it unchanged.
 */
package com.evvito.mol.dao;

import com.evvito.mol.common.CommonConstants;
import com.evvito.mol.model.PaymentMOL;
import com.evvito.mol.model.ResponseMOL;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class MOLInterface {

    /**
     * Logger
     */
    private Logger log = Logger.getLogger(MOLInterface.class);

    /**
     * Returns the driver's row count, which is 1 for a normal insert. An SQLException is rethrown
     * after the statement is closed.
     */
    public int insertTransaction(Connection conn, PaymentMOL pay, String propertiesFileName) throws SQLException {

        int updatedRecords = 0;
        int i = 0;
        PreparedStatement sqlStatement = null;

        try {
            // CURRENT TIMESTAMP is written into the SQL rather than bound, so the eight ? marks
            // match the eight ++i bindings below, in column order. A new column needs both a
            // placeholder and a binding at the same position.
            sqlStatement = conn.prepareStatement(
                    "INSERT INTO MOL_INTERFACE(ORDER_ID, TRX_TYPE, SHOPPER_REF_NO, CURRENCY, CHARGE_AMT, IS_VALID, CREATE_DATETIME, FILE_NAME, PAYMENT_METHOD ) "
                            + "VALUES (?,?,?,?,?,?,CURRENT TIMESTAMP,?,?)");
            sqlStatement.setString(++i, pay.getOrderId());
            sqlStatement.setString(++i, pay.getTrxType());
            sqlStatement.setString(++i, pay.getShopperRefNo());
            sqlStatement.setString(++i, pay.getCurrency());
            sqlStatement.setDouble(++i, pay.getAmount());
            // Every new row starts not valid, so later updates are allowed to change it.
            sqlStatement.setString(++i, CommonConstants.IS_VALID_N);
            sqlStatement.setString(++i, propertiesFileName);
            sqlStatement.setString(++i, pay.getPaymentMethod());

            updatedRecords = sqlStatement.executeUpdate();
            log.info(updatedRecords + "  transaction record inserted. Order ID[" + pay.getOrderId() + "]");
        } catch (SQLException e) {
            throw e;
        } finally {
            if (sqlStatement != null) {
                sqlStatement.close();
            }
        }

        return updatedRecords;
    }

    /**
     * Returns null when no row has this ORDER_ID. If several rows match, only the first row the
     * query returns is used.
     */
    public String getPropertiesFileNameByOrderId(Connection conn, String orderId) throws Exception {
        String fileName = null;

        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
          
            ps = conn.prepareStatement("SELECT FILE_NAME FROM MOL_INTERFACE WHERE ORDER_ID = ? ");
            ps.setString(1, orderId);
            rs = ps.executeQuery();

            if (rs.next()) {
                fileName = rs.getString("FILE_NAME");
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();

        }

        return fileName;
    }

    /**
     * Updates the transaction status; rows already marked valid are left untouched.
     */
    public int updateStatusByOrderNo(Connection conn, ResponseMOL res) throws SQLException {

        // The SQL is built so its placeholders and the ++i bindings grow together: eight
        // parameters for "credit", nine otherwise. A null payment method, status or payDate on res
        // throws NullPointerException below.
        int updatedRecords = 0;
        PreparedStatement sqlStatement = null;
        StringBuilder sb = null;
        int i = 0;

        try {

            sb = new StringBuilder("UPDATE MOL_INTERFACE ");
            sb.append("SET APP_CODE=?, STATUS=?, ERROR_CODE=?, ERROR_DESC=?, ");
            sb.append("IS_VALID=?, PAY_DATE=?, TRAN_ID=?, ");

            // This check and the binding check further down must stay identical, or the parameter
            // positions shift.
            if (!res.getPaymentMethod().equalsIgnoreCase("credit")) {
                sb.append("PAYMENT_METHOD=?, ");
            }

            sb.append("MODIFY_DATETIME=CURRENT TIMESTAMP ");

            // Rows already at IS_VALID "Y" are skipped, so a repeated notification returns 0. A
            // NULL IS_VALID also fails the SQL != test, but inserts always set "N".
            sb.append("WHERE ORDER_ID=? AND IS_VALID != ? ");

            sqlStatement = conn.prepareStatement(sb.toString());
            sqlStatement.setString(++i, res.getAppCode());
            sqlStatement.setString(++i, res.getStatus());
            sqlStatement.setString(++i, res.getErrorCode());
            sqlStatement.setString(++i, res.getErrorDesc());
            // For example, status "00" stores "Y", while "11" or "22" store "N".
            sqlStatement.setString(++i,
                    res.getStatus().equalsIgnoreCase(CommonConstants.STATUS_SUCCESS) ? CommonConstants.IS_VALID_Y
                            : CommonConstants.IS_VALID_N);
            sqlStatement.setTimestamp(++i, new Timestamp(res.getPayDate().getTime()));
            sqlStatement.setString(++i, res.getTranId());

            if (!res.getPaymentMethod().equalsIgnoreCase("credit"))
                sqlStatement.setString(++i, res.getPaymentMethod());

            sqlStatement.setString(++i, res.getOrderId());
            sqlStatement.setString(++i, CommonConstants.IS_VALID_Y);

            updatedRecords = sqlStatement.executeUpdate();
            System.out.println(updatedRecords + "  transaction status updated. Order No[" + res.getOrderId()
                    + "]. Status[" + res.getStatus() + "]");
            log.info(updatedRecords + "  transaction status updated. Order No[" + res.getOrderId() + "]. Status["
                    + res.getStatus() + "]");
        } catch (SQLException e) {
            System.out.println("Update STATUS fail for Order No[" + res.getOrderId() + "]");
            e.printStackTrace();
            log.error("Update STATUS fail for Order No[" + res.getOrderId() + "]");
            log.error(e.getMessage(), e);
            throw e;
        } finally {
            // A failure while closing is swallowed so it cannot replace an exception already being
            // thrown.
            if (sqlStatement != null) {
                try {
                    sqlStatement.close();
                } catch (SQLException e) {
                }
            }
        }

        return updatedRecords;
    }

    /**
     * Returns false when no row matches, when IS_VALID is not exactly "Y", or when the query
     * fails. In that last case the SQLException is logged, not thrown, and only close failures
     * propagate.
     */
    public boolean isTrxValid(Connection conn, String orderId) throws SQLException {

        boolean valid = false;
        PreparedStatement sqlStatement = null;
        ResultSet rs = null;

        try {
            sqlStatement = conn.prepareStatement("SELECT IS_VALID FROM MOL_INTERFACE WHERE ORDER_ID=? ");
            sqlStatement.setString(1, orderId);
            rs = sqlStatement.executeQuery();

            if (rs.next()) {
                // A SQL NULL in IS_VALID makes getObject return null, and calling equals on it
                // throws NullPointerException.
                valid = rs.getObject("IS_VALID").equals("Y");
            }

        } catch (SQLException e) {
            log.error(e.getMessage(), e);
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (sqlStatement != null) {
                sqlStatement.close();
            }
        }

        return valid;
    }

}
