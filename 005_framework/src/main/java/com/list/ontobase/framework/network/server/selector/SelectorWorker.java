package com.list.ontobase.framework.network.server.selector;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.msg.common.OntoException;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Thread to handle the calling of an {@link ISelector} when a socket
 * is ready for I/O.<br>
 * Whenever new sockets are registered, this thread's selector is woken up so that
 * the sockets will be included in the select().  Sockets being registered are stored
 * in a queue, which is processed by this thread after each select().<br>
 * <b>Important</b>: On Windows, the {@link Selector} cannot handle more than 64 sockets to be
 * selected, simultaneously.  There this worker accepts at most 63 channels and refuses
 * further registrations, so that the pool places them on another worker.
 * @see ISelector ISelector
 */
final class SelectorWorker extends OntoThread {

	/**
	 * 63 on Windows leaves one of the 64 selector slots free; elsewhere there is no practical
	 * limit.
	 */
	private static final int MAX_CHANNELS = getMaxChannels();

	private static final class Registration {
		private SelectableChannel channel;
		private Object attachment;
		private Throwable t;
		private SelectionKey selectionKey;

		protected Registration(SelectableChannel channel, Object attachment) {
			this.channel = channel;
			this.attachment = attachment;
		}

		/**
		 * Registration failures are stored rather than thrown, so the worker loop survives and the
		 * caller waiting in register sees the error.
		 */
		private boolean register(Selector selector, int ops) {
			try {
				selectionKey = channel.register(selector, ops, attachment);
				return true;
			} catch (ClosedChannelException cce) {
				t = cce;
			} catch (RuntimeException re) {
				t = re;
			} catch (Error e) {
				t = e;
			}
			return false;
		}

		/**
		 * Rethrows the stored failure on the calling thread with its original type.
		 */
		protected SelectionKey getSelectionKey() throws ClosedChannelException {
			if (t != null) {
				if (t instanceof ClosedChannelException) {
					throw (ClosedChannelException)t;
				} else if (t instanceof RuntimeException) {
					throw (RuntimeException)t;
				} else if (t instanceof Error) {
					throw (Error)t;
				}
			}
			return selectionKey;
		}
	}
	private final Selector selector;
	private final ISelector iSelector;
	private final LinkedList<Registration> pendingRegistrationsQueue = new LinkedList<Registration>();

	private boolean shouldNotify = false;


	/**
	 * 셀렉터가 자신의 쓰레드를 죽여야 하는지 유무,
	 * 활성화된 채널이 없으면 소켓이 중지할수 있도록
	 */
	private boolean permanent;

	private boolean stop = false;

	/**
	 * Create a new worker.
	 * @param iSelector The IOProcessor instance to call when a key selected.
	 * @param index The worker index used in the thread name.
	 * @param permanent Whether or not the thread should always run, even without active registrations.
	 * @throws IOException If there is an I/O error when opening the selector.
	 */
	public SelectorWorker(ISelector iSelector, int index, boolean permanent) throws IOException {
		super("Selector-" + iSelector.getClass().getName()+ "-" + index);
		this.selector = Selector.open();
		this.iSelector = iSelector;
		this.permanent = permanent;
	}

	/**
	 * Register a new channel to this selector thread.<br>
	 * If this worker is stopped or already has MAX_CHANNELS keys registered,
	 * return <code>null</code>.
	 * Otherwise, add this channel/attachment to the
	 * queue to be processed and <b>wake up</b> the underlying selector.<br>
	 * This method waits for the registration to be processed and returns the {@link SelectionKey}
	 * when it has been registered.
	 * @param selectableChannel A channel capable of being selected.
	 * @param iSelectSocketAcceptor The object to attach to this key.
	 * @return A SelectionKey representing this channel.
	 * @throws ClosedChannelException If the channel was closed when registering.
	 */
	public SelectionKey register(SelectableChannel selectableChannel, Object iSelectSocketAcceptor) throws ClosedChannelException {

		synchronized (pendingRegistrationsQueue) {

			if(stop) {
				return null;
			}
			// If we are on Windows, we can't handle 64 sockets.
			if ((selector.keys().size() + pendingRegistrationsQueue.size()) == MAX_CHANNELS) {
				return null;
			}
			Registration reg = new Registration(selectableChannel, iSelectSocketAcceptor);
			pendingRegistrationsQueue.addLast(reg);
			// Without a wakeup the worker could stay blocked in select and never service the
			// queue, leaving the caller waiting.
			selector.wakeup(); // 그리고 깨운다.
			try {
				shouldNotify = true;
				// Releases the lock and waits until registerPendingChannels calls notifyAll after
				// one loop round.
				pendingRegistrationsQueue.wait();
			} catch (InterruptedException wakeup) {
				// let it continue on its pending...
			}
			// Returns null when the queue was cleared before this registration ran.
			return reg.getSelectionKey();
		}
	}

