/*
 * Handles one read event on a client channel. It reads a packet header and branches on its type. A
 * request frame has its named NetMessage class checked and then built by reflection. A close
 * header closes the channel. Each of the three synchronization headers gets a fresh receive
 * message. Every message built here gets the channel and is queued on the dispatcher rather than
 * run inline. Any exception closes the channel, sends the error back, logs it and queues a mail
 * report. processRequest returns true on every path.
 */
package com.list.ontobase.framework.network.server;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.MailReportMessage;
import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.msg.net.SynchronizePartReceiveNetMsg;
import com.list.ontobase.framework.msg.net.SynchronizeRedoReceiveNetMsg;
import com.list.ontobase.framework.msg.net.SynchronizeTotalReceiveNetMsg;
import com.list.ontobase.framework.network.server.channel.AbsChannelReadWriteHandler;
import com.list.ontobase.framework.service.ReflectionFactory;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.framework.service.log.file.AbsLogger;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MakePacket;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;

import java.io.IOException;

/**
 * <b>Clinet와 연결되고 동기화 요청 등에 대한 수신 처리</b>
 */
public class NetworkReceiver extends AbsChannelReadWriteHandler {

	@Override
	public boolean processRequest() throws IOException {
		AbsLogger logger = null;
		try {
			logger = FileLogFactory.getInstance().getSystemLogger();

			// Data Header Definition
			int headerType = MakePacket.takeHeader(getChannel());

			if (headerType == MakePacket.MOCK_HEADER) { // 요청 메시지
				AbsDataFrame readData = AbsDataFrame.readChannel(getChannel());
				if (readData instanceof RequestMsg) {
					RequestMsg req = (RequestMsg) readData;
					
					String className = req.getReflector();
					// Vetting the name before ReflectionFactory is called means a class that is
					// not a NetMessage, or is a MgrMessage, is rejected before any instance is
					// made.
					checkMessageClass(className);

					NetMessage message = (NetMessage) ReflectionFactory.getInstance(className);
					if (message == null) {
						throw new OntoException("메시지 복원에 실패하였습니다.");
					} else if (message instanceof MgrMessage) {
						throw new OntoException("해당 메시지는 관리서버에서 실행되어야 할 메시지 입니다.");
					}
					logger.debug(message.getClass().getSimpleName()+" Remote Connect info"+getChannel().socket().getRemoteSocketAddress());

					// The channel and body are attached before queueing, so the queued message
					// carries both its reply channel and its request data.
					message.setChannel(getChannel());
					message.setBody((MessageBody)req.getData());

					// dispatcher Queue에 등록
					DispatcherService.getInstance().registerQueue(message);
				} else if (readData instanceof OntoMessage) {
					// A frame that arrives as an OntoMessage is not dispatched; the connection is
					// simply closed.
					NetMessage message = (NetMessage) readData;
					this.channelClose();
				} else {
					this.channelClose();
				}

			} else if (headerType == MakePacket.MOCK_CLOSE) {
				// Only Recive
				channelClose();
			} else if (headerType == MakePacket.SENDFILE_START) { // 전체 동기화
				SynchronizeTotalReceiveNetMsg fileReceive = new SynchronizeTotalReceiveNetMsg();
				fileReceive.setChannel(getChannel());

				// dispatcher Queue에 등록
				DispatcherService.getInstance().registerQueue(fileReceive);
			} else if (headerType == MakePacket.SENDPART_START) { // 부분 동기화
				SynchronizePartReceiveNetMsg fileReceive = new SynchronizePartReceiveNetMsg();
				fileReceive.setChannel(getChannel());

				// dispatcher Queue에 등록
				DispatcherService.getInstance().registerQueue(fileReceive);
			} else if (headerType == MakePacket.SENDREDO_START) { // Redo 동기화
				SynchronizeRedoReceiveNetMsg redoReceive = new SynchronizeRedoReceiveNetMsg();
				redoReceive.setChannel(getChannel());

				// dispatcher Queue에 등록
				DispatcherService.getInstance().registerQueue(redoReceive);
			} 
			else {
				// An unknown header closes the channel and throws, so the catch below also reports
				// it.
				getChannel().close();
				throw new OntoException(ResourceBundleUtil.getMsgPre(getClass().getName(), null, 32410));
			}

			return true;
		} catch (Exception ex) {
			// Every failure takes the same path: close, errorSend, log with stack trace, then
			// queue a MailReportMessage. Returning true tells the caller the event was handled.
			getChannel().close();
			errorSend(ex);
			logger.error(ex.getMessage(), ex);

			DispatcherService.getInstance().registerQueue(MailReportMessage.create(new OntoException(ex)));
			return true;
		}
	}

	private static void checkMessageClass(String className) throws OntoException {
		if (className == null) {
			throw new OntoException("메시지 복원에 실패하였습니다.");
		}
		Class<?> clazz;
		try {
			// Passing false loads the class without running its static initializers. LinkageError
			// covers classes that are found but fail to link.
			clazz = Class.forName(className, false, NetworkReceiver.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new OntoException("메시지 복원에 실패하였습니다.");
		} catch (LinkageError e) {
			throw new OntoException("메시지 복원에 실패하였습니다.");
		}
		// The MgrMessage test comes first, so management messages get their own error text before
		// the general NetMessage test.
		if (MgrMessage.class.isAssignableFrom(clazz)) {
			throw new OntoException("해당 메시지는 관리서버에서 실행되어야 할 메시지 입니다.");
		}
		if (!NetMessage.class.isAssignableFrom(clazz)) {
			throw new OntoException("메시지 복원에 실패하였습니다.");
		}
	}

	/**
	 * The write hook does nothing and always reports success.
	 */
	@Deprecated
	@Override
	public boolean implementWriteChannel() throws IOException {
		return true;
	}
}
