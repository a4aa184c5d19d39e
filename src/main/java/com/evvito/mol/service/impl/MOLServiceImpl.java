/*
 * Builds a signed payment-page URL for a gateway and records the order, then handles the gateway's
 * returned result. getURL reads merchant settings from a properties file, appends query
 * parameters, signs amount, merchant id and order id as vcode, and inserts the transaction through
 * MOLInterface. updateTransaction looks up a properties file name by order id, recomputes key0 and
 * key1 from request parameters plus the secret, and updates the order only when key1 matches skey.
 * Each call creates its own MOLInterface and CommonProperties; the caller supplies the Connection.
 */
package com.evvito.mol.service.impl;

import com.evvito.mol.common.CommonConstants;
import com.evvito.mol.common.CommonProperties;
import com.evvito.mol.common.PaymentInstallmentEnum;
import com.evvito.mol.dao.MOLInterface;
import com.evvito.mol.model.PaymentMOL;
import com.evvito.mol.model.ResponseMOL;
import com.evvito.mol.service.MOLService;
import com.evvito.mol.utils.HashUtils;
import com.evvito.mol.utils.SocketUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import server.bean.DataBean;

public class MOLServiceImpl implements MOLService
{
  private Logger log = Logger.getLogger(MOLServiceImpl.class);
  
  /**
   * Used when the caller passes no file name, and when the callback finds no file name stored for
   * an order.
   */
  private static final String DEFAULT_PROPERTIES_FILE_NAME = "mol.properties";	
  /**
   * Charset for every URLEncoder call, so query values are encoded as UTF-8 bytes.
   */
  private static final String ENCODING_UTF8 = "utf-8";		  

  /**
   * Delegates to the three-argument overload with the default properties file; any failure is
   * logged here and then rethrown unchanged.
   */
  public String getURL(Connection conn, PaymentMOL payment) throws Exception
  {
	  try {
		  return getURL(conn, payment, DEFAULT_PROPERTIES_FILE_NAME);		  
	  	} catch (Exception e) {
	  	log.error(e.getMessage(), e);
	  	throw e;
	}	  
  }
  
