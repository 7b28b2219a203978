/*
 * Deletes one file from a trans setting's model or rule directory. The first character of fileType
 * picks the directory: 'm' for the model path, 'r' for the rule path. The directory listing is
 * then scanned for a name equal to fileName ignoring case, and the first match is deleted. The
 * reply is 1 only when File.delete returned true. No match, an exception or a failed delete all
 * give -1 with resource message 32610.
 */
package com.list.ontobase.framework.msg.mgrtool.trans;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.bind.TransProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;

import java.io.File;

public class ToolTransFileDeleteMsg extends MgrMessage {

	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			@Override
			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String transName = getBody().getString(2);
				String fileName = getBody().getString(3);
				String fileType = getBody().getString(4);

				boolean result = false;
				
				try {
					// Unlike the remove handler, all three names, including transName, go through
					// isUnsafeName after the null tests.
					if (serviceName == null || storeName == null || transName == null || isUnsafeName(serviceName)
							|| isUnsafeName(storeName) || isUnsafeName(transName)) {
						throw new IllegalArgumentException(ResourceBundleUtil
								.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName
										+ "][transName:" + transName + "]", null, 32500));
					}
					TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName,
							storeName);
					
					String savePath = null;
					// Any other first character leaves savePath null, and new File(null) then
					// throws NullPointerException, which the catch turns into the -1 reply. An
					// empty fileType throws from charAt in the same way.
					if(fileType.charAt(0)=='m') {
						savePath = prop.getModelFilePath(transName);
					}else if(fileType.charAt(0)=='r') {
						savePath = prop.getRuleFilePath(transName);
					}
					
					File sPathFile = new File(savePath);
					
					File file;
					// Matching ignores case, so a request for "Data.owl" deletes "data.owl". The
					// loop stops at the first match and leaves result false when nothing matches.
					for(File f:sPathFile.listFiles()) {
						if(f.getName().equalsIgnoreCase(fileName)) {
							file = f;
							result = file.delete();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);
				}

				if (result) {
					send(new ResponseMsg(1));
				} else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32610));
					send(new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32610))));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolTransFileDeleteMsg();
	}

	/**
	 * Flags ".." and any name containing a slash, a backslash or the platform's
	 * File.separatorChar. Callers must rule out null first, since name.equals would throw.
	 */
	private static boolean isUnsafeName(String name) {
		return name.equals("..") || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0
				|| name.indexOf(File.separatorChar) >= 0;
	}
}
