package server.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import server.bean.DataBean;

/**
 * Stand-in of the relay server that SocketUtil talks to, which is outside code that can't be had
 * here. Its main listens on the port given as its argument; for each connection it reads one
 * DataBean, lets molProcessor do the work and writes the bean back.
 */
public class ReceiverMOL {

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("ReceiverMOL stand-in listening on port " + port);
			while (true) {
				try (Socket socket = server.accept();
						// SocketUtil opens its output stream first and waits for this header
						ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
						ObjectInputStream in = new ObjectInputStream(socket.getInputStream())) {
					DataBean bean = (DataBean) in.readObject();
					System.out.println("Received for " + bean.getTargetClass() + "." + bean.getTargetMethod()
							+ " gateway[" + bean.getGatewayId() + "]");
					out.writeObject(new ReceiverMOL().molProcessor(bean));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * POSTs the parameters of key 2 to the url of key 1, and puts the response code under key 3
	 * and the response content under key 4. The message is SUCCESS on a 2xx answer.
	 */
	public DataBean molProcessor(DataBean bean) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL((String) bean.getDataMap().get(1)).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(((String) bean.getDataMap().get(2)).getBytes("UTF-8"));
			}
			int code = con.getResponseCode();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream()) {
				for (int b; in != null && (b = in.read()) >= 0;)
					content.write(b);
			}
			bean.getDataMap().put(3, code);
			bean.getDataMap().put(4, content.toString("UTF-8"));
			bean.setMessage(code / 100 == 2 ? "SUCCESS" : "HTTP " + code + " " + con.getResponseMessage());
		} catch (Exception e) {
			bean.setMessage(e.toString());
		}
		return bean;
	}
}