	/**
	 * Register all pending <code>Selectable</code> channels.
	 */
	private void registerPendingChannels(int validOps) {
		// Capacity left in this selector; queued requests beyond it are discarded below.
		int maxRegistrable = MAX_CHANNELS - this.selector.keys().size();
		while (maxRegistrable > 0 && !pendingRegistrationsQueue.isEmpty()) {
			Registration reg = pendingRegistrationsQueue.removeFirst();
			// Failed registrations use no capacity.
			if(reg.register(selector, validOps)) {
				maxRegistrable--;
			}
		}
		if (shouldNotify) {
			// Wakes both register and getSelectorSize callers, which wait on the same queue
			// monitor.
			pendingRegistrationsQueue.notifyAll();
			shouldNotify = false;
		}

		// 등록하지 못한 나머지 요청은 버린다.
		pendingRegistrationsQueue.clear();
	}

	/**
	 * Main listener method for this thread.
	 */
	@Override
	public void runThread() {
		try {
			try {
				int validOps = iSelector.validOpsI();

				boolean selected = false;
				while(true) {
					// select runs outside the queue lock so register can enqueue and wake it.
					selected = serviceSelectedKeys();
					synchronized (pendingRegistrationsQueue) {
						// Stop is checked under the queue lock, the same one stopThread takes to
						// set it.
						if(stop) {
							// 등록된 모든 채널을 닫고 루프를 끝낸다.
							closeAllChannels();
							break;
						}
						// 대기중인 채널을 셀렉터에 등록한다.
						registerPendingChannels(validOps);

						if (!permanent && !selected) {
							this.selector.keys().isEmpty();
						}
					}
				}
			} finally {
				// Runs even after an error, so the selector is closed whichever way the loop ends.
				synchronized (pendingRegistrationsQueue) {
					stop = true;
					closeAllChannels();
					pendingRegistrationsQueue.notifyAll();
				}
				selector.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Search for selected keys, and service them.
	 *
	 * @return whether any key was selected by the select call
	 * @throws IOException
	 */
	private boolean serviceSelectedKeys() throws IOException {

		// Blocks until a key is ready or wakeup is called; returns 0 when woken with nothing
		// ready.
		int opt = selector.select();
		if (opt > 0) {
			Set<SelectionKey> selectedKeys = selector.selectedKeys();
			boolean selected = selectedKeys.size() > 0;
			if(selected) {
				Iterator<SelectionKey> keys = selectedKeys.iterator();
				boolean wakeUpSelector = false;

				while (keys.hasNext()) {
					SelectionKey selectionKey = keys.next();
					// Removed before servicing; a key left in the selected set would be reported
					// again on the next select.
					keys.remove();
					if (serviceKey(selectionKey)) {
						wakeUpSelector = true;
					}
				}
				if (wakeUpSelector) {
					// After a cancel, an extra select round deregisters the cancelled channels.
					selector.wakeup();
				}
			}
			return selected;
		}
		return false;
	}

	private boolean serviceKey(SelectionKey selectionKey) {
		boolean cancelKey = false;
		try {
			cancelKey = iSelector.processSelectionKeyI(selectionKey);
		} catch (OntoException e) {
			// 소켓에 문제가 생겼을때 다른 행위는 하지않는다.
			// 따라서 아래와 같이만 처리한다.
			SelectableChannel sc = selectionKey.channel();
			// Only socket channels are closed here; an accepting server channel keeps running.
			if (sc instanceof SocketChannel) {
				SocketChannel socketChannel = (SocketChannel)sc;
				try {
					socketChannel.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			FileLogFactory.getInstance().getSystemLogger().error("현재 selector 작업중에 물리적인 오류가 발생해 해당 key를 취소합니다.", e);
			// An accepting server channel keeps its key; any other key is cancelled so it never
			// returns to this loop.
			cancelKey = !(sc instanceof ServerSocketChannel);
		}

		if (cancelKey) {
			selectionKey.cancel();
		}
		return cancelKey;
	}

	/**
	 * 셀렉터에 등록된 모든 채널을 닫는다.
	 */
	private void closeAllChannels() {

		Iterator<SelectionKey> iter = this.selector.keys().iterator();

		while(iter.hasNext()) {
			SelectionKey key = iter.next();
			SelectableChannel channel= key.channel();
			try {
				// Locks on the channel so another thread doing the same check cannot close it
				// twice.
				synchronized(channel) {
					if(channel.isOpen()) {
						channel.close();
					}
				}
			} catch (IOException e) {
				FileLogFactory.getInstance().getSystemLogger().error(e);
			}
		}
	}
	/**
	 * Stop this processor.
	 */
	@Override
	public void stopThread() {

		synchronized (pendingRegistrationsQueue) {
			// Set under the queue lock so register sees it and refuses new channels.
			stop = true;
			selector.wakeup();
		}
	}

	protected boolean isStopped() {

		synchronized (pendingRegistrationsQueue) {
			return stop;
		}
	}

	public int getSelectorSize() {

		synchronized (pendingRegistrationsQueue) {
			if (stop) {
				return MAX_CHANNELS;
			}
			this.selector.wakeup();

			try {
				shouldNotify = true;
				// Blocks until the worker finishes a round, so the count includes the
				// registrations just handled.
				pendingRegistrationsQueue.wait();
			} catch (InterruptedException wakeup) {
				// let it continue on its pending...
			}

			return this.selector.keys().size() + pendingRegistrationsQueue.size();
		}
	}

	private static int getMaxChannels() {

		// Substring test on the OS name property; "Windows 10" matches.
		boolean isWindows = System.getProperty("os.name").indexOf("Windows") != -1;
		return isWindows ? 63: Integer.MAX_VALUE;
	}
}
