package com.evvito.mol.service;

import com.evvito.mol.model.PaymentMOL;
import com.evvito.mol.model.ResponseMOL;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public abstract interface MOLService
{
  public abstract String getURL(Connection paramConnection, PaymentMOL paramPaymentMOL)
    throws Exception;
  
  public abstract ResponseMOL updateTransaction(Connection paramConnection, HttpServletRequest paramHttpServletRequest)
    throws Exception;

public abstract String getURL(Connection paramConnection, PaymentMOL paramPaymentMOL, String propertiesInputFileName) throws Exception;
}
