package com.list.ontobase.framework.common;

import com.list.ontobase.msg.common.OntoException;

/**
 * Lifecycle contract for a component; both methods report failure as OntoException.
 */
public interface OntoComponentService {

	/**
	 * 컴포넌트 서비스 시작
	 */
	void startComponentService() throws OntoException;

	/**
	 * 컴포넌트 서비스 중지
	 */
	void stopComponentService() throws OntoException;

}
