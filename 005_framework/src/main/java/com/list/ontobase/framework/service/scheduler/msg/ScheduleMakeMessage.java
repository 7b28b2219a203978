/*
 * A message that asks ScheduleService to hold another message until a given time. Its body has two
 * slots: the message to run at index 0, and the time in epoch milliseconds at index 1. Running it
 * hands itself to ScheduleService.schedule, and compareTo orders instances by that time.
 */
package com.list.ontobase.framework.service.scheduler.msg;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.service.scheduler.ScheduleService;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.primitive.LongData;

import java.util.Calendar;
import java.util.Date;

/**
 * Schedule Make Message
 *
 */
public class ScheduleMakeMessage extends OntoMessage implements Comparable<ScheduleMakeMessage>{
    protected ScheduleService service = null;

    public ScheduleMakeMessage() {
        service = ScheduleService.getInstance();
    }
    
    public ScheduleMakeMessage(Date scheduleDate, OntoMessage executionMessage) {
        body = new MessageBody(2);
        service = ScheduleService.getInstance();
        body.set(0, executionMessage);
        // Both constructors store the instant as milliseconds, so a Date and a Calendar for the
        // same moment give equal schedule times.
        body.set(1, new LongData(scheduleDate.getTime()));
    }
    
    public ScheduleMakeMessage(Calendar scheduleDate, OntoMessage executionMessage) {
        body = new MessageBody(2);
        service = ScheduleService.getInstance();
        body.set(0, executionMessage);
        body.setLong(1, scheduleDate.getTimeInMillis());
    }
    
    public OntoMessage getExecutionMessage(){
        return (OntoMessage)body.get(0);
    }

    public long getScheduleTime(){
        // Assumes slot 1 holds a LongData; any other value there makes the cast throw.
        return ((LongData)body.get(1)).getValue();
    }
    
    
    @Override
    public MessageExecution getRunnable() {
        return new MessageExecutionSchedule(this, service);
    }

    @Override
    public AbsDataFrame getInstance() {
        return new ScheduleMakeMessage();
    }
    
    /**
     * Schedules the message on the ScheduleService captured when the outer message was built, not
     * on a fresh lookup.
     */
    class MessageExecutionSchedule extends MessageExecution{
        ScheduleMakeMessage sMsg = null;
        ScheduleService scheduler = null; 
        public MessageExecutionSchedule(ScheduleMakeMessage sm, ScheduleService scheduler){
            sMsg = sm;
            this.scheduler = scheduler;
        }
        @Override
        public void runnable() {
            scheduler.schedule(sMsg);
        }
    }

    @Override
    public int compareTo(ScheduleMakeMessage o) {
        // Zero only when equals holds. A different message with the same time returns 1, so two
        // such messages are never reported equal, and an earlier time returns -1.
        if(o.equals(this)){
            return 0;
        }else{
            return (getScheduleTime() < o.getScheduleTime()) ? (-1) : 1;
        }
    }
    
}
