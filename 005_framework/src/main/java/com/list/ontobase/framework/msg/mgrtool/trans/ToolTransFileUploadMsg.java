/*
 * Handles a management-tool upload of a translator model or rule file. Body slots 0 to 4 give the
 * service, store and translator names, a file-type string and a file stream. The target path is
 * resolved through TransProp, and that path is passed to the stream data. Any exception raised
 * while checking names, resolving the path or opening the stream is caught inside runnable. The
 * client therefore gets either ResponseMsg(1) or ResponseMsg(-1) carrying message 32610.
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
import com.list.ontobase.msg.message.query.FileStreamData;

import java.io.InputStream;

/**
 * Translator 모델 또는 규칙 파일 업로드 요청을 처리한다.
 */
public class ToolTransFileUploadMsg extends MgrMessage {

	@Override
	public AbsDataFrame getInstance() {
		return new ToolTransFileUploadMsg();
	}

	@Override
	public MessageExecution getRunnable() {
		MessageExecution run = new MessageExecution() {

			public void runnable() {
				String serviceName = getBody().getString(0);
				String storeName = getBody().getString(1);
				String transName = getBody().getString(2);
				String fileType = getBody().getString(3);
				FileStreamData fsd = getBody().getFile(4);
				boolean result = false;
				try {
					// All three names must be non-null single path elements. Otherwise the
					// IllegalArgumentException below is caught by this same try, so its detailed
					// 32500 text reaches only the log.
					if (serviceName != null && storeName != null && transName != null
							&& isPathElement(serviceName) && isPathElement(storeName) && isPathElement(transName)) {
						TransProp prop = TransProp.getInstance(System.getProperty("ONTOBASE_SETTING_HOME_DIR"), serviceName, storeName);

						// 'm': 모델 파일, 'r': 규칙 파일
						String savePath = null;
						// Only the first character of fileType is checked. An empty string throws
						// here and ends as a -1 response.
						if (fileType.charAt(0) == 'm') {
							savePath = prop.getModelFilePath(transName);
						}
						else if (fileType.charAt(0) == 'r') {
							savePath = prop.getRuleFilePath(transName);
						}
						InputStream is = null;
						try {
							is = fsd.getInputStream(savePath);
						}
						finally {
							if (is != null) {
								is.close();
							}
						}
						// result becomes true only when getInputStream and the close in finally
						// both return normally.
						result = true;
					}
					else {
						throw new IllegalArgumentException(ResourceBundleUtil.getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "][transName:" + transName + "]", null, 32500));
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(ex);
				}
				if (result) {
					send(new ResponseMsg(1));
				}
				else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32610));
					send(new ResponseMsg(-1, new StringData(ResourceBundleUtil.getMsg(32610))));
				}
			}
		};
		return run;
	}

	/**
	 * Accepts a name only if it has no '/', '\\' or NUL and is not "." or "..". For example "..x"
	 * passes, while "a/b" and ".." are rejected.
	 */
	private static boolean isPathElement(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
				&& !name.equals(".") && !name.equals("..");
	}
}
