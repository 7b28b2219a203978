/*
 * Fallback command registered under "default": executing it prints resource message 12951, and
 * setUp never reads its arguments.
 */
package com.list.ontobase.framework.service.manager.command.processing;

import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;
import com.list.ontobase.framework.util.ResourceBundleUtil;

import java.util.List;

/**
 * 명령에 대한 실제 동작이 지정되지 않았을 경우 사용한다.
 *
 */
public class DefaultCommandObject extends ExecuteCommandObject {

    @Override
    public void executeCommand() {
	System.out.println(helpMsg());
    }

    @Override
    public String helpMsg() {
	return ResourceBundleUtil.getMsg(12951);
    }

    /**
     * Ignores every argument and always returns true, so no input can make this command invalid.
     */
    @Override
    public boolean setUp(List<String> commandList) {
	return true;
    }
}
