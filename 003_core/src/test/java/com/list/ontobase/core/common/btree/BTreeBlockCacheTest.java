package com.list.ontobase.core.common.btree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.Divisible;
import com.list.ontobase.core.repository.RepositoryTree;
import com.list.ontobase.core.repository.bulk.TempIDTree;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.IntFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trees made as the store makes them, three levels deep over a block cache of eight nodes, so
 * that nodes are evicted and written back all the time: keys stay findable through inserts,
 * deletes and a reopen. (The tree keeps the nodes of one operation only through the cache, so the
 * cache must hold about two per level: five nodes already lose a split at three levels.)
 */
public class BTreeBlockCacheTest {

	private static final int KEYS = 20000, CACHED_NODES = 8;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private interface Opener {
		BTree open(boolean create) throws CoreException;
	}

	/** The repository's id map (RepositoryManager): variable-length keys. */
	@Test
	public void repositoryTreeKeepsKeysBeyondTheCache() throws Exception {
		String name = tmp.getRoot() + "/idm";
		check(create -> new RepositoryTree(create, name, Divisible.DEFAULT_SIZE, CACHED_NODES * 4096,
				new BTreeNodeVariableKeyFactory(4096, 4)), i -> ("http://example.org/resource/" + i).getBytes());
	}

	/** The bulk loader's id tree (RepositoryBulkService): fixed 4-byte keys. */
	@Test
	public void tempIDTreeKeepsKeysBeyondTheCache() throws Exception {
		String name = tmp.getRoot() + "/idm.t";
		check(create -> new TempIDTree(create, name, Divisible.DEFAULT_SIZE, CACHED_NODES * 1024,
				new BTreeNodeFixedFactory(1024, 4, 4)), ByteArrayUtil::intToByte);
	}

	private static void check(Opener opener, IntFunction<byte[]> key) throws Exception {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < KEYS; i++)
			order.add(i);
		Collections.shuffle(order, new Random(1));
		BTree tree = opener.open(true);
		for (int i : order) {
			byte[] k = key.apply(i);
			tree.insert(k, 0, k.length, ByteArrayUtil.intToByte(i), 0, 4);
		}
		assertTrue(tree.getCount() > 20 * CACHED_NODES);
		assertFound(tree, key, false);
		for (int i : order) {
			byte[] k = key.apply(i);
			if (i % 2 == 0)
				tree.delete(k, 0, k.length);
		}
		assertFound(tree, key, true);
		tree.flush();
		tree.close();
		tree = opener.open(false);
		assertFound(tree, key, true);
		tree.close();
	}

	private static void assertFound(BTree tree, IntFunction<byte[]> key, boolean evenDeleted) throws CoreException {
		for (int i = 0; i < KEYS; i++) {
			byte[] k = key.apply(i), v = tree.find(k, 0, k.length);
			if (evenDeleted && i % 2 == 0)
				assertNull("key " + i, v);
			else
				assertArrayEquals("key " + i, ByteArrayUtil.intToByte(i), v);
		}
	}
}
