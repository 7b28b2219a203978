package com.list.ontobase.framework.util.network;

import com.list.ontobase.framework.util.IDMaker;

/**
 * <p>
 * Title: NetworkReceiveIDMaker
 * </p>
 * <p>
 * 네트워크 수신 ID 생성기
 * </p>
 */
public class NetworkReceiveIDMaker extends IDMaker {
}
