package com.list.ontobase.framework.service.timer;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.msg.common.OntoException;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The class extends java.util.Timer class
 * It provides functions which are periodically executed up to ontobase specification.
 */
public class TimerUtil extends Timer implements OntoComponentService{

    private static TimerUtil instance;
    private TimerTask redoTask;
    /**
     * 86,400,000 ms, one day.
     */
    public static final long PERIOD_DATE = 1000 * 60 * 60 * 24;
    public static final long PERIOD_HOUR = 1000 * 60 * 60;
    static {
        instance = new TimerUtil();
    }

    private TimerUtil() {
        // The name "OntoTimer" is given to the timer's background thread.
        super("OntoTimer");
    }

    public static TimerUtil getInstance() {
        return instance;
    }
    public void scheduleAtMidnight(TimerTask task){
        // Fixed rate means missed runs, for example after a pause, are executed in quick
        // succession to catch up.
        super.scheduleAtFixedRate(task, midnight(), PERIOD_DATE);
    }
    /**
     * Milliseconds are not reset, so the first run can be up to 999 ms after 00:00:00.
     */
    private Date midnight() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);  //next day
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);        //00:00:00
        return cal.getTime();
    }
    
    @Override
    public void startComponentService() throws OntoException {
        scheduleAtMidnight(redoTask = new RedoTask());        
    }
    @Override
    public void stopComponentService() throws OntoException {
        // The daily task is cancelled, and the next start schedules a new one; the timer thread
        // stays for it.
        if (redoTask != null)
            redoTask.cancel();
        purge();
    }
}
