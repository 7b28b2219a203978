/*
 * Appends each element of add that is not yet in base, in order; an element repeated in add goes
 * in once.
 */
package com.list.ontobase.core.util;

import java.util.List;

public class ListUtil
{

	public static <E> void addAllNotContains(List<E> base, List<E> add)
	{
		for (int i = 0; i < add.size(); i++)
		{
			E e = add.get(i);
			if (!base.contains(e))
				base.add(e);
		}
	}
}
