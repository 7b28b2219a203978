package com.list.ontobase.framework.service.work;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.service.dispatcher.DispatcherService;
import com.list.ontobase.msg.common.OntoException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 작업 메시지를 큐에 보관하고 DispatcherService에 등록하는 컴포넌트 서비스이다.
 */
public class WorkService extends OntoThread implements OntoComponentService
{

	private LinkedBlockingQueue<OntoMessage> workQueue;
	/**
	 * The counter is static, so every WorkService instance shares it, and each constructor resets
	 * it to zero.
	 */
	private static AtomicInteger workQueueSize = null;

	public WorkService()
	{
		workQueue = new LinkedBlockingQueue<OntoMessage>();
		workQueueSize = new AtomicInteger(workQueue.size());
	}

	/**
	 * 현재 목록에 대기하고 있는 workList의 크기
	 * @return
	 */
	public int getQueueSize()
	{
		return workQueueSize.get();
	}

	/**
	 * 대기 목록 크기의 동기화 이벤트를 처리하기 위한 map + blocking객체.
	 * 100번키 결과가 출력되는 시점이 대기 목록이 소진된 시점이다.
	 */
	private ValueBlockingMap<Integer, Boolean> resultFuture = WorkCountFuture.getInstance().getBlockingMap();
	/**
	 * 요청한 목록에 대해서 그 대기 목록이 소진될 때까지 대기한 후 결과를 반환하는 메서드
	 * @return 0: success / -1: fail
	 */
	public int getExecuteSizeBlocking()
	{
		try
		{
			// An empty counter returns at once without waiting for key 100.
			if(workQueueSize.get() == 0)
			{
				return 0;
			}
			else
			{
				while(true)
				{
					// Waits for key 100, which decrementQueueSize puts only when the count reaches
					// zero.
					if(resultFuture.take(100/*지정된키*/))
					{
						break;
					}
				}
				// The success key is removed so the next waiter blocks until the queue drains
				// again.
				resultFuture.remove(100);//init
				return 0;
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * 작업 Queue에서 작업을 뺀 경우 이 메소드에 의해서 크기를 감소 시킨다.
	 * @return 감소 작업이 처리된 후의 크기변수
	 */
	public synchronized int decrementQueueSize()
	{
		// Every decrement publishes a value: true under 100 on reaching zero, otherwise false
		// under 5.
		int value = workQueueSize.decrementAndGet();
		if(value == 0)
		{
			//success
			resultFuture.put(100, true);
		} else
		{
			//defalut:fail
			resultFuture.put(5, false);
		}
		return value;
	}

	/**
	 * 이 메소드에 의해서 작업 크기를 증가 시킨다.
	 * @return 증가 작업이 처리된 후의 크기변수
	 */
	public synchronized int incrementQueueSize()
	{
		return workQueueSize.incrementAndGet();
	}

	/**
	 * 목록이 큐에 추가될때 수행 변수도 메소드 내부에서 증가 시킨다. 
	 * @param oMessage
	 * @return 증가된 크기, 메시지가 null이면 -1
	 */
	public int addQueue(OntoMessage oMessage)
	{
		if(oMessage == null)
		{
			return -1;
		}
		workQueue.add(oMessage);

		// The counter goes up here. Dispatching does not lower it; decrementQueueSize must be
		// called once per finished job.
		return workQueueSize.incrementAndGet();
	}

	@Override
	public void startComponentService() throws OntoException
	{
		start();
	}

	@Override
	public void stopComponentService() throws OntoException
	{
		// This sets the flag to true, which ends the while(!isStopping) loop.
		isStopping = true;
		stopThread();
	}

	@Override
	public void runThread() throws OntoException
	{
		while(!isStopping)
		{
			OntoMessage msg = null;
			try
			{
				msg = workQueue.take();

				// This thread only hands messages on to the dispatcher; it does not execute them.
				DispatcherService.getInstance().registerQueue(msg);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopThread() throws OntoException
	{

	}

	/**
	 * 수행 목록의 카운트와 관련된 동기화 처리를 위한 작업 (Blocking) 클래스 이다.
	 * 요청한 작업에 대한 카운트상승/하강에 대한 결과 처리용 객체
	 */
	private static class WorkCountFuture
	{

		private static WorkCountFuture instance = new WorkCountFuture();
		private static final int SUCUESS_KEY = 100;
		private static final int FAIL_KEY = 5;

		private ValueBlockingMap<Integer, Boolean> result = null;

		private WorkCountFuture()
		{
			// The map is built with argument 1.
			result = new ValueBlockingMap<Integer, Boolean>(1);
		}

		public static WorkCountFuture getInstance()
		{
			return instance;
		}

		public ValueBlockingMap<Integer, Boolean> getBlockingMap()
		{
			return result;
		}

	}
}
