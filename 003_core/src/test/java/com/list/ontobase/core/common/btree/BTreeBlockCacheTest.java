package com.list.ontobase.core.common.btree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.build.DatatypeManager;
import com.list.ontobase.core.build.DatatypeManagerFile;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.Divisible;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.PrefixMappingManager;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.repository.RepositoryTree;
import com.list.ontobase.core.repository.bulk.TempIDTree;
import com.list.ontobase.core.repository.redo.RedoLog;
import com.list.ontobase.core.repository.redo.RedoLogService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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

	/**
	 * check requires getCount() above 20 * CACHED_NODES = 160.
	 */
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
		// The cache size is in bytes: 8 * 4096 = 32768, eight 4096-byte nodes. Keys vary in length
		// ('.../resource/7' against '.../resource/19999'), and values are 4 bytes.
		check(create -> new RepositoryTree(create, name, Divisible.DEFAULT_SIZE, CACHED_NODES * 4096,
				new BTreeNodeVariableKeyFactory(4096, 4)), i -> ("http://example.org/resource/" + i).getBytes());
	}

	/** The bulk loader's id tree (RepositoryBulkService): fixed 4-byte keys. */
	@Test
	public void tempIDTreeKeepsKeysBeyondTheCache() throws Exception {
		String name = tmp.getRoot() + "/idm.t";
		// 8 * 1024 = 8192 bytes, eight 1024-byte nodes. Keys are the 4-byte ints themselves.
		check(create -> new TempIDTree(create, name, Divisible.DEFAULT_SIZE, CACHED_NODES * 1024,
				new BTreeNodeFixedFactory(1024, 4, 4)), ByteArrayUtil::intToByte);
	}

	/** Sorted appends go on after a flush and after a reopen, as a bulk load does. */
	@Test
	public void appendKeepsKeysAcrossFlushAndReopen() throws Exception {
		String name = tmp.getRoot() + "/idm";
		Opener opener = create -> new RepositoryTree(create, name, Divisible.DEFAULT_SIZE, CACHED_NODES * 4096,
				new BTreeNodeVariableKeyFactory(4096, 4));
		// %08d zero-pads, so byte order follows numeric order and the keys come sorted, as append
		// needs. Without padding, 'resource/10' would sort before 'resource/9'.
		IntFunction<byte[]> key = i -> String.format("http://example.org/resource/%08d", i).getBytes();
		BTree tree = opener.open(true);
		for (int i = 0; i < KEYS; i++) {
			// Halfway through, the tree is closed and reopened without create, so appends go on
			// over nodes read back from disk.
			if (i == KEYS / 2) {
				tree.flush();
				tree.close();
				tree = opener.open(false);
			}
			byte[] k = key.apply(i);
			tree.append(k, 0, k.length, ByteArrayUtil.intToByte(i), 0, 4);
			// A flush every 10 keys mixes flushed nodes with nodes that are only in the cache.
			if (i % 10 == 9)
				tree.flush();
		}
		tree.flush();
		tree.close();
		// The final reopen proves that both halves reached disk.
		tree = opener.open(false);
		assertFound(tree, key, false);
		tree.close();
	}

	/** A full leaf whose last key is long, split by a key above all of its keys. */
	@Test
	public void splitAfterLongLastKeyKeepsKeys() throws Exception {
		BTree tree = new RepositoryTree(true, tmp.getRoot() + "/long", Divisible.DEFAULT_SIZE, CACHED_NODES * 4096,
				new BTreeNodeVariableKeyFactory(4096, 4));
		// The first three keys fill 1000 + 1000 + 1355 = 3355 bytes of a 4096-byte node. The
		// 800-byte key brings this to 4155, forcing a split right after the long last key.
		int[] lengths = { 1000, 1000, 1355, 800 };
		for (int i = 0; i < lengths.length; i++) {
			byte[] k = new byte[lengths[i]];
			// Each key repeats one letter, 'a' to 'd', so the keys sort in insert order and the
			// last one is above all the others.
			java.util.Arrays.fill(k, (byte) ('a' + i));
			tree.insert(k, 0, k.length, ByteArrayUtil.intToByte(i), 0, 4);
		}
		for (int i = 0; i < lengths.length; i++) {
			byte[] k = new byte[lengths[i]];
			java.util.Arrays.fill(k, (byte) ('a' + i));
			assertArrayEquals("key " + i, ByteArrayUtil.intToByte(i), tree.find(k, 0, k.length));
		}
		tree.close();
	}

	/** The redo log of today stays when older ones are rolled away. */
	@Test
	public void rollAndKeepKeepsTodaysRedoLog() throws Exception {
		String dir = tmp.getRoot().getPath();
		RedoLogService redo = new RedoLogService(true, dir, "store", Divisible.DEFAULT_SIZE, 100);
		redo.add(new RedoLog());
		redo.flush();
		// The current time, so the file dated today must survive the roll.
		redo.rollAndKeep(System.currentTimeMillis());
		// The expected name is store.<yyyy-MM-dd>.redo under the redo folder.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(new File(dir + "/redo/store." + today + ".redo").exists());
		// The log added first has id 0 and can still be read after the roll.
		assertEquals(0, redo.getRedoLog(0).id);
		redo.close();
	}

	/** A typed literal holding an @ reads back as it was stored. */
	@Test
	public void typedLiteralWithAtSignReadsBack() throws Exception {
		String dir = tmp.getRoot().getPath();
		PrefixMappingManager prefix = new PrefixMappingManager(true, dir + "/prefix", Divisible.DEFAULT_SIZE);
		DatatypeManager dm = new DatatypeManager(new DatatypeManagerFile(true, dir + "/dt", Divisible.DEFAULT_SIZE));
		RepositoryService rs = new RepositoryService(true, dir + "/store", Divisible.DEFAULT_SIZE, 64,
				32L * 1024 * 1024, 4096, prefix, dm, false);
		// An anyURI whose lexical form holds '@' must not come back split into text and a language
		// tag.
		Node o = Node.createLiteral("mailto:someone@example.org", null, XSDDatatype.XSDanyURI);
		NodeID id = rs.addTriple(false, Triple.create(Node.createURI("http://example.org/a"),
				Node.createURI("http://example.org/mbox"), o));
		// Nodes compare by lexical form, datatype and language, so any change on the way back
		// fails here.
		assertEquals(o, rs.getTriple(id.tid).getObject());
		rs.close();
	}

	private static void check(Opener opener, IntFunction<byte[]> key) throws Exception {
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < KEYS; i++)
			order.add(i);
		// Seed 1 gives a random but repeatable insert order.
		Collections.shuffle(order, new Random(1));
		BTree tree = opener.open(true);
		for (int i : order) {
			byte[] k = key.apply(i);
			tree.insert(k, 0, k.length, ByteArrayUtil.intToByte(i), 0, 4);
		}
		// Makes sure the tree has outgrown the cache before any lookup.
		assertTrue(tree.getCount() > 20 * CACHED_NODES);
		assertFound(tree, key, false);
		// Deletes every even key, half of them, in the same shuffled order.
		for (int i : order) {
			byte[] k = key.apply(i);
			if (i % 2 == 0)
				tree.delete(k, 0, k.length);
		}
		assertFound(tree, key, true);
		// Flush, close and reopen without create: the deletes must hold on disk too.
		tree.flush();
		tree.close();
		tree = opener.open(false);
		assertFound(tree, key, true);
		tree.close();
	}

	private static void assertFound(BTree tree, IntFunction<byte[]> key, boolean evenDeleted) throws CoreException {
		for (int i = 0; i < KEYS; i++) {
			byte[] k = key.apply(i), v = tree.find(k, 0, k.length);
			// After the deletes, even keys must be gone and odd keys must keep the value i.
			if (evenDeleted && i % 2 == 0)
				assertNull("key " + i, v);
			else
				assertArrayEquals("key " + i, ByteArrayUtil.intToByte(i), v);
		}
	}
}
