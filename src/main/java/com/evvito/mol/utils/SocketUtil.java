/*
 * Opens a TCP connection to the first reachable server from pipe-separated IP and port lists, then
 * sends one serialized request object over it and reads one object back. getSocket runs first, and
 * its socket is then passed to getDataBean. Neither method closes the streams or the socket, so
 * the caller must close them.
 */
package com.evvito.mol.utils;

import com.evvito.mol.common.CommonConstants;
import com.evvito.mol.common.CommonProperties;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import server.bean.DataBean;

public class SocketUtil {

	/**
	 * split takes a regex, so the pipe is escaped; an unescaped pipe would split between every
	 * character.
	 */
	private final static String SEPERATOR_IP_PORT = "\\|";
	
	public Socket getSocket(CommonProperties prop) throws Exception {

		Socket socket = null;
		String[] serverAddresses = null;
		String[] serverPorts = null;
		int serverIndex = 0;

		try {
			// get the server ip and port
			serverAddresses = prop.getRemoteIp().split(SEPERATOR_IP_PORT);
			serverPorts = prop.getRemotePort().split(SEPERATOR_IP_PORT);
			
			// Addresses and ports pair by index, so both lists must have the same length.
			if(serverAddresses.length != serverPorts.length)
				throw new Exception("IP and Port's number not in pair");
			
			// try each configured server in turn until one connects
			do {				
				try {
					
					socket = new Socket();
					System.out.println("Current : socket["+ socket +"]. IP["+serverAddresses[serverIndex]+"]. Port["+serverPorts[serverIndex]+"].");
					socket.connect(new InetSocketAddress(serverAddresses[serverIndex], Integer.parseInt(serverPorts[serverIndex])),
							prop.getConnectionTimeout());
					socket.setSoTimeout(prop.getReadTimeout());

				} catch (Exception e) {
					// A failed attempt is only printed, so the loop can go on to the next server.
					e.printStackTrace();
				}
				System.out.println("After socket["+ socket +"]. connected?["+socket.isConnected()+"].");
			} while (!socket.isConnected() && serverAddresses.length > ++serverIndex);

			// If every server fails, the last unconnected socket is returned, so callers should
			// check isConnected.
			return socket;
			
		} catch (Exception e) {
			throw e;
		}

	}

	public DataBean getDataBean(Socket socket, String url, String parameter)throws Exception {
		ObjectInputStream inObj = null;
		ObjectOutputStream outObj = null;
		DataBean dataBean = null;
		DataBean outDataBean = null;
		Map<Integer, Object> dataMap = null;

		try {

			dataBean = new DataBean();
			dataBean.setTargetClass("server.main.ReceiverMOL");
			dataBean.setTargetMethod("molProcessor");
			dataBean.setGatewayId("MOL");

			dataMap = new HashMap<Integer, Object>();
			dataMap.put(CommonConstants.SOCKET_DATABEAN_URL, url);
			dataMap.put(CommonConstants.SOCKET_DATABEAN_PARAMETER, parameter);

			dataBean.setDataMap(dataMap);
			
		    // ObjectInputStream's constructor blocks until the peer's stream header arrives, so
		    // the output stream is built first to avoid both sides waiting.
		    outObj = new ObjectOutputStream(socket.getOutputStream());
		    inObj = new ObjectInputStream(socket.getInputStream());
		    outObj.writeObject(dataBean);
		    outObj.flush();

			// Blocks until the reply arrives or the read timeout set in getSocket expires.
			outDataBean = (DataBean) inObj.readObject();
			
		} catch (Exception e) {
			throw e;
		}
		return outDataBean;
	}
}
