/*
 * Writes log lines to one file, on its own thread, in the directory named by the
 * ONTOBASE_LOG_HOME_DIR system property, and rotates that file daily. Callers hand lines to
 * register, which queues them, and runThread takes each line, writes it with a CRLF ending and
 * flushes. A Timer task runs at the next midnight and then every 24 hours. It raises waitThread so
 * the writer waits on this object, renames the file to a dated backup, opens a fresh file and
 * deletes old files, then clears the flag and wakes the writer. The constructor already opens the
 * file and schedules rotation.
 */
package com.list.ontobase.framework.service.log.file;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.util.date.DateUtil;
import com.list.ontobase.msg.common.OntoException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class FileLogExecutor extends OntoThread {
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private BufferedWriter writer;
	private SimpleDateFormat sdf;
	private String fileName;
	private String log_path = System.getProperty("ONTOBASE_LOG_HOME_DIR");
	/**
	 * One day in milliseconds, 86,400,000. It is used both as the rotation period and to count
	 * whole days in filePassDay.
	 */
	private final long schedulePeriod =  24 * 60 * 60 * 1000; // 1초 * 60 * 60 * 24
	private boolean waitThread = false;

	public FileLogExecutor(String fileName) throws FileNotFoundException {
		super.setName(fileName);
		this.fileName = fileName;
		readyFile();
		exchangeLogSchedule();
	}

	/**
	 * Whole days since the last modification, truncated: a file touched 30 hours ago gives 1, and
	 * one touched 23 hours ago gives 0.
	 */
	private int filePassDay(File file){
		long diff = System.currentTimeMillis() - file.lastModified();
		return (int)(diff / schedulePeriod);
	}

	private void readyFile() throws FileNotFoundException {
		// sdf must be set before getBakupLogFileName runs, which happens further down in this
		// method and later in rollOver.
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		boolean appender = false;
		File dir = new File(log_path);
		if (!dir.isDirectory()){
			dir.mkdirs();
		}
		File srcFile = new File(log_path,fileName);
		// A file touched within the last day is reopened for appending. An older one is moved to a
		// backup name, such as system.log_<date>_0 when no backup for that date exists yet, and a
		// new empty file is started.
		if (srcFile.exists()) {
			if (filePassDay(srcFile) < 1){
				appender = true;
			} else {
				renameFile(srcFile,getBakupLogFileName()+"_"+getSameFileCount());
			}
		}

		setWriter(srcFile,appender);
	}

	public Writer getWriter() {
		return this.writer;
	}

	private void setWriter(File srcFile, boolean appender) throws FileNotFoundException {
		this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile,appender)));
	}

	/**
	 * Counts the directory entries whose names contain the target name. When there are any, that
	 * count is appended to the target before renameTo, whose result is returned.
	 */
	private synchronized boolean renameFile(File src, String fileName) {
		int cnt = 0;
		String[] names = new File(log_path).list();
		for (int idx = 0 ; idx < names.length ; idx++) {
			if (names[idx].indexOf(fileName) != -1) {
				cnt++;
			}
		}

		if(cnt != 0) {
			fileName += cnt;
		}

		File target = new File(log_path,fileName);
		return src.renameTo(target);
	}

    /**
     * The queue is unbounded, so put does not wait for space; the line is written later on the
     * executor thread.
     */
    public void register(String log) {
        try {
            queue.put(log);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Raises waitThread before closing, so that runThread holds its next line until rotation or
     * shutdown clears the flag.
     */
    private void writerClose() {
    	synchronized (writer) {
			waitExecutor();
			try {
				writer.close();
			} catch (IOException e) {}
		}
    }

    @Override
    public void runThread() throws OntoException {
    	// Lines still queued after isStopping is set are written before the loop ends.
    	while((queue.size()!=0) | !isStopping) {
            try {
            	String log = queue.take();
					// While rotation is in progress, the line already taken is kept and written
					// only after the new file is open, so it is not lost.
					if(waitThread) {
						synchronized(this) {
							try {
								while (waitThread) {
									this.wait();
								}
								writer.write(log + "\r\n");
								writer.flush();
							} catch(InterruptedException ie) {

							} catch(IOException ioe) {
								ioe.printStackTrace();
							}
						}
					} else {
						writer.write(log + "\r\n");
						writer.flush();
					}
            }  catch (InterruptedException e) {
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    
    @Override
    public void stopThread() throws OntoException {

        // Writes out queued lines and closes the file first, then cancels rotation and wakes any
        // waiting writer so it can leave.
        synchronized (writer) {
        	String log;
        	while ((log = queue.poll()) != null) {
        		try {
        			writer.write(log + "\r\n");
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        writerClose();
        // 타이머 종료
        if (timer != null) {
        	timer.cancel();
        }
        timer = null;
        synchronized ( this ) {
        	waitThread = false;
        	notifyAll();
        }
        stopRequest();
    }

	/**
	 * Start of tomorrow in local time: called at 15:30, it returns 00:00:00 of the next day.
	 */
	private Date midnight() {

		Calendar cal = Calendar.getInstance();
		cal.add ( Calendar.DATE, 1);
		cal.set ( Calendar.HOUR_OF_DAY, 0 );
		cal.set ( Calendar.MINUTE,		0 );
		cal.set ( Calendar.SECOND,		0 );

		return cal.getTime();
	}

	public void exchangeLogSchedule() {
		exchangeLogSchedule(midnight() , schedulePeriod);
	}

	/**
	 * Initialized before the constructor body runs, which matters because the constructor calls
	 * exchangeLogSchedule on this timer.
	 */
	Timer timer = new Timer(getClass().getSimpleName());

	/**
	 * With scheduleAtFixedRate, runs that fall due late are run in quick succession to catch up
	 * with the fixed schedule.
	 */
	public void exchangeLogSchedule(Date startDate , long period)
	{
		timer.scheduleAtFixedRate(new ReplaceFileWorker() , startDate , period);
	}

	private void waitExecutor() {
		waitThread = true;
	}

	private void notifyExecutor() {

		synchronized(this) {
			waitThread = false;
			notify();
		}
	}

	/**
	 * The order matters: close the writer, rename the current file to its backup name, open a new
	 * file at the original path without append, and only then prune old files.
	 */
	private synchronized void rollOver() throws FileNotFoundException {
		writerClose();
		File srcFile = new File(log_path,fileName);
		String target = getBakupLogFileName()+"_"+getSameFileCount();
		srcFile.renameTo(new File(log_path, target));
		setWriter(srcFile,false);
		deleteOldFile();
	}

	/**
	 * Uses the current file's last-modified date, so the backup is named for the day its last line
	 * was written.
	 */
	private String getBakupLogFileName() {
		File srcFile = new File(log_path,fileName);
		return fileName+"_"+sdf.format(new Date(srcFile.lastModified()));
	}

	/**
	 * Counts existing backups whose names contain both the dated backup name and this thread's
	 * name, which is the file name; the count becomes the backup's numeric suffix.
	 */
	public int getSameFileCount() {
		File path = new File (log_path);
		String[] listFileName = path.list(new LogFileFilter());
		int cnt = 0;
		for(int index = 0 ; index < listFileName.length ; index++)
			if(listFileName[index].indexOf(getName()) != -1)
				cnt++;
		return cnt;

	}

	private class LogFileFilter implements FilenameFilter {
		public LogFileFilter() { }
		public boolean accept(File dir, String name) {
			if(name.indexOf(getBakupLogFileName()) != -1)
				return true;
			return false;
		}
	}

	private class ReplaceFileWorker extends TimerTask {

		@Override
		public void run() {
			// The finally block clears waitThread and wakes the writer even when rollOver fails,
			// so the writer thread is not left waiting.
			waitExecutor();
			try {
				if(waitThread) {
					rollOver();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				notifyExecutor();
			}
		}
	}

	public String getPath(){
		return log_path;
	}

	public void setPath(String path){
		this.log_path = path;
	}

	private void deleteOldFile() {
		//디렉토리의 파일리스트를 가져오기
		File[] list = new File(getPath()).listFiles();
		// 지금 날짜에서  설정해준 수치를 뺀 날자
		for (int i = 0; i < list.length; i++) {
			//파일이 가지고 있는 날짜 가져오기
			long fileDate = list[i].lastModified();

			// The cutoff is now minus the configured number of days to keep; every file in the log
			// directory modified before it is deleted, not only this logger's files.
			long cutDate = DateUtil.addDate(-PropManager.getInstance().getSystemProp().getLogRemainDate()).getTimeInMillis() ;
			//비교한다
			if (cutDate > fileDate) {
				//설정해준 날짜 보다 파일의 날짜가 오래된 것이면 삭제
				list[i].delete();
			}
		}
	}
}
