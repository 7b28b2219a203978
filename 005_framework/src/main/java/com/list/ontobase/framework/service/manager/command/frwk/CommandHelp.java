package com.list.ontobase.framework.service.manager.command.frwk;

import com.list.ontobase.framework.util.ResourceBundleUtil;

/**
 * 명령어 도움말
 *
 */
public final class CommandHelp {

    /** 기본 명령어 도움말 */
    public static final String USAGE = ResourceBundleUtil.getMsg(12950);

    /** 예제와 명령어가 위치할 탭공백 */
    public static final String LINETAB = "\n\t";

    /** 서버 start명령어 */
    public static final String SERVER_START = ResourceBundleUtil.getMsg(12960);

    /** 서버 start명령어 */
    public static final String SERVER_REMOTE_START = ResourceBundleUtil.getMsg(12961);

    /** 서버 start명령어 */
    public static final String SERVER_START_ALIAS = ResourceBundleUtil.getMsg(12962);

    /** 서버 stop명령어 */
    public static final String SERVER_STOP = ResourceBundleUtil.getMsg(12965);

    /** 서버 stop명령어 */
    public static final String SERVER_REMOTE_STOP = ResourceBundleUtil.getMsg(12966);

    /** 서버 stop명령어 */
    public static final String SERVER_STOP_ALIAS = ResourceBundleUtil.getMsg(12967);

    /** 서버 삭제명령어 */
    public static final String SERVER_REMOVE = ResourceBundleUtil.getMsg(12968);

    /** 서버정보 명령어 */
    public static final String SERVER_INFO = ResourceBundleUtil.getMsg(12969);

    /** 서버 도움말 명령어 */
    public static final String SERVER_HELP = ResourceBundleUtil.getMsg(12970);

    /** start server 명령어 */
    public static final String START_SERVER = ResourceBundleUtil.getMsg(12971);

    /** stop server 명령어 */
    public static final String STOP_SERVER = ResourceBundleUtil.getMsg(12972);

    /**
     * 명령어 도움말의 시작문을 설정한다.
     *
     * @return 시작문에 대한 String 값.
     */
    public static String getIntro() {
	// Every help text starts with USAGE followed by a newline and a tab, so items appended after
	// it come out as an indented list.
	StringBuffer sb = new StringBuffer();
	sb.append(USAGE);
	sb.append(LINETAB);
	return sb.toString();
    }

}
