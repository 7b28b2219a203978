/*
 * Deletes one user rule file of a store on a management request. The service name, store name and
 * file name come from body slots 0 to 2. The user rule directory is taken from the store's
 * RulesSettingManager, and its entries are scanned for a name matching the requested one. The
 * reply is code 1, or -1 with the text of code 32610 when an exception occurs.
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

import java.io.File;

public class ToolResoningUserFileDeleteMsg extends MgrMessage {
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {
			
			public void runnable() {
				String serviceName = getBody().getString( 0 );
				String storeName = getBody().getString( 1 );
				String fileName = getBody().getString( 2 );
				boolean result = false;
				
				try {
					// A null service or store name is rejected before any settings lookup, and the
					// IllegalArgumentException leads to the -1 reply.
					if (serviceName == null || storeName == null ) {
						throw new IllegalArgumentException(ResourceBundleUtil.
								getMsgPre("[serviceName:" + serviceName + "][storeName:" + storeName + "]", null, 32500));
					}
					
					RulesSettingManager rsManager =  PropManager.getInstance().getStoreProperties()
							                         .getRulesSettingManager( serviceName, storeName);
					
					String savePath = rsManager.getUserRuleDir();
					
					File sPathFile = new File (savePath);
					
					for(File file : sPathFile.listFiles()) {
						
						// Names match ignoring case, so a request for "Rules.TXT" deletes
						// "rules.txt"; only the first match is deleted, then the loop stops.
						if(file.getName().equalsIgnoreCase(fileName)) {
							result = file.delete();
							break;
						}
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
		return new ToolResoningUserFileDeleteMsg();
	}

}