  public String getURL(Connection conn, PaymentMOL payment, String propertiesFileName) throws Exception
  {
    StringBuffer url = new StringBuffer();
    
    MOLInterface db = new MOLInterface();
    
    System.out.println("propertiesFileName[" + propertiesFileName + "]");
    
    try
    {
      // Merchant id, payment URL and verify key are all read from this file, so the same order
      // signs differently under a different file.
      CommonProperties prop = new CommonProperties(propertiesFileName);
      
      // Checked before anything is built or inserted, so a too-small amount leaves no database
      // row.
      if (payment.getAmount() < CommonConstants.MIN_TRAN_AMOUNT)throw new Exception("Transaction Amount must more than RM 1.0");			
      
      url.append(prop.getPaymentURL());
      url.append("/");
      url.append(prop.getMerchantId());
      url.append("/");
      // The page name comes from the enum constant matching the payment method; valueOf throws
      // IllegalArgumentException for a name with no constant, aborting the call. Without a method
      // the path ends in index.php, giving e.g. paymentURL/merchantId/index.php?.
      if (!HashUtils.isEmpty(payment.getPaymentMethod())) {
        url.append(PaymentInstallmentEnum.valueOf(payment.getPaymentMethod()).getPage());
      } else {
        url.append("index");
      }
      url.append(".php").append("?");
      
      // The formatted amount here must be the same string used in the vcode below, or the
      // gateway's check of the signature would not match.
      url.append("amount=" + CommonConstants.AMOUNT_DECIMAL_FORMAT.format(payment.getAmount()));
      url.append("&");
      url.append("orderid=" + URLEncoder.encode(payment.getOrderId(), ENCODING_UTF8));
      url.append("&");
      // Each optional parameter appends its own trailing &, so vcode, appended last, never leaves
      // a dangling separator.
      if (!HashUtils.isEmpty(payment.getName())) {
        url.append("bill_name=" + URLEncoder.encode(payment.getName(), ENCODING_UTF8));
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getEmail())) {
        url.append("bill_email=" + URLEncoder.encode(payment.getEmail(), ENCODING_UTF8));
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getMobile())) {
        url.append("bill_mobile=" + URLEncoder.encode(payment.getMobile(), ENCODING_UTF8));
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getDescription())) {
        url.append("bill_desc=" + URLEncoder.encode(payment.getDescription(), ENCODING_UTF8));
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getCurrency())) {
        url.append("cur=" + payment.getCurrency());
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getCountry())) {
        url.append("country=" + payment.getCountry());
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getReturnURL())) {
        url.append("returnurl=" + URLEncoder.encode(payment.getReturnURL(), ENCODING_UTF8));
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getCallbackurl())) {
        url.append("callbackurl=" + URLEncoder.encode(payment.getCallbackurl(), ENCODING_UTF8));
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getCancelurl())) {
        url.append("cancelurl=" + URLEncoder.encode(payment.getCancelurl() + "?allowRedirect=Y&orderid=" + URLEncoder.encode(payment.getOrderId(), ENCODING_UTF8), ENCODING_UTF8));
        url.append("&");
      }
      if (!HashUtils.isEmpty(payment.getLanguage())) {
        url.append("langcode=" + payment.getLanguage());
        url.append("&");
      }
      // Only plans longer than one month are sent: an installmonth of 1 or null is omitted, 3 adds
      // installmonth=3.
      if ((payment.getInstallmonth() != null) && (payment.getInstallmonth().intValue() > 1)) {
        url.append("installmonth=" + payment.getInstallmonth());
        url.append("&");
      }
      // Prints the hash input with the verify key masked.
      System.out.println("MD5[" + CommonConstants.AMOUNT_DECIMAL_FORMAT.format(payment.getAmount()) + prop.getMerchantId() + payment.getOrderId() + "****]");
      // vcode = md5(amount + merchantId + orderId + verify key)
      url.append("vcode=" + HashUtils.md5(CommonConstants.AMOUNT_DECIMAL_FORMAT.format(payment.getAmount()) + prop.getMerchantId() + payment.getOrderId() + prop.getvCode()));
      
      System.out.println("conn[" + conn + "]");
      System.out.println("payment[" + payment + "]");
      System.out.println("propertiesFileName[" + propertiesFileName + "]");
      
      // Exactly one inserted row is required; any other count aborts the call, so no URL is
      // returned for an unrecorded order. The properties file name is stored with the insert call,
      // and updateTransaction later looks a file name up by order id.
      if (db.insertTransaction(conn, payment, propertiesFileName) != 1) {
        throw new Exception("Insert Fail. Order ID[" + payment.getOrderId() + "].");
      }
    }
    catch (Exception e)
    {
      // Prints the trace and rethrows the original exception, so the caller still sees the
      // failure.
      e.printStackTrace();
      throw e;
    }
    System.out.println("MOL URL[" + url + "]");
    return url.toString();
  }
  
  /**
   * Returns a ResponseMOL whose valid flag always comes from isTrxValid at the end, whether or not
   * the skey matched or tranID was present.
   */
  public ResponseMOL updateTransaction(Connection conn, HttpServletRequest request) throws Exception
  {
    MOLInterface db = new MOLInterface();
    
    ResponseMOL res = new ResponseMOL();
    
    String fileName = null;
    try
    {
      // Logs only the first value of each parameter, since getParameter returns just that one.
      request.getParameterMap().forEach((k, v) -> System.out.println("k[" + k + "]. v[" + request.getParameter(k) + "]"));
      
      res.setOrderId(request.getParameter("orderid"));
      // Without tranID no hash check, update or IPN forward happens; only the order id is set and
      // its validity read from the database.
      if (request.getParameter("tranID") != null)
      {
        fileName = db.getPropertiesFileNameByOrderId(conn, request.getParameter("orderid"));
        // A null lookup result falls back to mol.properties, so orders without a stored name are
        // verified with the default secret.
        fileName = fileName == null ? DEFAULT_PROPERTIES_FILE_NAME : fileName;
        
        CommonProperties prop = new CommonProperties(fileName);
        

        // key0 = md5(tranID + orderid + status + domain + amount + currency)
        String key0 = HashUtils.md5((request.getParameter("tranID") + request.getParameter("orderid") + request.getParameter("status") + request.getParameter("domain") + request.getParameter("amount") + request.getParameter("currency")).trim());
        

        // key1 = md5(paydate + domain + key0 + appcode + secret), compared against the received skey
        String key1 = HashUtils.md5(new StringBuilder(request.getParameter("paydate")).append(request.getParameter("domain")).append(key0).append(request.getParameter("appcode")).append(prop.getSecretCode()).toString().trim());
        System.out.println("String0[" + request.getParameter("tranID") + request.getParameter("orderid") + request.getParameter("status") + request.getParameter("domain") + request.getParameter("amount") + request.getParameter("currency") + "].");
        // Prints the key1 input with the secret masked as ****.
        System.out.println(new StringBuilder("String1[").append(new StringBuilder(request.getParameter("paydate")).append(request.getParameter("domain")).append(key0).append(request.getParameter("appcode")).append("****").toString()).append("]").toString());
        
        res.setValid(false);
        
        // A missing or empty amount leaves the response amount unset; a non-numeric one makes
        // parse throw ParseException, logged and rethrown below.
        if ((request.getParameter("amount") != null) && (!request.getParameter("amount").equalsIgnoreCase(""))) {
          res.setAmount(CommonConstants.AMOUNT_DECIMAL_FORMAT.parse(request.getParameter("amount")).doubleValue());
        }
        res.setAppCode(request.getParameter("appcode"));
        res.setTranId(request.getParameter("tranID"));
        res.setStatus(request.getParameter("status"));
        res.setErrorCode(request.getParameter("error_code"));
        res.setErrorDesc(request.getParameter("error_desc"));
        res.setCurrency(request.getParameter("currency"));
        // paydate must match yyyy-MM-dd HH:mm:ss, e.g. 2020-01-31 14:05:00; other text throws
        // ParseException.
        res.setPayDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(request.getParameter("paydate")));
        res.setPaymentMethod(request.getParameter("channel"));
        
        // Descriptions longer than 100 characters are cut to their first 99 characters before
        // being stored.
        if ((res.getErrorDesc() != null) && (res.getErrorDesc().length() > 100)) {
          res.setErrorDesc(res.getErrorDesc().substring(0, 99));
        }
        // Compared case-insensitively, so hex digits in either case match; a missing skey makes
        // this call throw NullPointerException, which the generic catch logs and rethrows.
        if (request.getParameter("skey").equalsIgnoreCase(key1))
        {
          // A failed update is logged but not thrown, so the caller still receives the response.
          if (db.updateStatusByOrderNo(conn, res) != 1) {
            log.error("Update Fail. Order ID[" + res.getOrderId() + "]");
          } else {
            System.out.println("Updated Order ID[" + res.getOrderId() + "]");
          }
        }
        else {
          System.out.println("Invalid skey[" + request.getParameter("skey") + "]. key1[" + key1 + "]");
        }
        // Forwarding happens when allowRedirect is absent or N, in any case; the Y added to the
        // cancel URL skips it.
        if ((request.getParameter("allowRedirect") == null) || (request.getParameter("allowRedirect").equalsIgnoreCase("N")))
        {
          sendIPNDirect(request, prop.getReturnIPNURL());
        }
      }
      res.setValid(db.isTrxValid(conn, res.getOrderId()));
      System.out.println("OrderId[" + res.getOrderId() + "]. Valid[" + res.isValid() + "]");
      return res;
    }
    catch (ParseException e)
    {
      log.error(e.getMessage(), e);
      throw e;
    }
    catch (Exception e)
    {
      log.error(e.getMessage(), e);
      throw e;
    }
  }
  
  /**
   * Sends the same body as sendIPNDirect through a SocketUtil connection and logs the returned
   * DataBean; any exception is printed and swallowed, so the caller is never affected.
   */
  private void sendIPNSocket(HttpServletRequest request, CommonProperties prop)
  {
    StringBuffer sb = new StringBuffer();
    SocketUtil socketUtil = null;
    Socket socket = null;
    
    DataBean outDataBean = null;
    try
    {
      sb.append("treq=1");
      
      Map<String, String[]> map = request.getParameterMap();
      for (Map.Entry<String, String[]> entry : map.entrySet()) {
        // Only the first value per parameter is forwarded and keys are not encoded; for orderid=A1
        // and status=00 the body is treq=1&orderid=A1&status=00.
        sb.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()[0], ENCODING_UTF8));
      }
      socketUtil = new SocketUtil();
      socket = socketUtil.getSocket(prop);
      if (socket.isConnected()) {
        outDataBean = socketUtil.getDataBean(socket, prop.getReturnIPNURL(), sb.toString());
      }
      this.log.info("Response Message[" + outDataBean.getMessage() + "]");
      // Logs at info for a SUCCESS message and at warn otherwise, with the same content either
      // way.
      if (outDataBean.getMessage().equalsIgnoreCase("SUCCESS")) {
        this.log.info("RESPONSE --> CODE[" + CommonConstants.SOCKET_DATABEAN_RESPONSE_CODE + "]. CONTENT[" + outDataBean.getDataMap().get(CommonConstants.SOCKET_DATABEAN_RESPONSE_MESSAGE) + "].");
      } else {
        this.log.warn("RESPONSE --> CODE[" + CommonConstants.SOCKET_DATABEAN_RESPONSE_CODE + "]. CONTENT[" + outDataBean.getDataMap().get(CommonConstants.SOCKET_DATABEAN_RESPONSE_MESSAGE) + "].");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Posts every request parameter to the IPN URL as a form body; only IOException is caught and
   * printed, so a failed post does not stop updateTransaction from returning.
   */
  private void sendIPNDirect(HttpServletRequest request, String returnipnURL)
  {
    StringBuffer sb = new StringBuffer();
    

    try
    {
      sb.append("treq=1");
      
      Map<String, String[]> map = request.getParameterMap();
      for (Map.Entry<String, String[]> entry : map.entrySet()) {
        sb.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue()[0], ENCODING_UTF8));
      }
      URL url = new URL(returnipnURL);
      HttpURLConnection con = (HttpURLConnection)url.openConnection();
      con.setRequestMethod("POST");
      con.setInstanceFollowRedirects(true);
      
      con.setRequestProperty("Content-length", String.valueOf(sb.toString().length()));
      con.setDoOutput(true);
      con.setDoInput(true);
      DataOutputStream output = new DataOutputStream(con.getOutputStream());
      
      output.writeBytes(sb.toString());
      // The body is written and the stream closed before the response is read.
      output.close();
      

      // Reading the response code completes the request; the code is only printed and does not
      // change the result.
      int code = con.getResponseCode();
      System.out.println("Response    (Code):" + code);
      System.out.println("Response (Message):" + con.getResponseMessage());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
