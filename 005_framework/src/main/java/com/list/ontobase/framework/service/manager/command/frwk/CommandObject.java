package com.list.ontobase.framework.service.manager.command.frwk;

import java.util.List;

/**
 * 명령어에 대한 입력인자를 가져와서 수행과 도움말에 대한 메소드를 가지고 있다.
 *
 */
public abstract class CommandObject {

    /**
     * 명령어 사용법에 대한 도움말을 보여주는 메소드이다.
     *
     * @return 명령어에 대한 도움말
     */
    public abstract String helpMsg();

    /**
     * 명령에 대한 입력인자를 설정하고 명령 실행 전 확인하는 메소드이다. 사용자 다이얼로그를 따로 지정(예를 들면, Yes/No, y/n)할 수 있으며
     * 설정변경, Server생성 등에 설정된 값을 설정하는 메소드이다.
     *
     * @param commandList
     *            유저로부터 받은 String stream.
     * @return 설정이 완료되어 실행할 정보가 유효할 경우 리턴한다.
     */
    public abstract boolean setUp(List<String> commandList);
}
