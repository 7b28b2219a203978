/*
 * Persists a set of predicate ids to a divisible random-access file laid out as a 4-byte int count
 * followed by that many 4-byte ints from offset 4. The constructor either writes a header with
 * count 0 (create) or reads an existing header and loads the file. load rebuilds a TreeSet ordered
 * by IndexPredicateComparator from the stored ids, and save rewrites the header and entries from a
 * given set. The count field mirrors the header and decides how many bytes load reads. Failures
 * surface as CoreException.
 */
package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.divisible.DivisibleRandomAccessFile;
import com.list.ontobase.core.repository.RepositoryService;
import com.list.ontobase.core.util.array.ByteArrayUtil;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * IndexService层管理器，负责谓词集合的加载、保存到文件；
 */
public class IndexPredicateManager {
	
	//Header结构: int(4) count
	private final int headerLength = 4;
	//RepositoryService
	private RepositoryService rs;
	//文件中存放的谓词数目
	private int count;
	//可自动裂片的RandomAccessFile
	private DivisibleRandomAccessFile draf;
	//文件名称
	private String name;
	
	/**
	 * 构造函数，初始化并根据参数创建或者加载文件；
	 * @param rs RepositoryService
	 * @param create 是否创建新的谓词文件；
	 * @param name 谓词文件名称
	 * @param divSize 每个子文件大小；
	 * @throws CoreException
	 */
	public IndexPredicateManager(RepositoryService rs, boolean create, String name, int divSize) throws CoreException{
		try {
			this.rs = rs;
			// Only the last path component is kept as the name, while the full path is still
			// handed to the file.
			this.name = new File(name).getName();
			draf = new DivisibleRandomAccessFile(create, name, "rw", divSize);
			init();
			// For an existing file, load rereads the header itself, and the set it returns is not
			// kept here.
			if(create)
				writeHeader();
			else{
				readHeader();
				load();
			}
		} catch (Exception e) {
			throw new CoreException(e);
		} 
	}
	
	/**
	 * 初始化函数，重置谓词数目
	 * @throws CoreException
	 */
	private void init() throws CoreException{
		count = 0;
	}
	
	/**
	 * 读取文件头
	 * @throws CoreException
	 */
	private void readHeader() throws CoreException{
		try {
			byte[] header = new byte[headerLength];
			draf.seek(0);
			draf.read(header);
			count = ByteArrayUtil.readInt(header, 0);
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}
	
	/**
	 * 写文件头
	 * @throws CoreException
	 */
	private void writeHeader() throws CoreException{
		try {
			byte[] header = new byte[headerLength];
			ByteArrayUtil.writeInt(header, 0, count);
			draf.seek(0);
			draf.write(header, 0, header.length);
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}
	
	/**
	 * 读取文件内容到内存集合中
	 * @return TreeSet<Integer> 返回所有谓词id的集合 
	 * @throws CoreException
	 */
	public TreeSet<Integer> load() throws CoreException {
		try {
			readHeader();
			TreeSet<Integer> treeSet = new TreeSet<Integer>(new IndexPredicateComparator(rs));
			if(count<=0)
				return treeSet;
			// Each id takes 4 bytes, so a count of 3 reads 12 bytes starting at offset 4.
			byte[] data = new byte[count*4];
			//起始为4个字节，前4个字节为头文件
			draf.seek(headerLength);
			int result = draf.read(data, 0, data.length);
			// A short read means the header promises more entries than the file holds; the
			// CoreException(30100) thrown here is wrapped again by the catch below.
			if(result!=-1 && result==data.length) {
				for (int i = 0; i < count; i++) {
					int v = ByteArrayUtil.readInt(data, i*4);
					treeSet.add(v);
				}
			}else {
				throw new CoreException(30100);
			}
				
			return treeSet;
		} catch (Exception e) {
			throw new CoreException(e);
		} 
	}
	
	/**
	 * 保存集合到文件
	 * @throws CoreException
	 */
	public void save(TreeSet<Integer> treeSet) throws CoreException{
		try {
			count = treeSet.size();
			if(count<=0){
				count = 0;
				writeHeader();
				return;
			}else{
				// The header is written with the new size first, so a later load reads exactly
				// this many entries.
				writeHeader();
				byte[] data = new byte[count*4];
				Iterator<Integer> it = treeSet.iterator();
				int pos = 0;
				while(it.hasNext()) {
					// Ids are written in the set's comparator order, which is also the order load
					// inserts them back.
					int v = it.next();
					ByteArrayUtil.writeInt(data, pos, v);
					pos += 4;
				}
				//起始为4个字节，前4个字节为头文件
				draf.seek(4);
				draf.write(data, 0, data.length);
			}
		} catch (Exception e) {
			throw new CoreException(e);
		}
	}

	/**
	 * 获取PredicateManager的名称
	 * @return String 获取PredicateManager的名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 返回有多个predicate
	 * @return int 为存放在.idx.pre文件中的predicate数目
	 */
	public int getCount(){
		return count;
	}
	
	/**
	 * 清空文件，设置为初始化状态；
	 * @throws CoreException
	 */
	public void clear() throws CoreException{
		try{
			draf.clear();
			// After the file is cleared, count is reset to 0 and written so the file again holds a
			// valid empty header.
			init();
			writeHeader();
		}catch(Exception e){
			throw new CoreException(e);
		}
	}
	
	/**
	 * 关闭操作，成功关闭文件；
	 * @throws CoreException
	 */
	public void close() throws CoreException{
		try {
			draf.close();
		} catch (Exception e) {
			throw new CoreException(e);
		}
		// Reached only if closing succeeds; later calls on this object then fail because the file
		// handle is gone.
		draf = null;
	}
	
}
