/*
 * Stores one B-tree node in a fixed-size byte array: a 13-byte header, then an array of fixed-size
 * entries (a 2-byte key offset plus a fixed-length value) growing upward, and variable-length key
 * bytes packed downward from the end of the array. Lookups binary-search the entry array with the
 * comparator, and edits shift key bytes and entries in place while rewriting the stored offsets.
 * split and merge move runs of entries between sibling nodes through rightMove and leftMove and
 * relink the leaf chain. Field changes live in memory until getData rewrites the header, so
 * readers of the raw bytes must go through getData.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

/**
 * BTreeNode with variable length keys.
 *
 */
public class BTreeNodeVariableKey implements BTreeNode {

	/**
	 * Header layout: leaf flag at byte 0, count (short) at 1, link (int) at 3, plink (int) at 7
	 * and valueLength (short) at 11.
	 */
	public static final int      headerLength  = 13;

	/**
	 * Key i occupies [keyOffset(i), keyOffset(i-1)), with data.length standing in for
	 * keyOffset(-1); free space lies between the end of the entry array and the lowest key.
	 */
	private byte[]            data              ;

	private boolean           leaf              ;

	private int               id                ;

	private int               nodeLength        ;

	private int               count             ;

	/**
	 * In a leaf this is the id of the next leaf (split sets it to the new right node); in an
	 * internal node it is the child for keys below entry 0, and next returns it in that case.
	 */
	private int               link              ;
	
	/**
	 * Id of the previous leaf; -1 on a new node.
	 */
	private int               plink             ;

	/**
	 * Set by every edit; getData rewrites the header only while this is true.
	 */
	private boolean           change            ;

	private int               valueLength       ;

	private final int         keyPosLength      = 2;

	/**
	 * Bytes per entry: the 2-byte key offset followed by the value.
	 */
	private int               entryLength       ;

	/**
	 * A single key plus value may take at most a third of the payload; with nodeLength 4096 that
	 * is (4096-13)/3 = 1361 bytes.
	 */
	private int               entryLimit        ;

	private BTreeComparator   comparator        ;

	/**
	 * constructor.
	 *
	 * @param id
	 *            node id
	 * @param nodeLength
	 *            node byte length.
	 * @param valueLength
	 *            value byte length.
	 * @param data
	 *            node data.
	 * @throws CoreException
	 */
	public BTreeNodeVariableKey( int id, int nodeLength, int valueLength, byte[] data )
			throws CoreException {
		this(id, nodeLength, valueLength, data, null);
	}

	/**
	 * constructor.
	 *
	 * @param id
	 *            node id
	 * @param nodeLength
	 *            node byte length.
	 * @param valueLength
	 *            value byte length.
	 * @param data
	 *            node data.
	 * @param comparator
	 *            key comparator, or null for the default one.
	 * @throws CoreException
	 */
	public BTreeNodeVariableKey( int id, int nodeLength, int valueLength,
			byte[] data, BTreeComparator comparator ) throws CoreException {
		// Key offsets are stored in two bytes and read as unsigned, so the node length is bounded
		// above; the lower bound leaves room for entries.
		if (nodeLength < 1024)
			throw new CoreException("The size of the tree node is too small.");
		if (nodeLength > 65536)
			throw new CoreException("The size of the tree node is too large.");
			
		this.id = id;
		this.nodeLength = nodeLength;
		this.valueLength = valueLength;
		if (comparator == null)
			this.comparator = new BTreeComparatorVariableKey();
		else
			this.comparator = comparator;
		// readHeader overwrites leaf, count, link, plink and valueLength from the bytes, so
		// entryLength below uses the stored value length, not the parameter.
		setData(data);
		entryLength = keyPosLength+valueLength;
		entryLimit = (nodeLength-headerLength)/3;
	}

	/**
	 * constructor.
	 *
	 * @param id
	 *            node id
	 * @param nodeLength
	 *            node byte length.
	 * @param valueLength
	 *            value byte length.
	 * @param leaf
	 *            define leaf node or not.
	 * @throws CoreException
	 */
	public BTreeNodeVariableKey( int id, int nodeLength, int valueLength,
			boolean leaf ) throws CoreException {
		this(id, nodeLength, valueLength, leaf, null);
	}

