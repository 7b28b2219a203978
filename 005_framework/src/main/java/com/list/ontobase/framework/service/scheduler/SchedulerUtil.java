/*
 * Drives recurring schedule jobs. scheduleAlarm reads every ScheduleJob row from the database and
 * hands the array to ScheduleJobRepository for inspection. After each run, ScheduleMessage calls
 * computeNextScheduleTime and then registerSchedule: the first advances the job's stored start
 * time by its period, and the second queues the task on ScheduleService for that time. The start
 * time written back into the job is therefore both the input to the next computation and the time
 * the task is queued for.
 */
package com.list.ontobase.framework.service.scheduler;

import com.list.ontobase.database.entity.ScheduleJob;
import com.list.ontobase.database.handler.ScheduleJobDB;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.scheduler.msg.ScheduleMakeMessage;
import com.list.ontobase.framework.service.scheduler.msg.ScheduleMessage;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.framework.util.date.DateUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Scheduler Utility 
 *
 */
public class SchedulerUtil { 

    /**
     * 
     * Compute next scheduled time
     */
    public static Calendar computeNextScheduleTime(ScheduleJobRepository.ScheduleJobTask task ){
        Calendar expected_time = null;
        Calendar run_time = null; 
        
        // A period of zero marks a one-shot job. The method then returns null and leaves the job
        // untouched, so the caller does not reschedule it.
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
                        // Example: expected 10:00:00 and real start 10:01:30 give a gap of 90 >
                        // 60, so the next time is computed from 10:01:30. A start at 10:00:50
                        // gives 50 and keeps 10:00:00. Integer division drops partial seconds, and
                        // an early start gives a negative gap that keeps the expected time.
                        expected_time = run_time;
                    }
                }
                
                // Adds the period in minutes, so a period of 30 on a base of 10:00 aims at 10:30.
                // The return value is not used; expected_time is the object written back and
                // returned.
                DateUtil.addMinute(expected_time, task.getJob().getPeriod());

                // Stored as the job's new expected start, so the next call measures lateness
                // against it and advances from it again.
                task.getJob().setExecute_start_time(DateUtil.transStringFromCalendar(expected_time));

            }
        }
        // Null when the period is zero; otherwise this is the time the caller passes to
        // registerSchedule.
        return expected_time;
    }
    
    /**
     * Each failed check stops the task here: server not running, unknown service, unknown store,
     * or scheduling flag not 'Y'. All but the first write an info line with a message code to the
     * system log, so a task dropped while the server is down leaves no log entry.
     */
    public static void registerSchedule(ScheduleJobRepository.ScheduleJobTask task, Calendar expected_time){
        if (NetworkManager.isNetworkServerRunning()) { // when server is on
            Service service = StoreServiceManager.getInstance().getServices(task.getJob().getServiceName());

            if (service != null) {
                Store store = service.getStoreSet().get(task.getJob().getStoreName());
                if (store != null) {
                    // Only the exact character 'Y' enables scheduling; any other value, lowercase
                    // included, is logged and skipped.
                    if (task.getJob().getIsScheduling() == 'Y') {
                        // The ScheduleMessage runs the job at expected_time, and the
                        // ScheduleMakeMessage carries that time into ScheduleService.
                        ScheduleMessage sm = new ScheduleMessage(task); 
                        ScheduleMakeMessage smm = new ScheduleMakeMessage(expected_time, sm);
                        ScheduleService.getInstance().schedule(smm);
                        FileLogFactory
                        .getInstance()
                        .getSystemLogger()
                        .info(ResourceBundleUtil.getMsg(task.getJob().getServiceName(), task.getJob().getStoreName(),
                                        12630));  // MSG Code
                    } else {
                        FileLogFactory.getInstance().getSystemLogger()
                                .info(ResourceBundleUtil.getMsg(task.getJob().getServiceName(), task.getJob().getStoreName(),
                                        12631));  // MSG Code
                    }
                } else {
                    FileLogFactory
                            .getInstance()
                            .getSystemLogger()
                            .info(ResourceBundleUtil.getMsg(task.getJob().getServiceName(), task.getJob().getStoreName(),
                                            12632));  // MSG Code
                }
            } else {
                FileLogFactory
                        .getInstance()
                        .getSystemLogger()
                        .info(ResourceBundleUtil.getMsg(task.getJob().getServiceName(), task.getJob().getStoreName(),
                                        12633));  // MSG Code
            }
        }   
    }
    
    /**
     * Searches DB for Schedule Job List & collects them
     */
    public static void scheduleAlarm(){
        
    	ScheduleJobDB scheduleDB = null;
        Connection connection = null;

        ScheduleJob[] list = (ScheduleJob[])null;

        try {
            scheduleDB = new ScheduleJobDB();
            connection = ConnectionFactory.getConnection();
            list = scheduleDB.fetchAll(connection);
        } catch (SQLException e) {
            // A SQL failure is only printed; list stays null and is still passed to inspectJob
            // below.
            e.printStackTrace();
        } finally {
            // Released in finally, so the connection goes back to ConnectionFactory even when the
            // fetch throws.
            ConnectionFactory.release(connection);
        }
        
        // Runs after the connection is released, so the repository's work on the jobs holds no
        // database connection.
        ScheduleJobRepository.getInstance().inspectJob(list);
    }
    
    @Deprecated
    public static boolean removeScheduleList(String serviceName, String storeName){
        // Delegates straight to the repository method of the same name and returns its result.
        return ScheduleJobRepository.getInstance().removeScheduleList(serviceName, storeName);
    }
}
