package com.list.ontobase.core.index;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.index.bulk.IndexBulkService;
import com.list.ontobase.core.index.iter.IndexFactFilterIterator;
import com.list.ontobase.core.index.iter.IndexInferFilterIterator;
import com.list.ontobase.core.repository.NodeID;
import com.list.ontobase.core.repository.RepositoryService;

import java.util.TreeSet;

/**
 * 本地索引管理器代理对象，负责把外部传入的(s, p, o)交给IndexManagerImpl进行管理，
 * 主要方法有创建BulkService，创建Iterator以及insert,delete单个三元组等；
 */
public class IndexService {
	
	private RepositoryService rs;
	//谓词列表管理器
	private IndexPredicateManager pm;
	//谓词数字列表
	private TreeSet<Integer> pList;
	//本地索引管理器
	private IndexManagerImpl imi;
	//索引管理器的名称
	private String name;
	//剪片大小
	private int divSize;
	//一级缓存大小；
	private long cacheSize;
	//索引中节点id长度
	private int nodeLength;

	/**
	 * 构造函数，初始化索引名称，剪片大小以及一级缓存的大小
	 * @param rs RepositoryService
	 * @param create 是否为新创建
	 * @param name 索引名称
	 * @param divSize 剪片大小
	 * @param nodeLength 索引中的节点长度
	 * @param cacheSize 一级缓存内存大小，以B为单位
	 * @throws CoreException
	 */
	public IndexService(RepositoryService rs, boolean create, String name, int divSize, int nodeLength, 
			long cacheSize)throws CoreException {
		this.rs = rs;
		this.name = name;
		this.divSize = divSize;
		this.cacheSize = cacheSize;
		this.nodeLength = nodeLength;
		init(create);
	}
	
	/**
	 * 初始化谓词管理器以及索引管理器
	 * @param create 是否为首次创建
	 * @throws CoreException
	 */
	private void init(boolean create) throws CoreException{
		// The first-level cache is given a quarter of cacheSize, capped at Integer.MAX_VALUE. For
		// example, 1073741824 bytes gives 268435456.
		int cache = 0;
		long div = cacheSize/4;
		long max = Integer.MAX_VALUE;
		if(div>max)
			cache = Integer.MAX_VALUE;
		else
			cache = (int)div;
		// The predicate file name is this index's name plus ".idx.pre", and the index files use
		// name plus ".idx". Both share divSize.
		pm = new IndexPredicateManager(rs, create, name + ".idx.pre", divSize);
		// The same set instance is passed to IndexManagerImpl and later saved by flush. Whatever
		// is held in pList at flush time is what reaches disk.
		pList = pm.load();
		imi = new IndexManagerImpl(rs, create, name + ".idx", divSize,
				cache, nodeLength, pList);
	}
	
	/**
	 * 该方法是向外暴露索引的子文件名称；
	 * @return String[] 返回索引管理器的子文件名称
	 */
	public String[] getSubFileNames(){
		return imi.getSubFileName();
	}
	
	/**
	 * 该方法获取对应索引管理器的名称；
	 * @return String 索引管理器的名称
	 */
	public String getName(){
		return name;
	}

	/**
	 * 返回索引管理器的剪片大小；
	 * @return int 索引管理器的剪片大小；
	 */
	public int getDivSize(){
		return divSize;
	}
	
	/**
	 * 用于重新分配索引管理器的缓存;
	 * @param cacheSize 缓存树的大小；
	 * @throws CoreException
	 */
	public void resetCacheSize(int cacheSize) throws CoreException{
		// This only forwards to imi. The cacheSize value is not divided here, unlike in init.
		imi.resetCacheSize(cacheSize);
	}
	
	/**
	 * 向索引中插入单个三元组；
	 * @param info 三元组的节点信息；
	 * @throws CoreException
	 */
	public void insert(NodeID info) throws CoreException{
		imi.insert(info);
	}
	
	/**
	 * 从索引中删除单个三元组；
	 * @param info 三元组的节点信息；
	 */
	public void delete(NodeID info) throws CoreException{
		imi.delete(info);
	}
	
	/**
	 * 该方法主要是用于根据sid和pid以及oid来查询本地是否存在该三元组的Tripleid，未存储的
	 * 三元组获取到的结果会为0
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @return int 三元组存在返回相应的tripleid，没有的则为0；
	 * @throws CoreException
	 */
	public int getTripleID(int sid, int pid, int oid) throws CoreException{
		// Zero is the value for "not stored". A query with any zero id returns 0 without touching
		// the index.
		if(sid==0 || pid==0 || oid==0)
			return 0;
		else
			return imi.getTripleID(sid, pid, oid);
	}
	
	/**
	 * 获取一个事实查询对象；
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @return IndexIterator IndexIterator对象，自动寻找合适的结果排序方式；
	 * @throws CoreException
	 */
	public IndexIterator findFact(int sid, int pid, int oid) throws CoreException{
		// A null order lets imi pick the result order. The shorter overloads fill the remaining
		// orders with null.
		return findFact(sid, pid, oid, null, null, null);
	}
	