	/**
	 * constructor.
	 *
	 * @param id
	 *            node id
	 * @param nodeLength
	 *            node byte length.
	 * @param valueLength
	 *            value byte length.
	 * @param leaf
	 *            define leaf node or not.
	 * @param comparator
	 *            key comparator, or null for the default one.
	 * @throws CoreException
	 */
	public BTreeNodeVariableKey( int id, int nodeLength, int valueLength,
			boolean leaf, BTreeComparator comparator ) throws CoreException {
		if (nodeLength < 1024)
			throw new CoreException("The size of the tree node is too small.");
		if (nodeLength > 65536)
			throw new CoreException("The size of the tree node is too large.");

		this.id = id;
		this.nodeLength = nodeLength;
		this.valueLength = valueLength;
		this.leaf = leaf;
		if (comparator == null)
			this.comparator = new BTreeComparatorVariableKey();
		else
			this.comparator = comparator;

		// A fresh node has no keys, so the key area starts at nodeLength and getFreeSpace returns
		// the whole payload.
		data = new byte[nodeLength];
		link = -1;
		plink = -1;
		count = 0;
		entryLength = keyPosLength+valueLength;
		entryLimit = (nodeLength-headerLength)/3;
		change = true;
	}

	private void readHeader() throws CoreException {
		leaf = ByteArrayUtil.readBoolean(data, 0);
		count = ByteArrayUtil.readShort(data, 1);
		link = ByteArrayUtil.readInt(data, 3);
		plink = ByteArrayUtil.readInt(data, 7);
		valueLength = ByteArrayUtil.readShort(data, 11);
	}

	private void writeHeader() {
		ByteArrayUtil.writeBoolean(data, 0, leaf);
		ByteArrayUtil.writeShort(data, 1, count);
		ByteArrayUtil.writeInt(data, 3, link);
		ByteArrayUtil.writeInt(data, 7, plink);
		ByteArrayUtil.writeShort(data, 11, valueLength);
	}

	private void writeKeyPosition(int index, int position) {
		ByteArrayUtil.writeShort(data, 
				headerLength+entryLength*index, position);
	}

	private int getKeyOffset( int index ) {
		// The mask reads the 2-byte offset as unsigned, so offsets up to 65535 survive.
		return ByteArrayUtil.readShort(data, getEntryOff(index)) & 0xffff;
	}

	private int getKeyLength( int index ) {
		// Keys are packed with no gaps, so a key's length is the previous key's offset minus its
		// own: with nodeLength 4096, a 5-byte key 0 at 4091 and key 1 at 4088 give length(1) = 3.
		int prevOff = 
				index == 0 ? data.length : getKeyOffset(index-1);
		return prevOff - getKeyOffset(index);
	}
	
	private int getEntryOff( int index ) {
		return headerLength + index*entryLength;
	}

	/**
	 * Returns the matching index, or ~p where p is the insertion point; callers recover p as -r-1
	 * and the last smaller entry as -r-2.
	 */
	private int search( byte[] key, int off, int len ) throws CoreException {
		int low = 0;
		int mid = 0;
		int high = count - 1;
		int diff = 0;

		while (low <= high) {
			mid = (low + high) >>> 1;
			
			diff = comparator.compareKey(
					key, off, len, 
					data, getKeyOffset(mid), getKeyLength(mid));

			if (diff < 0) {
				high = mid - 1;
			} else if (diff > 0) {
				low = mid + 1;
			} else {
				return mid;
			}
		}

		// After the loop mid is the last probed entry; if the key sorts after it the insertion
		// point is mid+1, otherwise mid (for entries [a, c] and key b the last probe is c with
		// diff < 0, giving ~1).
		if (diff > 0) {
			return ~(mid+1);
		} else {
			return ~(mid);
		}
	}

	/**
	 * The gap between the end of entry count-1 and the lowest stored key byte.
	 */
	private int getFreeSpace() {
		if (count == 0)
			return nodeLength-headerLength;
		return getKeyOffset(count-1)-
				(headerLength+count*entryLength);
	}

