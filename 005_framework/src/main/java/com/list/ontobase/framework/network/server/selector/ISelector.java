package com.list.ontobase.framework.network.server.selector;

import com.list.ontobase.msg.common.OntoException;

import java.nio.channels.SelectionKey;

/**
 * Callback a SelectorWorker runs for each selected key; one instance serves all keys of its
 * workers.
 */
public interface ISelector {

	/** 셀렉터에 채널을 등록할 때 사용할 interest ops 를 반환한다. */
	public int validOpsI();

	/**
	 * 계속 작업라인을 계속 수행해야하면 false 를,
	 * 작업이 완료되어 selectionKey 를 취소해야 하는 경우 true 를 반환한다.
	 * @return boolean
	 * */
	 public boolean processSelectionKeyI(SelectionKey selectionKey) throws OntoException ;
}
