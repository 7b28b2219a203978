/*
 * Builds BTreeNodeFixed instances that share one node size, key length and comparator. Leaf nodes
 * get the configured value length, while non-leaf nodes get 4-byte values for child IDs. When
 * loading from bytes, the leaf flag in the header's first byte picks between the two.
 */
package com.list.ontobase.core.common.btree;

import com.list.ontobase.core.common.CoreException;

public class BTreeNodeFixedFactory implements BTreeNodeFactory
{
    private int nodeLen;
    private int keyLen;
    private int valueLen;
    private BTreeComparator comparator;
    
    public BTreeNodeFixedFactory( int nodeLen, int keyLen, int valueLen )
    {
        this( nodeLen, keyLen, valueLen, null );
    }
    
    public BTreeNodeFixedFactory( int nodeLen, int keyLen, int valueLen, 
        BTreeComparator comparator )
    {
        this.nodeLen = nodeLen;
        this.keyLen = keyLen;
        this.valueLen = valueLen;
        // A null comparator makes each node use its own unsigned byte comparator.
        this.comparator = comparator;
    }
    
    
    public int getSize()
    {
        return nodeLen;
    }


    public BTreeNode create( int id, boolean leaf ) throws CoreException
    {
        if( leaf )
        {
            return new BTreeNodeFixed( id, nodeLen, 
                keyLen, valueLen, leaf, comparator );
        }
        return new BTreeNodeFixed( id, nodeLen, 
            keyLen, 4, leaf, comparator );
    }

    public BTreeNode create( int id, byte[] data ) throws CoreException
    {
        // Byte 0 is the header's leaf flag. The node constructor then rereads the key and value
        // lengths from the header anyway.
        if( data[ 0 ] == 1 )
        {
            return new BTreeNodeFixed( id, nodeLen, 
                keyLen, valueLen, data, comparator );
        }
        return new BTreeNodeFixed( id, nodeLen, 
            keyLen, 4, data, comparator );
    }

}