	/**
	 * 获取一个事实查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order 第一优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator findFact(int sid, int pid, int oid, IndexOrder order) throws CoreException{
		return findFact(sid, pid, oid, order, null, null);
	}

	/**
	 * 获取一个事实查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order1 第一优先级索引
	 * @param order2 第二优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator findFact(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2) throws CoreException{
		return findFact(sid, pid, oid, order1, order2, null);
	}
	
	/**
	 * 获取一个本体库事实查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order1 第一优先级索引
	 * @param order2 第二优先级索引
	 * @param order3 第三优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator findFact(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2, IndexOrder order3) throws CoreException{
		// findFact and findInfer run the same imi.find and differ only in the filter iterator
		// wrapped around the result. Plain find returns it unfiltered.
		return new IndexFactFilterIterator(imi.find(sid, pid, oid, order1, order2, order3));
	}
	
	/**
	 * 获取一个推理查询对象；
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator findInfer(int sid, int pid, int oid) throws CoreException{
		return findInfer(sid, pid, oid, null, null, null);
	}

	/**
	 * 获取一个推理查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order 第一优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator findInfer(int sid, int pid, int oid, IndexOrder order) throws CoreException{
		return findInfer(sid, pid, oid, order, null, null);
	}
	
	/**
	 * 获取一个推理查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order1 第一优先级索引
	 * @param order2 第二优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator findInfer(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2) throws CoreException{
		return findInfer(sid, pid, oid, order1, order2, null);
	}
	
	/**
	 * 获取一个推理查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order1 第一优先级索引
	 * @param order2 第二优先级索引
	 * @param order3 第三优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator findInfer(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2, IndexOrder order3) throws CoreException{
		return new IndexInferFilterIterator(imi.find(sid, pid, oid, order1, order2, order3));
	}
	
	/**
	 * 获取一个查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException 
	 */
	public IndexIterator find(int sid, int pid, int oid) throws CoreException{
		return find(sid, pid, oid, null, null, null);
	}

	/**
	 * 获取一个查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order 第一优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator find(int sid, int pid, int oid, IndexOrder order) throws CoreException{
		return find(sid, pid, oid, order, null, null);
	}

	/**
	 * 获取一个查询对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order1 第一优先级索引
	 * @param order2 第二优先级索引
	 * @return IndexIterator IndexIterator对象
	 * @throws CoreException
	 */
	public IndexIterator find(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2) throws CoreException{
		return find(sid, pid, oid, order1, order2, null);
	}
	
	/**
	 * 根据三个参数以及三个order获取一个查询迭代器对象
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @param order1 第一优先级索引
	 * @param order2 第二优先级索引
	 * @param order3 第三优先级索引
	 * @return IndexIterator返回对象
	 * @throws CoreException  
	 */
	public IndexIterator find(int sid, int pid, int oid, IndexOrder order1, IndexOrder order2, IndexOrder order3) throws CoreException{
		return imi.find(sid, pid, oid, order1, order2, order3);
	}
	
	/**
	 * 创建一个批处理服务对象
	 * @return IndexBulkService 批处理服务对象
	 * @throws CoreException
	 */
	public IndexBulkService createBulkService(MessageHandler mh)throws CoreException {
		// The bulk service works directly on imi, so it must not be used after close or clear
		// replaces imi.
		return new IndexBulkService(imi, mh, rs);
	}
	
	/**
	 * 根据查询的参数，比如((?, ?, ?),(1, ?, ?),(1, 2, ?)等 8种情况，返回对应查询的cost；
	 * @param sid 主语id
	 * @param pid 谓语id
	 * @param oid 宾语id
	 * @return double cost值
	 */
	public double getCost(int sid, int pid, int oid) throws CoreException{
		// The cost is computed by imi for the bound/unbound pattern given by the ids.
		return imi.getCost(sid, pid, oid);
	}
	
	/**
	 * 将索引中的谓词列表flush到本地并且将imi进行flush；
	 * @throws CoreException
	 */
	public void flush() throws CoreException{
		// The predicate set is saved before the index is flushed. Both come from the same pList
		// instance, which imi was given at init.
		pm.save(pList);
		imi.flush();
	}
	
	/**
	 * 该方法对外暴露，主要是清空索引文件以及重新初始化对应的谓词管理器；
	 * @throws CoreException
	 */
	public void clear() throws CoreException{
		// After close, every field holding a manager is null. init(true) then reopens both files
		// in create mode, which rewrites the predicate header with count 0.
		close();
		//以创建模式重新初始化
		init(true);
	}
	
	/**
	 * 用于关闭以及释放资源；
	 * @throws CoreException
	 */
	public void close() throws CoreException{
		// pm is closed before imi. If pm.close throws, imi stays open and none of the fields are
		// cleared.
		pm.close();
		imi.close();
		// After these fields are cleared, every other method fails until clear calls init again.
		pm = null;
		pList = null;
		imi = null;
	}
	
	/**
	 * 用于清空索引管理器的缓存
	 * @throws CoreException
	 */
	public void cacheClear() throws CoreException{
		imi.cacheClear();
	}
	
}
