package com.list.ontobase.framework.service.dispatcher;

import com.list.ontobase.common.util.ValueBlockingMap;
import com.list.ontobase.msg.message.AbsDataFrame;

/**<p/>
 * Holds the future results
 *<p/>
 */
public class FutureMapResult {

	/**
	 * Created when the class loads, so every caller shares one result map.
	 */
	private static FutureMapResult instance = new FutureMapResult();
	/**
	 * ValueBlockingMap instance
	 */
	private ValueBlockingMap<Long, AbsDataFrame> result = null;

	/**
	 * constructor
	 */
	private FutureMapResult(){
		result = new ValueBlockingMap<Long, AbsDataFrame>();
	}
	
	/**
	 * get instance
	 * @return FutureMapResult instance
	 */
	public static FutureMapResult getInstance(){
		return instance;
	}

	/**
	 * get method
	 * @return ValueBlockingMap instance
	 */
	public ValueBlockingMap<Long, AbsDataFrame> getBlockingMap() {
		// Returns the live map rather than a copy, so results are keyed by Long and read through
		// the shared map.
		return this.result;
	}

}
