package com.list.ontobase.framework.service.manager.command.frwk;

import com.list.ontobase.framework.util.network.ServerUtil;

/**
 * ExecuteCommandObject
 *
 * CommandObject로 부터 상속받아서 사용하는 명령 객체로서 수행되는 메소드를 정의하고 있다.
 */
public abstract class ExecuteCommandObject extends CommandObject {

    /** STRING ALIAS */
    public String _alias = null;

    /** STRING IP ADDRESS */
    public String _managerIP = null;

    /** PORT번호 */
    public int _managerPort = 0;

    /** 설정된 명령을 수행하는 main method이다. */
    public abstract void executeCommand();

    /**
     * 시작할 서버가 현 시스템에서 Alive한지에 대해 판단한다.
     *
     * @return char로 된 server Alive Flag. ServerUtil에 지정된 값을 기준으로 판단한다.
     */
    public char isAliveServer() {
	// The returned char is compared to '5' by the callers, which treat that value as a running
	// server.
	return ServerUtil.isAliveServer(_managerIP, _managerPort);
    }

}
