/*
 * Handles one incoming manager packet on a client channel. If a data packet holds a RequestMsg,
 * the class it names must load and be a MgrMessage; an instance is then created, given the channel
 * and the request body, and queued on ThreadPoolService. A ResponseMsg has its string payload
 * logged. Any other frame closes the channel, as does a close packet. Failures are answered with a
 * ResponseMsg of code -1 carrying the exception message.
 */
package com.list.ontobase.framework.service.manager.server.receiver;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.ReflectionFactory;
import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.service.manager.server.threadpool.ThreadPoolService;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

import java.io.IOException;
import java.nio.channels.Selector;

/**
 * 수신 쓰레드.
 * 
 * 
 */
public class ManagerReceiver extends ManagerHandler {
	public Selector selector;

	@Override
	public boolean implementWriteChannel() throws IOException {
		return true;
	}

	@Override
	public boolean processRequest() throws IOException {

		try {
			int headerType = MakePacket.takeHeader(getChannel());
			// 1: 데이터 패킷, 2: 종료 패킷
			if (headerType == MakePacket.MOCK_HEADER) {
				AbsDataFrame readData = AbsDataFrame.readChannel(getChannel());
				if (readData instanceof RequestMsg) {
					RequestMsg req = (RequestMsg) readData;
					String className = req.getReflector();
					Class<?> clazz = null;
					try {
						// The class is loaded without being initialized, so its static code does
						// not run before the type check below.
						clazz = Class.forName(className, false, ManagerReceiver.class.getClassLoader());
					} catch (ClassNotFoundException e) {
					} catch (LinkageError e) {
					}
					// A load failure leaves clazz null and gets the same rejection as a class that
					// is not a MgrMessage.
					if (clazz == null || !MgrMessage.class.isAssignableFrom(clazz)) {
						throw new OntoException(ResourceBundleUtil.getMsg(32410));
					}

					MgrMessage message = null;
					// The factory builds the instance by name, and a null result is rejected the
					// same way.
					message = (MgrMessage) ReflectionFactory.getInstance(className);
					if (message == null) {
						throw new OntoException(ResourceBundleUtil.getMsg(32410));
					}
					message.setChannel(getChannel());
					message.setBody((MessageBody) req.getData());

					// ThreadPool에 등록.
					ThreadPoolService.getInstance().registerQueue(message);
				} else if (readData instanceof ResponseMsg) {
					ResponseMsg rep = (ResponseMsg) readData;
					StringData data = (StringData) rep.getData();
					if (data != null)LogManager.getLogInstance("consoleManager").info(data.getValue());
				} else {
					channelClose();
				}
			} else if (headerType == MakePacket.MOCK_CLOSE) {
				channelClose();
			}
		} catch (Exception e) {
			ResponseMsg res = new ResponseMsg(-1, new StringData(e.getMessage()));
			// send closes the channel once it has written the error response.
			send(getChannel(), res);
			channelClose();
		}
		// Returns true on every path, errors included.
		return true;
	}
}