	/**
	 * Moves entries 0..index-1 of this node to the end of node: their key bytes go just below
	 * node's lowest key, this node's remaining keys slide up to end at nodeLength, and both offset
	 * tables are rebased. merge calls it with index equal to count to empty the right sibling into
	 * its left neighbour.
	 */
	public void leftMove( int index, BTreeNodeVariableKey node ) 
			throws CoreException {
		// key data.
		int start = count == 0 ? 
				nodeLength : getKeyOffset(index-1);
		int end = nodeLength;
		int limit = count == 0 ? 
				nodeLength : getKeyOffset(count-1);
		int len = end - start;
		byte[] nData = node.getData().array;
		int nStart = node.count == 0 ? 
				node.nodeLength : node.getKeyOffset(node.count-1);

		System.arraycopy(data, start, nData, nStart-len, len);
		// The remaining keys [limit, start) slide up by len so they again end at nodeLength.
		System.arraycopy(data, limit, data, limit+len, start-limit);

		// key offset array.
		int startInfo = getEntryOff(0);
		int endInfo = getEntryOff(index);
		int lenInfo = endInfo - startInfo;
		int nStartInfo = node.getEntryOff(node.count);

		System.arraycopy(data, startInfo, nData, nStartInfo, lenInfo);
		System.arraycopy(data, endInfo, data, startInfo, getEntryOff(count)-endInfo);

		// adjust key positions.
		for (int i=0; i<count-index; i++) {
			int offset = getKeyOffset(i);
			writeKeyPosition(i, offset+len);
		}
		for (int i=node.count; i<node.count+index; i++) {
			int offset = node.getKeyOffset(i);
			// A moved key at offset o lay in [start, nodeLength) and was copied to
			// nStart-len+(o-start); since start+len equals nodeLength this is o-nodeLength+nStart.
			node.writeKeyPosition(i, offset-nodeLength+nStart);
		}

		node.count = node.count + index;
		count = count - index;
	}

	/**
	 * Moves entries index..count-1 of this node to the front of node: node's existing keys slide
	 * down by len, the moved keys fill the top len bytes, and node's entries shift right to make
	 * room at the start of its entry array.
	 */
	public void rightMove( int index, BTreeNodeVariableKey node )
			throws CoreException {
		// key data.
		int start = count == 0 ? 
				nodeLength : getKeyOffset(count-1);
		int end = count == 0 ? 
				nodeLength : getKeyOffset(index)+getKeyLength(index);
		int len = end - start;
		
		byte[] nData = node.getData().array;
		int nStart = node.count == 0 ? 
				nodeLength : node.getKeyOffset(node.count-1);
		int nEnd = nodeLength;
		int nLen = nEnd - nStart;

		// Node's own keys are shifted first so that the copy below does not overwrite them.
		System.arraycopy(nData, nStart, nData, nStart-len, nLen);
		System.arraycopy(data, start, nData, nodeLength-len, len);

		// key offset array.
		int startInfo = getEntryOff(index);
		int endInfo = getEntryOff(count);
		int lenInfo = endInfo - startInfo;
		int nStartInfo = node.getEntryOff(0);
		int nEndInfo = node.getEntryOff(node.count);
		int nLenInfo = nEndInfo - nStartInfo;

		System.arraycopy(nData, nStartInfo, nData, nStartInfo+lenInfo, nLenInfo);
		System.arraycopy(data, startInfo, nData, nStartInfo, lenInfo);

		// adjust key positions.
		int moveCount = count - index;
		for (int i=0; i<moveCount; i++) {
			int offset = node.getKeyOffset(i);
			// Moved keys end at this node's offset end, so adding nodeLength-end puts them at the
			// top of node's array; node's old keys moved down by len.
			node.writeKeyPosition(i, offset+nodeLength-end);
		}
		for (int i=moveCount; i<node.count+moveCount; i++) {
			int offset = node.getKeyOffset(i);
			node.writeKeyPosition(i, offset-len);
		}

		node.count = node.count + moveCount;
		count = count - moveCount;
	}

	public int size(){
		return nodeLength;
	}

	public int getID() {
		return id;
	}

	public void setID( int nodeID ) {
		this.id = nodeID;
	}

	/**
	 * The header bytes are refreshed only here, so count, link and the other fields set by edits
	 * reach the array only through this call.
	 */
	public ByteVector getData() throws CoreException {
		if (change)
			writeHeader();

		return new ByteVector(data, 0, data.length);
	}

	public void setData( byte[] data ) throws CoreException {
		this.data = data;

		readHeader();
	}

	public boolean getChanged() {
		return change;
	}

