/*
 * Declares a payment service that builds a gateway payment URL for a PaymentMOL, optionally from a
 * named properties file, and turns a gateway servlet request into a ResponseMOL.
 */
package com.evvito.mol.service;

import com.evvito.mol.model.PaymentMOL;
import com.evvito.mol.model.ResponseMOL;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public interface MOLService
{
  public String getURL(Connection conn, PaymentMOL payment)
    throws Exception;
  
  public ResponseMOL updateTransaction(Connection conn, HttpServletRequest request)
    throws Exception;

public String getURL(Connection conn, PaymentMOL payment, String propertiesInputFileName) throws Exception;
}
