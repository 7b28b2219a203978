/*
 * Buffers incoming messages in an unbounded blocking queue and runs them one at a time, in arrival
 * order, on this component's own thread. addQueue rejects null and enqueues, and
 * startComponentService starts the thread. runThread takes each message and calls its runnable's
 * execute. stopComponentService sets isStopping, but the loop checks the flag only after a pending
 * take returns.
 */
package com.list.ontobase.framework.service.work;

import com.list.ontobase.framework.common.OntoComponentService;
import com.list.ontobase.framework.common.OntoMessage;
import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.msg.common.OntoException;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 외부의 메시지가 들어오면 제일먼저 메시지가 넣어지는 큐로서의 컴포넌트 서비스이다.
 */
public class WorkMsgQueue extends OntoThread implements OntoComponentService
{
	private LinkedBlockingQueue<OntoMessage> workQueue;
	
	public WorkMsgQueue()
	{
		workQueue = new LinkedBlockingQueue<OntoMessage>();
	}
	
	public boolean addQueue(OntoMessage oMessage)
	{
		if(oMessage == null)
		{
			return false;
		}
		return workQueue.add(oMessage);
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
				
				// Execution runs inline on this thread, so one long-running message delays every
				// message queued behind it.
				msg.getRunnable().execute();
				
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void stopThread() throws OntoException
	{
		
	}
}
