package com.list.ontobase.framework.service.scheduler;

import com.list.ontobase.database.entity.ScheduleJob;
import com.list.ontobase.database.handler.ScheduleJobDB;
import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.database.ConnectionFactory;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.scheduler.msg.ScheduleMakeMessage;
import com.list.ontobase.framework.util.MockConsoleLog;
import com.list.ontobase.msg.common.OntoException;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Scheduler 을 가진 관리자로써 스케줄의 등록과 배출을 담당한다.<br>
 * Schedule 큐 에 등록된 작업은 실행시간이 되면 Dispatcher 로 이관시킨다.<br>
 */
public class ScheduleService implements OntoComponentService {
	private static ScheduleService instance;
	private boolean run = false;// 컴포넌트 실행 여부
	/**
	 * The queue is ordered by the natural order of ScheduleMakeMessage, so peek returns the entry
	 * that ordering puts first.
	 */
	private PriorityBlockingQueue<ScheduleMakeMessage> scheduleQueue = new PriorityBlockingQueue<ScheduleMakeMessage>();
	private Scheduler scheduler = null;

	private ScheduleService() {
		scheduler = new Scheduler();
	}

	/**
	 * Lazy creation without synchronization; stopThread sets it back to null, so the next call
	 * builds a new service and thread.
	 */
	public static ScheduleService getInstance() {
		if (instance == null) {
			instance = new ScheduleService();
		}
		return instance;
	}

	/**
	 * 사용자에게 message 를 받아서 schedule 큐에 넣는다.<br>
	 * - @param sm
	 */
	public void schedule(ScheduleMakeMessage sm) {
		// The first schedule() call starts the service, which also queues a fetch of jobs from the
		// DB.
		if (!run) {// run 이 false 면 기동시킨다.
			try {
				startComponentService();
			} catch (OntoException e) {
				e.printStackTrace();
			}
		}
		scheduleQueue.add(sm);// 스케줄을 기재한다.
		// Wakes the scheduler so that it checks again whether the new entry is now the earliest.
		synchronized (scheduler) {
			scheduler.notifyAll();
		}
		
		String msg = MockConsoleLog.println(2, "scheduler", "실행될 시간 : "+ new Date(sm.getScheduleTime()));
		FileLogFactory.getInstance().getSystemLogger().info(msg);
	}

	/**
	 * 스케줄 큐에 등록된 모든 작업을 삭제시킨다.<br>
	 */
	public synchronized void clear() {
		// The lock is the scheduler's monitor, so the waiting thread wakes up and finds the queue
		// cleared.
		synchronized (scheduler) {
			scheduleQueue.clear();// 스케줄을 지운다.
			scheduler.notifyAll();
		}
	}


	@Deprecated
	private boolean checkExecuteTime(long executeTime) {
		long diff = System.currentTimeMillis() - executeTime;
		if (diff > 0) {// 인 경우 현재 시간보다 이전 시간으로 스케줄직된 것이다. 작업을 수행할 수
						// 없는 스케줄이다.
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void startComponentService() throws OntoException {
		run = true;
		// Thread.start throws if called twice, so a second startComponentService on one instance
		// fails.
		scheduler.start();// 스케줄러 큐 관리 스레드를 기동시킨다.
		// DB 로 부터 스케줄 Job 정보를 가져오게 한다.
		DispatcherService.getInstance().registerQueue(
				new ScheduleJobFetchMessage());
	}

	@Override
	public void stopComponentService() throws OntoException {
		scheduler.stopThread();
	}

	/**
	 * 스케줄 큐를 확인하여 실행 시간이 된 작업을 디스패치큐로 옮긴다.<br>
	 */
	class Scheduler extends OntoThread {

		public Scheduler() {
			super("Scheduler");
		}

		@Override
		public void runThread() throws OntoException {
			ScheduleMakeMessage sMsg = null;
			// A stopped thread exits the loop at this check; the wait calls below are the points
			// where it can be woken.
			while (!isStopping && run) {// 무한 반복작업 시작.
				sMsg = scheduleQueue.peek();// 스케줄 큐 에서 먼저 등록된 요청작업을 가져온다.
				if (sMsg == null) {
					synchronized (this) {
						try {
							if (scheduleQueue.isEmpty()) {
								wait();
							}
						} catch (InterruptedException e) {
							throw new OntoException(e);
						}
					}
					continue;
				}
				long current = System.currentTimeMillis();// 현재 시간 갱신.
				if (sMsg.getScheduleTime() > current) {
					try {
						synchronized (this) {
							// The thread waits until the first entry is due, but it is woken early
							// on any notify and then reads the head again.
							wait(sMsg.getScheduleTime() - current);
						}
						continue;
					} catch (InterruptedException e) {
						throw new OntoException(e);
					}
				}
				// 현재시간이 예약된 작업 시간보다 클때 작업이 이루어진다.
				try {
					// take() is called only after the head was seen due; the head may have changed
					// since then.
					sMsg = scheduleQueue.take();
					
					String msg = MockConsoleLog.println(3, "scheduler", "예약 작업 실행 시간."+ new Date(System.currentTimeMillis()));
					FileLogFactory.getInstance().getSystemLogger().info(msg);
					DispatcherService.getInstance().registerQueue(
							sMsg.getExecutionMessage());// 디스패치 큐 에 실행 작업을
														// 이관한다.
				} catch (InterruptedException e) {
					throw new OntoException(e);
				}
			}// end of while
		}

		@Override
		public void stopThread() throws OntoException {
			run = false;
			stopRequest();
			//해당 인스턴스 삭제 시킨다.
			instance = null;
		}
	}// end of inner Thread "Scheduler"

	/**
	 * 지정한 시간 마다 반복 작업하여야 하는 작업들을 데이터 베이스로 부터
	 * 스케줄 가져와서 스케줄링 해주는 기능을 가진다.<br>
	 */
	private class ScheduleJobFetchMessage extends OntoMessage {
		@Override
		public MessageExecution getRunnable() {
			return new MessageExecution() {
				public void runnable() {
					ScheduleJobDB scheduleDB = null;
					Connection connection = null;
					ScheduleJob[] list = null;
					try {
						//DB 로 부터 리스트 읽기.
						scheduleDB = new ScheduleJobDB();
						connection = ConnectionFactory.getConnection();
						list = scheduleDB.fetchAll(connection);
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						ConnectionFactory.release(connection);
					}
					//스케줄 리스트를 점검한다.
					ScheduleJobRepository.getInstance().inspectJob(list);
				}
			};
		}

		@Override
		public AbsDataFrame getInstance() {
			return new ScheduleJobFetchMessage();
		}

	}
	
	/**
	 * 컴포넌트 서비스가 시작중인지 확인한다.<br>
	 * 현재 실행 중이면 true, 중단되었으면 false.<br>
	 * - @return
	 */
	public boolean isRun() {
		return run;
	}

}
