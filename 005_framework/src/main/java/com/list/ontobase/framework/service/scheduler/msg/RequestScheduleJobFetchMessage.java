/*
 * A network request that reloads schedule jobs: running it calls SchedulerUtil.scheduleAlarm, then
 * replies to the sender with a ResponseMsg carrying 1.
 */
package com.list.ontobase.framework.service.scheduler.msg;

import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.scheduler.SchedulerUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;

/**
 * Schedule Job Fetch Message 
 *
 */

public class RequestScheduleJobFetchMessage extends NetMessage {
    public RequestScheduleJobFetchMessage(){
        
    }
    
    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution(){
            @Override
            public void runnable() {
            	SchedulerUtil.scheduleAlarm();
                // The reply follows the reload even when the fetch failed, because scheduleAlarm
                // only prints SQL errors and does not throw them.
                RequestScheduleJobFetchMessage.this.send(new ResponseMsg(1));
                return;
            }
        };
    }

    @Override
    public AbsDataFrame getInstance() {
        return new RequestScheduleJobFetchMessage();
    }
}
