package com.list.ontobase.framework.service.manager.command.frwk;

import com.list.ontobase.framework.service.manager.log.LogManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.CloneProperty;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.ResponseMsg;

import java.util.List;

/**
 * NetworkCommandObject
 *
 * Manager 서버에 요청하는 메시지를 주고 받을 CommandObject의 Default를 설정하는 Class
 */
public abstract class NetworkCommandObject extends ExecuteCommandObject {

    /** Command Server */
    protected AServerCommand aServerCommand = null;

    /**
     * 설정된 명령 메세지를 클라이언트의 데이터로써 만들기 위해 임시로 Data를 만들어서 전송하기 위한 준비작업을 하는 메소드
     *
     * @return 서버에서 처리결과를 포함해서 리턴되는 코드값
     * @throws OntoException
     *             None
     */
    public ResponseMsg commandRequest() throws OntoException {
	return aServerCommand.request();
    }

    /**
     * 설정된 명령에 대한 수행하기 위한 실제 동작을 수행하는 Function
     *
     * @return 서버에서 처리결과를 포함해서 리턴되는 코드값
     */
    public abstract boolean executeCommand(char isServerAlive);

    @Override
    public boolean setUp(List<String> commandList) {
	try {
	    // The argument count selects the target. Two arguments are IP and port, none means the
	    // local manager, one is an alias, and more prints help and fails.
	    if (commandList.size() == 2) {
		// IP/PORT가 직접 설정된 경우
		_managerIP = commandList.remove(0);
		// A port that is not numeric throws NumberFormatException, which the catch below turns
		// into help output and a false result.
		_managerPort = Integer.parseInt(commandList.remove(0));
	    } else if (commandList.size() == 0) {
		// 로컬 IP/PORT설정된 경우
		setLocalAddress();
	    } else if (commandList.size() == 1) {
		// Alias가 설정된 경우
		String alias = commandList.remove(0);
		CloneProperty prop = PropManager.getInstance().getCloneProp().getCloneProperty(alias);

		// An unknown alias is logged and fails without any network call.
		if (prop == null) {
		    LogManager.getLogInstance("consoleManager").info(ResourceBundleUtil.getMsg(alias, 32615));
		    return false;
		}

		_alias = alias;
		_managerIP = prop.getIp();
		_managerPort = prop.getManagerPort();
	    } else {
		// The help string is built here but not printed.
		this.helpMsg();
		return false;
	    }
	    // The subclass decides from the liveness flag whether to prepare aServerCommand.
	    return this.executeCommand(this.isAliveServer());
	} catch (Exception e) {
	    LogManager.getLogInstance("consoleManager").log(e);
	    this.helpMsg();
	    return false;
	}
    }

    /**
     * System Properties에서 로컬 Manager의 접속 정보를 가져오는 메소드
     */
    private void setLocalAddress() {
	_managerIP = PropManager.getInstance().getSystemProp().getIp();
	_managerPort = PropManager.getInstance().getSystemProp().getManagerPort();
    }

    @Override
    public void executeCommand() {
	// execute ended.
    }

}