	public void setChanged( boolean changed ) {
		change = changed;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public boolean isUnderflow() {
		// Underflow means more than half the node minus the header is free; for 4096 bytes that is
		// more than 2035 free bytes.
		if ((nodeLength/2-headerLength) < getFreeSpace())
			return true;
		return false;
	}

	public int getCount() {
		return count;
	}

	public int getLink() {
		return link;
	}

	public void setLink( int link ) {
		this.link = link;
		change = true;
	}

	public int getPLink() {
		return plink;
	}

	public void setPLink( int plink ) {
		this.plink = plink;
		change = true;
	}

	public byte[] getKey( int index ) {
		if (index>=0 && index<count){
			int len = getKeyLength(index);
			int off = getKeyOffset(index);
			
			byte[] key = new byte[len];
			System.arraycopy(data, off, key, 0, len);
			return key;
		}
		return null;
	}

	public byte[] getValue( int index ) {
		if (index>=0 && index<count){
			int off = getEntryOff(index)+2;
			
			byte[] value = new byte[valueLength];
			System.arraycopy(data, off, value, 0, valueLength);
			return value;
		}
		return null;
	}

	/**
	 * Internal nodes only: finds which pointer holds child valueID, returning -2 for link, the
	 * entry index, or -1 if none; values are read as 4-byte ints.
	 */
	public int findValue( int valueID ) {
		if (leaf)
			return -1;
		
		if (valueID == link)
			return -2;

		for (int i=0; i<count; ++i) {
			int off = getEntryOff(i)+2;
			int id = ByteArrayUtil.readInt(data, off);
			if (valueID == id)
				return i;
		}
		return -1;
	}

	/**
	 * Index of the child pointer to the left of entry index, with -2 standing for link when index
	 * is 0; -1 for leaves or out-of-range indexes.
	 */
	public int beforeSibling( int index ) {
		if (leaf) 
			return -1;
		if ((index<0) || (index>(count-1)))
			return -1;
		if (index == 0)
			return -2;
		return index-1;
	}

	/**
	 * Inverse of beforeSibling: -2 (link) steps to entry 0, and the last entry has no successor.
	 */
	public int afterSibling( int index ) {
		if (leaf)
			return -1;
		if ((index == -2) && (count>0))
			return 0;
		if ((index<0) || (index>=(count-1)))
			return -1;
		return index+1;
	}

	/**
	 * Chooses the child to descend into: the entry whose key equals the search key, else the last
	 * entry with a smaller key, else link when the key sorts before entry 0.
	 */
	public int next( byte[] key, int off, int len ) throws CoreException {
		if (this.leaf)
			return -1;
		
		int index = search( key, off, len );
		if (index >= 0) {
			return ByteArrayUtil.readInt(data, getEntryOff(index)+2);
		} else {
			// -r-2 equals insertionPoint-1, the last entry with a smaller key; -1 means there is
			// none.
			index = -index - 2;
			if (index < 0) {
				return this.link;
			} else {
				return ByteArrayUtil.readInt(data, getEntryOff(index)+2);
			}
		}
	}

	/**
	 * Index of the first entry whose key is strictly greater than key, or -1 when none exists.
	 */
	public int moreThan( byte[] key, int off, int len ) throws CoreException {
		int index = search( key, off, len );
		if (index >= 0) {
			if ( (index+1) == count )
				return -1;
			return index+1;
		}

		index = -index - 2;
		if ( (index+1) == count )
			return -1;

		return index+1;
	}

	/**
	 * Index of the last entry whose key is strictly less than key, or -1 when none exists.
	 */
	public int lessThan( byte[] key, int off, int len ) throws CoreException {
		int index = search( key, off, len );
		if (index >= 0) {
			return index-1;
		}

		index = -index - 2;
		return index;
	}

	public boolean isExist( byte[] key, int off, int len )
			throws CoreException {
		int index = search( key, off, len );
		if (index >= 0) {
			return true;
		}
		return false;
	}

	public byte[] find( byte[] key, int off, int len ) throws CoreException {
		int index = search( key, off, len );
		if (index >= 0) {
			int vOff = getEntryOff(index)+2;

			byte[] value = new byte[valueLength];
			System.arraycopy(data, vOff, value, 0, valueLength);
			return value;
		}
		return null;
	}

	/**
	 * Replaces the value of an existing key or inserts a new one; returns false only when insert
	 * finds too little free space, leaving the caller to split.
	 */
	public boolean add( byte[] key, int kOff, int kLen, 
			byte[] value, int vOff, int vLen ) throws CoreException {
		if (this.valueLength != vLen)
			throw new CoreException("Value size is incorrect.");

		if (entryLimit < (kLen+vLen+entryLength))
			throw new CoreException("Entry size is too large.");

		int index = search( key, kOff, kLen );
		if ( index >= 0 ) {
			return update(key, kOff, kLen, value, vOff, vLen);
		} else {
			return insert(key, kOff, kLen, value, vOff, vLen);
		}
	}

	public boolean update( byte[] key, int kOff, int kLen, 
			byte[] value, int vOff, int vLen ) throws CoreException {
		if (this.valueLength != vLen)
			throw new CoreException("Value size is incorrect.");

		if (entryLimit < (kLen+vLen+2))
			throw new CoreException("Entry size is too large.");
		
		int index = search( key, kOff, kLen );
		if ( index < 0 )
			throw new CoreException("Key does not exist.");
		
		System.arraycopy(value, vOff, data, getEntryOff(index)+2, this.valueLength);
		change = true;
		return true;
	}

	public boolean insert( byte[] key, int kOff, int kLen, 
			byte[] value, int vOff, int vLen ) throws CoreException {
		if (this.valueLength != vLen)
			throw new CoreException("Value size is incorrect.");

		if (entryLimit < (kLen+vLen+2))
			throw new CoreException("Entry size is too large.");
		
		int index = search(key, kOff, kLen );

		if (index >= 0) {
			throw new CoreException("Key already exists.");
		} else {
			if (getFreeSpace() < (kLen+vLen+2))
				return false;

			// Turns the search result into the insertion point p.
			index = -index - 1;
			int start = count == 0 ? nodeLength : getKeyOffset(count-1);
			// end is the upper byte of key p (keyOffset(p-1), or nodeLength for p = 0); with p
			// equal to count the sum still reduces to keyOffset(count-1).
			int end = 
					count == 0 ? nodeLength : getKeyOffset(index)+getKeyLength(index);

			// Keys p..count-1 slide down by kLen so the new key can sit directly below key p-1.
			System.arraycopy(data, start, data, start-kLen, end-start);
			int insertPos = end - kLen;
			System.arraycopy(key, kOff, data, insertPos, kLen);
			
			// The shifted keys moved down, so their stored offsets drop by kLen before the entry
			// array is shifted.
			for (int i=index; i<count; i++) {
				int offset = getKeyOffset(i);
				writeKeyPosition(i, offset-kLen);
			}

			start = getEntryOff(index);
			end = getEntryOff(count);
			// Entries p..count-1 shift up one slot, freeing slot p for the new offset and value.
			System.arraycopy(data, start, data, start+entryLength, end-start);
			writeKeyPosition( index, insertPos );
			System.arraycopy( value, vOff, data, start+2, vLen );

			count = count + 1;

			change = true;
			return true;
		}
	}

	/**
	 * Removes entry index: key bytes below the deleted key slide up over it, later offsets grow by
	 * its length, and later entries shift down one slot.
	 */
	public boolean delete( int index ) throws CoreException {
		if (index >= 0 && index < count) {

			int start = getKeyOffset(count-1);
			int end = getKeyOffset(index);
			int delLen = getKeyLength(index);
			System.arraycopy( data, start, data, start+delLen, end-start );
			
			for (int i=index+1; i<count; i++) {
				int offset = getKeyOffset(i);
				writeKeyPosition(i, offset+delLen);
			}

			int startInfo = getEntryOff(index+1);
			int endInfo = getEntryOff(count);
			System.arraycopy(data, startInfo, data, startInfo-entryLength, endInfo-startInfo);
			count = count - 1;
			change = true;
			return true;
		}
		return false;
	}

	public boolean delete( byte[] key, int off, int len )
			throws CoreException {
		int index = search(key, off, len);
		
		if (index < 0)
			return false;

		if (delete(index)) {
			change = true;
			return true;
		}
		return false;
	}

	/**
	 * Splits this full node into this node and node (the new right sibling), adds the pending key
	 * to whichever half it falls into, and returns the separator key through v. It expects a key
	 * not yet present, since the search result is complemented into the insertion point.
	 */
	public boolean split( byte[] key, int kOff, int kLen, 
			byte[] value, int vOff, int vLen, 
			BTreeNode node, BTreeNode rightNode, ByteVector v ) 
					throws CoreException {
		BTreeNodeVariableKey right = (BTreeNodeVariableKey)node;
		int index = search( key, kOff, kLen );
		index = -index -1;
		
		int i = 0;
		int used = 0;
		int half = (nodeLength-headerLength)/2;
		// Walks entries, counting the pending key at its insertion point, until about half the
		// payload is used; entries from i on go to the right node.
		for (i = 0; i < count; i++) {
	        if (i == index) {
	            used += entryLength + kLen;
	            if (used >= half) {
	                i++;
	                break;
	            }
	        }
	        used += entryLength + getKeyLength(i);
	        if (used >= half) {
	            i++;
	            break;
	        }
	    }
		
		// If everything fits under half and the new key goes last, the last existing entry is
		// still moved so the right node is not empty.
		if (i == count && index == count)
			i = count - 1;

		if(leaf){
			rightMove(i, right);
			if (i < index)
				right.add(key, kOff, kLen, value, vOff, vLen);
			else
				this.add(key, kOff, kLen, value, vOff, vLen);
			
			// For leaves the separator is a copy of the right node's first key, which stays in the
			// leaf.
			byte[] find = right.getKey(0);
			v.set(find, 0, find.length);
			
			// right <- this
			right.setLink(link);
			
			// this -> node
			this.setLink(node.getID());
			
			// right.plink <- this
			right.setPLink(this.getID());
			// rightNode is the old next leaf; it now points back to the new right node.
			if (rightNode != null)
				rightNode.setPLink(node.getID());
		}else{
			rightMove(i, right);
			if (i < index)
				right.add(key, kOff, kLen, value, vOff, vLen);
			else
				this.add(key, kOff, kLen, value, vOff, vLen);
			
			// For internal nodes the first right entry's child id becomes the right node's link
			// and its key moves up as the separator, so it is deleted from the right node.
			byte[] vb = right.getValue(0);
			right.setLink(ByteArrayUtil.readInt(vb, 0));
			
			byte[] kb = right.getKey(0);
			v.set(kb, 0, kb.length);
			
			right.delete(0);
		}

		change = true;
		right.change = true;
		
		return true;
	}
	
	/**
	 * Appends all of node (the right sibling) into this node if it fits, returning false
	 * otherwise; key is the separator from the parent, used only for internal nodes.
	 */
	public boolean merge( BTreeNode node, 
			BTreeNode rightNode, byte[] key ) throws CoreException {
		if(leaf){
			BTreeNodeVariableKey right = (BTreeNodeVariableKey)node;
			int free = getFreeSpace();
			// Used bytes include the right node's header, so the check is slightly stricter than
			// the bytes actually moved.
			int rightUsed = right.nodeLength - right.getFreeSpace();
			if (free < rightUsed)
				return false;
			
			right.leftMove(right.count, this);
			
			// node <- this
			this.setLink(right.link);
			
			if(rightNode != null)
				rightNode.setPLink(this.getID());
		}else{
			BTreeNodeVariableKey right = (BTreeNodeVariableKey)node;
			int free = getFreeSpace();
			int rightUsed = right.nodeLength - right.getFreeSpace();
			// An internal merge also needs room for the separator entry pulled down from the
			// parent.
			if (free < (rightUsed+entryLength+key.length))
				return false;

			// The separator is paired with the right node's leftmost child, so it comes before the
			// right node's own entries.
			byte[] value = ByteArrayUtil.intToByte(right.getLink());
			append(key, 0, key.length, value, 0, value.length);
			
			right.leftMove(right.count, this);
		}

		return true;
	}
	
	/**
	 * Adds an entry after the last one without searching, so the key must sort after every stored
	 * key.
	 */
	public boolean append( byte[] key, int kOff, int kLen, 
			byte[] value, int vOff, int vLen ) throws CoreException {
		if (this.valueLength != vLen)
			throw new CoreException("Value size is incorrect.");

		if (entryLimit < (kLen+vLen+2))
			throw new CoreException("Entry size is too large.");
		
		if (getFreeSpace() < (kLen+vLen+2))
			return false;

		// keyOffset(count)+keyLength(count) equals keyOffset(count-1), so the bytes in the unused
		// slot count cancel out; the new key goes just below the lowest key.
		int pos = count == 0 ? nodeLength : getKeyOffset(count)+getKeyLength(count);
		pos = pos-kLen;
		
		System.arraycopy(key, kOff, data, pos, kLen);

		writeKeyPosition(count, pos);
		System.arraycopy(value, vOff, data, getEntryOff(count)+2, vLen);

		count = count + 1;

		change = true;
		return true;
	}

	class BTreeComparatorVariableKey implements BTreeComparator {

		/**
		 * Unsigned byte-by-byte comparison where a shorter key that is a prefix sorts first:
		 * {0x01} against {0x01, 0x00} gives 1-2 = -1.
		 */
		public int compareKey(byte[] key, int off, int len, 
				byte[] compKey, int compOff, int compLen) {
			int length = len < compLen ? len : compLen;
			for (int i=0; i<length; ++i) {
				int diff = (key[off+i]&0xff) - (compKey[compOff+i]&0xff);
				if (diff != 0)
					return diff;
			}
			return len - compLen;
		}
	}
}
