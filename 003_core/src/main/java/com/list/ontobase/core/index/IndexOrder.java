/*
 * One sort request for a triple scan: which position to order by (S, P or O) and whether ascending
 * or descending, with ascending used when only the sort is given.
 */
package com.list.ontobase.core.index;

public class IndexOrder {
	public static final int SORT_S = 1;
	public static final int SORT_P = 2;
	public static final int SORT_O = 3;
	
	public static final int DIRECTION_ASC = 1;
	public static final int DIRECTION_DESC = 2;

	private int sort;
	private int direction;

	public IndexOrder(int sort) {
		this(sort, DIRECTION_ASC);
	}

	public IndexOrder(int sort, int direction) {
		this.sort = sort;
		this.direction = direction;
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getDirection() {
		return this.direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
