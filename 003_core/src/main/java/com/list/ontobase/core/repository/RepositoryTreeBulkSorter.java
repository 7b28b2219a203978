/*
 * Binary min-heap of fixed capacity that orders RepositoryTreeBulkEntry objects by their keys as
 * unsigned bytes, with a shorter key sorting before a longer one that starts with it. insert sifts
 * a new entry up and returns false when the heap is full. removeTop returns the smallest entry, or
 * null when empty, after moving the last entry to the root and sifting it down. Callers also use
 * the static compareTo to detect equal keys.
 */
package com.list.ontobase.core.repository;

/**
 * 以 bulk merge 为建立 B-Tree 索引而进行的 heap 整理
 */
public class RepositoryTreeBulkSorter
{
    private RepositoryTreeBulkEntry[] entry;

    /**
     * heap 结构最大尺寸
     */
    private int capacity;

    /**
     * heap 的当前尺寸
     */
    private int size;

    /**
     * 构造函数，建立指定尺寸的 heap
     * 
     * @param capacity 尺寸指定
     */
    public RepositoryTreeBulkSorter(int capacity)
    {
        this.capacity = capacity;
        entry = new RepositoryTreeBulkEntry[capacity];
        size = 0;
    }

    /**
     * The children of i sit at 2i+1 and 2i+2; for example, i = 1 has children 3 and 4. parent
     * reverses this, so both 3 and 4 give 1.
     */
    private int right(int i)
    {
        return (i + 1) << 1;
    }

    private int parent(int i)
    {
        return ((i + 1) >> 1) - 1;
    }

    private void exchange(int i, int j)
    {
        RepositoryTreeBulkEntry temp = entry[j];
        entry[j] = entry[i];
        entry[i] = temp;
    }

    /**
     * Despite its name, largest tracks the smaller child. The entry keeps moving down until
     * neither child has a smaller key.
     */
    private void downheap(int i)
    {
        int r = right(i);
        int l = r - 1;
        int largest = i;
        if (l < size)
        {
            if (compareTo(entry[l], entry[i]) < 0)
            {
                largest = l;
            }
        }
        if (r < size)
        {
            if (compareTo(entry[r], entry[largest]) < 0)
            {
                largest = r;
            }
        }
        if (largest != i)
        {
            exchange(i, largest);
            downheap(largest);
        }
    }

    public static int compareTo(RepositoryTreeBulkEntry one, RepositoryTreeBulkEntry two)
    {
        int oneLen = one.key.length;
        int twoLen = two.key.length;
        int length = oneLen < twoLen ? oneLen : twoLen;
        for (int i = 0; i < length; i++)
        {
            // Bytes compare as unsigned, so 0x80 (128) sorts after 0x7f (127). When the common
            // bytes are equal, the shorter key is smaller; for example, ab sorts before abc.
            int diff = (one.key[i] & 0xff) - (two.key[i] & 0xff);
            if (diff != 0)
            {
                return (diff);
            }
        }
        if (oneLen == twoLen)
        {
            return 0;
        }
        if (oneLen > twoLen)
        {
            return 1;
        }
        return -1;
    }

    /**
     * 本 heap 结构的当前尺寸
     */
    public int getCount()
    {
        return size;
    }

    /**
     * 取出并返回本 heap 结构的最小元素
     */
    public RepositoryTreeBulkEntry removeTop()
    {
        if (size == 0)
        {
            return null;
        }
        RepositoryTreeBulkEntry max = entry[0];
        size--;
        entry[0] = entry[size];
        entry[size] = null;
        downheap(0);
        return max;
    }

    public RepositoryTreeBulkEntry getTop()
    {
        return entry[0];
    }

    /**
     * 插入一个元素
     * 
     * @return 插入正常则返回 true
     */
    public boolean insert(RepositoryTreeBulkEntry info)
    {
        if (size == capacity)
        {
            return false;
        }
        int i = size;
        int p;
        size++;
        while (i > 0)
        {
            p = parent(i);
            // An equal key stops the climb, so a new entry never moves above a parent with the
            // same key.
            if (compareTo(entry[p], info) <= 0)
            {
                break;
            }
            entry[i] = entry[p];
            i = p;
        }
        entry[i] = info;
        return true;
    }
}
