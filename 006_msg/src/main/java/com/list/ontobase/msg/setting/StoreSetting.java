/*
 * Carries a store's storage tuning and build hooks for a named service: sizes kept as strings
 * whose defaults are arithmetic expressions that nothing here evaluates, four pre and post command
 * strings for full and incremental builds, and a useTrans flag. Each of the three constructors
 * sets a different subset besides the service and store names, and every field it skips keeps its
 * declared default. Only getters are exposed, so values are fixed once built.
 */
package com.list.ontobase.msg.setting;

public class StoreSetting {

	private String serviceName;
	private String storeName;
	// 파일 분할 크기 단위 BTYE
	private String divisionSize = "1024 * 1024 * 1024";

	// index.nodeSize Tree의 노드 크기 단위 바이트
	private String index_nodeSize = "1024 * 8";

	// index.cacheSize 캐쉬 크기 단위 바이트
	private String index_cacheSize = "1024 * 1024 * 32";

	// rep.nodeSize Tree의 노드 크기 단위 BTYE
	private String rep_nodeSize = "1024 * 8";

	// rep.countPerSegment - 세그먼트별 데이터 갯수(개)
	private String rep_countPerSegment = "64";
	/**
	 * Like the other size fields, kept as text such as "1024 * 1024 * 32"; whoever reads it must
	 * parse it, this one working out to 33554432 bytes.
	 */
	private String rep_cacheSize = "1024 * 1024 * 32";

	/**
	 * Empty by default, so a constructor that does not take the commands leaves their getters
	 * returning "".
	 */
	private String preFullBuildCmd = ""; // Full Build Pre Command
	private String postFullBuildCmd = ""; // Full Build Post Command
	private String preIncBuildCmd = ""; // Inc Build Pre Command
	private String postIncBuildCmd = ""; // Inc Build Post Command
 
	/**
	 * Only the thirteen-argument constructor can set this; the other two leave it false.
	 */
	private boolean useTrans = false;

	/**
	 * Leaves index_cacheSize and rep_cacheSize at their defaults and all four build commands
	 * empty.
	 */
	public StoreSetting(String serviceName, String storeName, String divisionSize, String index_nodeSize, String rep_nodeSize, String rep_countPerSegment) {
		this.serviceName = serviceName;
		this.storeName = storeName;
		this.divisionSize = divisionSize;
		this.index_nodeSize = index_nodeSize;
		this.rep_nodeSize = rep_nodeSize;
		this.rep_countPerSegment = rep_countPerSegment;
	}

	/**
	 * Leaves divisionSize, both node sizes and rep_countPerSegment at their defaults, for example
	 * index_nodeSize "1024 * 8", which is 8192 bytes.
	 */
	public StoreSetting(String serviceName, String storeName, String preFullBuildCmd, String postFullBuildCmd, String preIncBuildCmd, String postIncBuildCmd, String index_cacheSize, String rep_cacheSize) {
		this.serviceName = serviceName;
		this.storeName = storeName;
		this.preFullBuildCmd = preFullBuildCmd;
		this.postFullBuildCmd = postFullBuildCmd;
		this.preIncBuildCmd = preIncBuildCmd;
		this.postIncBuildCmd = postIncBuildCmd;
		this.index_cacheSize = index_cacheSize;
		this.rep_cacheSize = rep_cacheSize;
	}

	public StoreSetting(String serviceName, String storeName, String divisionSize, String index_nodeSize, String rep_nodeSize, String rep_countPerSegment, String preFullBuildCmd, String postFullBuildCmd, String preIncBuildCmd,
			String postIncBuildCmd, String index_cacheSize, String rep_cacheSize, boolean useTrans) {
		this.serviceName = serviceName;
		this.storeName = storeName;
		this.divisionSize = divisionSize;
		this.index_nodeSize = index_nodeSize;
		this.rep_nodeSize = rep_nodeSize;
		this.rep_countPerSegment = rep_countPerSegment;
		this.preFullBuildCmd = preFullBuildCmd;
		this.postFullBuildCmd = postFullBuildCmd;
		this.preIncBuildCmd = preIncBuildCmd;
		this.postIncBuildCmd = postIncBuildCmd;
		this.index_cacheSize = index_cacheSize;
		this.rep_cacheSize = rep_cacheSize;
		this.useTrans = useTrans;

	}

	public String getStoreName() {
		return storeName;
	}

	/**
	 * Size getters return whatever was passed, null included, since only the command getters below
	 * guard against null.
	 */
	public String getDivisionSize() {
		return divisionSize;
	}

	public String getIndex_nodeSize() {
		return index_nodeSize;
	}

	public String getIndex_cacheSize() {
		return index_cacheSize;
	}

	public String getRep_nodeSize() {
		return rep_nodeSize;
	}

	public String getRep_countPerSegment() {
		return rep_countPerSegment;
	}

	public String getRep_cacheSize() {
		return rep_cacheSize;
	}

	/**
	 * A null passed to a constructor comes back as "", so callers can concatenate or compare
	 * without a null check.
	 */
	public String getPreFullBuildCmd() {
		if (preFullBuildCmd == null) return "";
		return preFullBuildCmd;
	}

	public String getPostFullBuildCmd() {
		if (postFullBuildCmd == null) return "";
		return postFullBuildCmd;
	}

	public String getPreIncBuildCmd() {
		if (preIncBuildCmd == null) return "";
		return preIncBuildCmd;
	}

	public String getPostIncBuildCmd() {
		if (postIncBuildCmd == null) return "";
		return postIncBuildCmd;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Prints the sizes as their raw expression text and the commands through their getters, so a
	 * null command shows as empty.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" << ServiceName : StoreName>> ");
		sb.append(this.getServiceName());
		sb.append(":");
		sb.append(this.getStoreName());
		sb.append("\n");
		sb.append(" [divisionSize]");
		sb.append(this.getDivisionSize());
		sb.append(" [index.nodeSize]");
		sb.append(this.getIndex_nodeSize());
		sb.append(" [index.cacheSize]");
		sb.append(this.getIndex_cacheSize());
		sb.append(" [rep.nodeSize]");
		sb.append(this.getRep_nodeSize());
		sb.append(" [rep.countPerSegment]");
		sb.append(this.getRep_countPerSegment());
		sb.append(" [rep.cacheSize]");
		sb.append(this.getRep_cacheSize());
		sb.append(" [postFullBuildCmd]");
		sb.append(this.getPostFullBuildCmd());
		sb.append(" [PreFullBuildCmd]");
		sb.append(this.getPreFullBuildCmd());
		sb.append(" [PostIncBuildCmd]");
		sb.append(this.getPostIncBuildCmd());
		sb.append(" [preIncBuildCmd]");
		sb.append(this.getPreIncBuildCmd());
		sb.append(" [isUseTrans]");
		sb.append(this.isUseTrans());

		return sb.toString();
	}

	public boolean isUseTrans() {
		return useTrans;
	}

}
