package com.list.ontobase.framework.service.manager.command.frwk;

import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.RequestMsg;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.network.ClientWorkerPool;

/**
 * 외부 Manager에 접속시 전송할 Message의 Default정보를 설정하는 Class
 */
public abstract class AServerCommand {

    /** 수신할 message에 대한 reflection String */
    private String reflector = null;

    /** 수신할 message에 대한 message body object */
    private MessageBody body = null;

    /** 전송대상이 되는 Manager에 대한 Connection Object */
    private ClientWorkerPool pool = null;

    /** String 형식의 Manager에 대한 IP Address */
    protected String managerServerIP = PropManager.getInstance().getSystemProp().getIp();

    /** Manager에 대한 Port번호 */
    protected int managerServerPort = PropManager.getInstance().getSystemProp().getManagerPort();

    /**
     * 생성자
     *
     * @param _reflector
     *            수신할 메세지에 대한 Refletor
     * @param ip
     *            매니져 IP.
     * @param port
     *            매니져 Port.
     */
    protected AServerCommand(String _reflector, String ip, int port) {
	// The body stays null here, so sendData later fills in a one-element body carrying the manager
	// IP.
	this(_reflector, null, ip, port);
    }

    /**
     * 생성자
     *
     * @param _reflector
     *            수신할 메세지에 대한 Refletor
     * @param _body
     *            전송할 메시지 몸체.
     * @param ip
     *            매니져 IP.
     * @param port
     *            매니져 Port.
     */
    protected AServerCommand(String _reflector, MessageBody _body, String ip, int port) {
	// The ip and port given here replace the field defaults read from the system properties.
	reflector = _reflector;
	body = _body;
	managerServerIP = ip;
	managerServerPort = port;
    }

    /**
     * Manager에 대한 접속 정보를 계산하여 Client Pool를 구성한다.
     *
     * @param address
     *            접속할 Manager의 IP Address
     * @param port
     *            접속한 Manager의 port번호
     */
    private void setConnectInfo(String address, int port) {
	// Every call builds a new pool, so the last address given wins for the following sendData.
	this.pool = new ClientWorkerPool(address, port);
    }

    /**
     * 설정된 명령 메세지를 클라이언트의 데이터로써 만들기 위해 임시로 Data를 만들어서 전송하기 위한 준비작업을 하는 메소드
     *
     * @return 서버에서 처리결과를 포함해서 리턴되는 코드값
     * @throws OntoException
     *             None
     */
    public ResponseMsg sendData() throws OntoException {
	ResponseMsg msg = null;
	// A body left null is replaced once with a single StringData of managerServerIP, and that body
	// is then reused on later calls.
	if (this.body == null) {
	    this.body = new MessageBody(1);
	    this.body.set(0, new StringData(managerServerIP));
	}
	// The pool is only set by setConnectInfo, so calling sendData directly before request leaves
	// it null.
	msg = this.pool.call(new RequestMsg(reflector, this.body));
	return msg;
    }

    /**
     * 설정된 명령 메세지를 클라이언트의 데이터로써 만들기 위해 임시로 Data를 만들어서 전송하기 위한 준비작업을 하는 메소드
     *
     * @param _managerIp
     *            매니져 IP.
     * @param _managerPort
     *            매니져 Port.
     * @return 서버에서 처리결과를 포함해서 리턴되는 코드값
     * @throws OntoException
     *             None
     * @deprecated use request
     */
    @Deprecated
    protected ResponseMsg request(String _managerIp, int _managerPort) throws OntoException {

	ResponseMsg msg = null;
	// The pool is rebuilt for the given address, but managerServerIP is unchanged, so a default
	// body still carries the constructor IP.
	this.setConnectInfo(_managerIp, _managerPort);
	msg = sendData();
	return msg;
    }

    /**
     * 설정된 명령 메세지를 클라이언트의 데이터로써 만들기 위해 임시로 Data를 만들어서 전송하기 위한 준비작업을 하는 메소드
     *
     * @return 서버에서 처리결과를 포함해서 리턴되는 코드값
     * @throws OntoException
     *             None
     */
    public ResponseMsg request() throws OntoException {
	ResponseMsg msg = null;
	// Connects with the address set at construction.
	this.setConnectInfo(managerServerIP, managerServerPort);
	msg = sendData();
	return msg;
    }

}
