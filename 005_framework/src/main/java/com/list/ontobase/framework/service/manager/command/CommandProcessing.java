/*
 * Parses one console line into a main command and an option, then dispatches the matching command
 * object. A single token gets the option "help", and any tokens left over are passed to the
 * command's setUp. Network commands send a request and return its response, while execute commands
 * run locally and the method returns null for them.
 */
package com.list.ontobase.framework.service.manager.command;

import com.list.ontobase.framework.service.manager.command.frwk.Command;
import com.list.ontobase.framework.service.manager.command.frwk.CommandObject;
import com.list.ontobase.framework.service.manager.command.frwk.ExecuteCommandObject;
import com.list.ontobase.framework.service.manager.command.frwk.NetworkCommandObject;
import com.list.ontobase.framework.util.StringUtil;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.ResponseMsg;

import java.util.List;

public class CommandProcessing {

	public static ResponseMsg commandExecute(String _command) throws OntoException {

		List<String> commandList = StringUtil.blankTokenizer(_command);
		ResponseMsg rep = null;
		String mainCommand = null;
		String optionCommand = null;
		// Input that gives no tokens returns null without looking up any command.
		if (commandList.size() < 1) {
			return rep;
		} else {
			if (commandList.size() == 1) {
				mainCommand = commandList.remove(0);
				optionCommand = "help";
			} else {
				// For the tokens a b c, mainCommand is a, optionCommand is b, and commandList
				// keeps [c] for setUp.
				mainCommand = commandList.remove(0);
				optionCommand = commandList.remove(0);
			}
		}

		CommandObject commandObject = Command.getCommandOption(mainCommand, optionCommand);
		if (commandObject instanceof NetworkCommandObject) {
			NetworkCommandObject obj = (NetworkCommandObject) commandObject;
			// If setUp rejects the arguments here, nothing is printed and null is returned.
			if (obj.setUp(commandList)) {

				try {
					rep = obj.commandRequest();
				} catch (OntoException oe) {
					// A failed request prints the help text and leaves rep null instead of
					// propagating the exception.
					System.out.println(obj.helpMsg());
				}
			}
		} else if (commandObject instanceof ExecuteCommandObject) {
			ExecuteCommandObject obj = (ExecuteCommandObject) commandObject;
			if (obj.setUp(commandList)) {
				obj.executeCommand();
			} else {
				System.out.println(obj.helpMsg());
			}
		}

		return rep;

	}

}
