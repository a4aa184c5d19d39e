package server.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in of the relay server's bean, which is outside code that can't be had here. It holds
 * only what SocketUtil, MOLServiceImpl and the ReceiverMOL stand-in use: the target of the call,
 * the gateway, the data by key (CommonConstants.SOCKET_DATABEAN_*) and the result message.
 */
public class DataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String targetClass;

	private String targetMethod;

	private String gatewayId;

	private Map<Integer, Object> dataMap;

	private String message;

	public String getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	public String getTargetMethod() {
		return targetMethod;
	}

	public void setTargetMethod(String targetMethod) {
		this.targetMethod = targetMethod;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public Map<Integer, Object> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<Integer, Object> dataMap) {
		this.dataMap = dataMap;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
