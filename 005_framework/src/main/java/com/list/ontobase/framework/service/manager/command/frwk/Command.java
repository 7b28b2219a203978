package com.list.ontobase.framework.service.manager.command.frwk;

import com.list.ontobase.framework.service.manager.command.processing.DefaultCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.ExitCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.HelpCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.LocalServerStartCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.LocalServerStopCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.ServerHelpCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.ServerInfoCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.ServerRemoveCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.ServerStartCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.ServerStopCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.StartHelpCommandObject;
import com.list.ontobase.framework.service.manager.command.processing.StopHelpCommandObject;
import com.list.ontobase.framework.setting.PropManager;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 명령창에서 입력한 Command에 대한 유효성 관리
 */
public class Command {

    /** Help 명령어 */
    public static final String C_HELP = "help";
    /** Server시작 명령어 */
    public static final String C_SERVER = "server";
    /** 기본 명령어 */
    public static final String C_DEFAULT = "default";
    /** 종료 명령어 */
    public static final String C_EXIT = "exit";
    /** 시작 명령어 */
    public static final String C_START = "start";
    /** 멈춤 명령어 */
    public static final String C_STOP = "stop";

    /** 시작 명령 */
    public static final String START = "start";
    /** 멈춤 명령 */
    public static final String STOP = "stop";
    /** 정보 명령 */
    public static final String INFO = "info";
    /** 삭제 명령 */
    public static final String REMOVE = "remove";
    /** 상태 형태 명령 */
    public static final String STATUS = "status";
    /** 서버 명령 */
    public static final String SERVER = "server";
    /** 기본 명령 */
    public static final String DEFALUT = "default";

    /** 수행 가능한 명령에 대한 Map */
    private static SortedMap<String, Map<String, CommandObject>> commandList = new TreeMap<String, Map<String, CommandObject>>();

    /** Server에 대한 명령어 Map */
    private static Map<String, CommandObject> server_OptionList = new HashMap<String, CommandObject>(10);
    /** 기본 명령에 대한 명령어 Map */
    private static Map<String, CommandObject> default_OptionList = new HashMap<String, CommandObject>(5);
    /** Help 명령에 대한 명령어 Map */
    private static Map<String, CommandObject> help_OptionList = new HashMap<String, CommandObject>(5);
    /** Manager를 구동하기 위한 명령어 Map */
    private static Map<String, CommandObject> start_OptionList = new HashMap<String, CommandObject>(5);
    /** Manager를 멈추기 위한 명령어 Map */
    private static Map<String, CommandObject> stop_OptionList = new HashMap<String, CommandObject>(5);
    /** 종료 명령에 대한 명령어 Map */
    private static Map<String, CommandObject> exit_OptionList = new HashMap<String, CommandObject>(5);

    static {
	// In main mode only the server group is registered; otherwise only the local start and stop
	// groups are added to the command list.
	boolean mainMode = PropManager.getInstance().getSystemProp().getIsMainMode();
	if (mainMode == true) {
	    // The sorted map decides the order in which HelpCommandObject lists the commands.
	    commandList.put(C_SERVER, server_OptionList);
	    server_OptionList.put(DEFALUT, new ServerHelpCommandObject());
	    server_OptionList.put(START, new ServerStartCommandObject());
	    server_OptionList.put(STOP, new ServerStopCommandObject());
	    server_OptionList.put(REMOVE, new ServerRemoveCommandObject());
	    server_OptionList.put(INFO, new ServerInfoCommandObject());
	    // The status option shows the server help and does not run a status check.
	    server_OptionList.put(STATUS, new ServerHelpCommandObject());
	    server_OptionList.put(C_HELP, new ServerHelpCommandObject());
	}

	// The help, exit and default groups are registered in both modes.
	commandList.put(C_HELP, help_OptionList);
	commandList.put(C_EXIT, exit_OptionList);
	commandList.put(C_DEFAULT, default_OptionList);

	// In main mode the start and stop maps still get their help entries below but are never put
	// into commandList, so they cannot be reached.
	if (mainMode == false) { // 로컬 OntoPlatform 기동 명령어 리스트 관리
	    commandList.put(C_START, start_OptionList);
	    commandList.put(C_STOP, stop_OptionList);
	    start_OptionList.put(SERVER, new LocalServerStartCommandObject());
	    stop_OptionList.put(SERVER, new LocalServerStopCommandObject());
	}

	start_OptionList.put(DEFALUT, new StartHelpCommandObject());
	start_OptionList.put(C_HELP, new StartHelpCommandObject());
	stop_OptionList.put(DEFALUT, new StopHelpCommandObject());
	stop_OptionList.put(C_HELP, new StopHelpCommandObject());
	default_OptionList.put(DEFALUT, new DefaultCommandObject());
	help_OptionList.put(DEFALUT, new HelpCommandObject());
	exit_OptionList.put(DEFALUT, new ExitCommandObject());
    }

    /**
     * Argument에 전달된 명령에 대한 수행가능 Command Object를 가져오는 메소드.
     *
     * @param _key
     *            명령에 대한 Key값
     * @return 전달된 key값에 대한 Command Map.
     */
    public static Map<String, CommandObject> getCommand(String _key) {
	// An unknown key falls back to the default group, so the result is never null.
	if (commandList.containsKey(_key)) {
	    return commandList.get(_key);
	}
	return commandList.get(C_DEFAULT);
    }

    /**
     * Argument에 전달된 명령에 대한 수행가능 Command Object를 가져오는 메소드.
     *
     * @param _key
     *            명령에 대한 Key값
     * @param _option
     *            명령에 대한 옵션
     * @return 명령과 옵션에 대한 Command Object.
     */
    public static CommandObject getCommandOption(String _key, String _option) {
	// When the option is missing, the lookup falls back to the group's "default" entry. The option
	// may be null only if the map allows null keys, which HashMap does.
	CommandObject obj = (CommandObject) getCommand(_key).get(_option);
	if (obj == null) {
	    // C_DEFAULT and DEFALUT are both "default", so this matches the keys put into each group.
	    obj = (CommandObject) getCommand(_key).get(C_DEFAULT);
	}
	return obj;
    }

    /**
     * Command List를 가져오는 메소드
     *
     * @return Command Map
     */
    public static Map<String, Map<String, CommandObject>> getCommandList() {
	// This returns the live static map, not a copy, so callers can change the registry.
	return commandList;
    }

}
