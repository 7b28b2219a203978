/*
 * Handles a management request that carries a user rule file for a store: body slots 0 and 1 hold
 * the service and store names, and slot 2 holds a FileStreamData. The store's user rule directory
 * comes from its RulesSettingManager and is passed to the FileStreamData when its input stream is
 * obtained. The reply is code 1, or -1 with the text of code 32610 when any step throws.
 */
package com.list.ontobase.framework.msg.mgrtool;

import com.list.ontobase.framework.msg.MgrMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.rules.RulesSettingManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.FileStreamData;

import java.io.InputStream;

public class ToolResoningUserFileUploadMsg extends MgrMessage {
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			public void runnable() {
				String serviceName = getBody().getString( 0 );
				String storeName = getBody().getString( 1 );
				FileStreamData fsd = getBody().getFile(2);
				boolean result = false;

			
				try {
					// Both names must be present before the rules settings are looked up; a null
					// one throws here and ends in the -1 reply.
					if (serviceName == null || storeName == null ) {
						throw new IllegalArgumentException(ResourceBundleUtil.
								getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32500));
					}
					
					RulesSettingManager rsManager =  PropManager.getInstance().getStoreProperties()
							                         .getRulesSettingManager( serviceName, storeName);
					
					String savePath = rsManager.getUserRuleDir();
					InputStream is = null;
					// The stream is closed in the inner finally as soon as it is obtained; if
					// getInputStream throws, is stays null, nothing is closed, and the outer catch
					// sends the -1 reply.
					try{
						is = fsd.getInputStream(savePath);
					}finally{
						if(is != null)	is.close();						
					}				
					
					result = true;
				}catch(Exception e) {
					e.printStackTrace();
					FileLogFactory.getInstance().getSystemLogger().error(e);		
				} 
				if(result) {
					send( new ResponseMsg(1));
				}else {
					FileLogFactory.getInstance().getSystemLogger().error(ResourceBundleUtil.getMsg(32610));
					send(new ResponseMsg(-1, new StringData
							(ResourceBundleUtil.getMsg(32610))));
				}
			}
		};
	}

	@Override
	public AbsDataFrame getInstance() {
		return new ToolResoningUserFileUploadMsg();
	}

}
