/*
 * Fires when a scheduled job's time comes. Running it first asks ScheduleJobRepository to remove
 * the task and goes on only when that returns false. It then builds the job's execute message by
 * class name. If that message is a ScheduleDBMessage, it attaches the task, queues it on
 * DispatcherService, and reschedules the task through SchedulerUtil. The deprecated
 * computeNextScheduleTime here repeats the same timing rule but schedules directly.
 */
package com.list.ontobase.framework.service.scheduler.msg;

import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.msg.ScheduleDBMessage;
import com.list.ontobase.framework.service.ReflectionFactory;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.framework.service.scheduler.ScheduleJobRepository;
import com.list.ontobase.framework.service.scheduler.ScheduleService;
import com.list.ontobase.framework.service.scheduler.SchedulerUtil;
import com.list.ontobase.framework.util.date.DateUtil;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;

import java.util.Calendar;

/**
 * Schedule Message 
 */
@SuppressWarnings("deprecation")
public class ScheduleMessage extends OntoMessage{
    private ScheduleJobRepository.ScheduleJobTask task = null;
    
    public ScheduleMessage(){}
    
    public ScheduleMessage(ScheduleJobRepository.ScheduleJobTask task){
        this.task = task;
    }

    @Override
    public MessageExecution getRunnable() {
        return new MessageExecution() {
            @Override
            public void runnable() {
                // When removeScheduleJobTask returns true the run ends here: the job is not
                // executed and no next time is set, so the recurring chain stops.
                if (!ScheduleJobRepository.getInstance().removeScheduleJobTask(task)) {
                    String className = task.getJob().getExecute_msg();
                    // Execute_msg holds a class name instantiated by reflection; a class that is
                    // not an OntoMessage makes the cast throw.
                    OntoMessage msg = (OntoMessage) ReflectionFactory.getInstance(className);
                    
                    // Only ScheduleDBMessage jobs are dispatched. For any other class nothing is
                    // queued and the task is not rescheduled either.
                    if(msg instanceof ScheduleDBMessage){
                        ScheduleDBMessage dbMsg = (ScheduleDBMessage)msg; 
                        dbMsg.setTask(task);
                        msg = dbMsg; 
                        // Queued before the next time is computed. The dispatched message shares
                        // this task object, so the start time rewritten below is the one it sees
                        // too.
                        DispatcherService.getInstance().registerQueue(msg);

                        /* next timer setting */
                        Calendar expected_time = SchedulerUtil.computeNextScheduleTime(task);
                        // Null means a zero period: the job ran once and gets no further timer.
                        if(expected_time != null){
                            SchedulerUtil.registerSchedule(task, expected_time);
                        }
                    }
                }
                
            }
        };
    }

    @Override
    public AbsDataFrame getInstance() {
        return new ScheduleMessage();
    }
    
    @Deprecated
    protected void computeNextScheduleTime(){
        Calendar expected_time = null;
        Calendar run_time = null; 
        
        int period_minute = task.getJob().getPeriod();
        if (period_minute != 0) { 
            String expected_execute_time = task.getJob().getExecute_start_time();

            expected_time = DateUtil.getDateFromStringFormat(expected_execute_time);

            String run_execute_start_time = task.getJob().getReal_execute_start_time();

            if (expected_execute_time != null) {
                if (run_execute_start_time != null) {
                    run_time = DateUtil.getDateFromStringFormat(run_execute_start_time);
                    // if the real execution started more than 60 seconds late, schedule from the real execution start time
                    if ((run_time.getTimeInMillis() - expected_time.getTimeInMillis()) / 1000 > 60) {
                        expected_time = run_time;
                    }
                }
                
                DateUtil.addMinute(expected_time, task.getJob().getPeriod());

                task.getJob().setExecute_start_time(DateUtil.transStringFromCalendar(expected_time));


                ScheduleMessage sm = new ScheduleMessage(task); 
                ScheduleMakeMessage smm = new ScheduleMakeMessage(expected_time, sm);
                ScheduleService.getInstance().schedule(smm);
            }
        }
    }
    
    public ScheduleJobRepository.ScheduleJobTask getTask(){
        return task;
    }
}
