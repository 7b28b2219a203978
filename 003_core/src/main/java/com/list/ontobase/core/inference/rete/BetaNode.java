package com.list.ontobase.core.inference.rete;

import com.hp.hpl.jena.sparql.core.Var;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.common.MessageHandler;
import com.list.ontobase.core.inference.rete.xml.bean.BetaType;
import com.list.ontobase.core.inference.rete.xml.bean.ObjectFactory;
import com.list.ontobase.core.repository.NodeID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * ベータノードを表す抽象クラス
 *
 */
public abstract class BetaNode {

	protected BetaNetwork network;
	protected BetaNode parent;
	/**
	 * Children are listed in the order they were added. The parent link is null only for a root.
	 */
	protected List<BetaNode> children; 
	protected int level; 

	/**
	 * コンストラクタ
	 * @param network ベータネットワーク
	 * @param parent 親ベータノード
	 */
	public BetaNode(BetaNetwork network, BetaNode parent){
		this.network = network;
		this.parent = parent;
		this.children = new ArrayList<BetaNode>();
		// The level is computed from the parent chain at construction, so the parent must already
		// be built. A root is level 1, its child level 2.
		setLevel();
	}

	/**
	 * 層をセット
	 */
	protected void setLevel(){
		this.level = 1;
		BetaNode p = this.parent;
		while(p != null){
			this.level++;
			p = p.parent;
		}
	}
	
	/**
	 * 子ベータノードを追加
	 * @param child 追加する子ベータノード
	 */
	public void addChild(BetaNode child){
		this.children.add(child);
	}
	
	/**
	 * 子ベータノードを削除
	 * @param child 削除する子ベータノード
	 */
	public void removeChild(BetaNode child){
		this.children.remove(child);
	}
	
	/**
	 * 子ベータノードを取得
	 * @return 子ベータノード
	 */
	public List<BetaNode> getChildren(){
		return this.children;
	}
	
	/**
	 * ネットワークを閉じる
	 * @throws CoreException
	 */
	public void activateClose() throws CoreException{
		// The subclass hook runs before the links are cleared, so it can still reach network,
		// parent and children.
		this.activateClose0();
		if(children != null) this.children.clear();
		this.network = null;
		this.parent = null;
		this.children = null;
	}

	/**
	 * ネットワークの破棄
	 * @throws CoreException
	 */
	public void activateCloseAndRemove() throws CoreException{
		// The same ordering as activateClose applies, with the subclass hook first.
		this.activateCloseAndRemove0();
		if(children != null) this.children.clear();
		this.network = null;
		this.parent = null;
		this.children = null;
	}

	
	/**
	 * このベータノードに所属する変数集合を取得
	 * @return 変数の集合
	 */
	protected abstract Set<Var> getAllVariables();

	/**
	 * ベータネットワーク上のベータメモリと、アルファノードから生成されたアクチュアリティのテーブルにジョインする
	 * @param binding ジョインするバインディング
	 * @param var ジョインに使う変数
	 */
	protected abstract ReteQueryIterator joinIterator(ReteBinding binding, Var var) throws CoreException; 

	/**
	 * ベータネットワーク上のベータメモリと、アルファノードから生成されたアクチュアリティのテーブルにバルク状にジョインする
	 * @param var ジョインに使う変数
	 * @param left ジョインする先を左にするか右にするか
	 */
	protected abstract ReteQueryIterator joinBulkIterator(Var var, boolean left) throws CoreException;


	/**
	 * BetaNodeに対するActivationの左アクティベータ
	 * @param binding
	 * @throws CoreException
	 */
	protected abstract void activateAddLeft(ReteBinding binding) throws CoreException;
	
	/**
	 * BetaNodeに対するActivationの左アクティベータ(削除)
	 * @param binding
	 * @throws CoreException
	 */
	protected abstract List<DerivationInfo> activateRemoveLeft(ReteBinding binding, int info) throws CoreException;

	/**
	 * BetaNodeに対するActivationの左アクティベータ(更新)
	 * @param binding
	 * @throws CoreException
	 */
	protected abstract void activateUpdateBetaMemoryLeft(ReteBinding binding, int newInfo, int oldInfo) throws CoreException;
	
	
	// パブリックメソッド
	/**
	 * このノードが末端ノードかどうか
	 * @return 末端ノードならtrue
	 * @throws CoreException
	 */
	public abstract boolean isTerminal() throws CoreException;

	
	/**
	 * ネットワークにルールを追加する。
	 * @param rule ルール
	 * @param update 更新フラグ
	 * @param mh 出力用に使うMessageHandler
	 * @return trueなら追加できた。falseなら追加できなかった
	 * @throws CoreException 
	 */
	public abstract boolean addNetwork(BetaNetwork.TempRule rule, boolean update, MessageHandler mh) throws CoreException;

	/**
	 * ネットワークから自分自身を削除する。
	 * @param rule
	 * @param mh 出力用に使うMessageHandler
	 * @return trueなら削除した。falseなら削除できなかった
	 * @throws CoreException 
	 */
	public abstract boolean removeNetwork(BetaNetwork.TempRule rule, MessageHandler mh) throws CoreException;
	

	/**
	 * ルール追加時のネットワーク更新
	 * @param mh
	 * @throws CoreException
	 */
	public abstract void update(MessageHandler mh) throws CoreException;
	
	
	/**
	 * BetaNetworkに対するActivationの右アクティベータ
	 * @param fact
	 * @throws CoreException
	 */
	public abstract void activateAddRight(NodeID fact) throws CoreException;


	/**
	 * BetaNetworkに対するActivationの右アクティベータ(削除)
	 * @param fact
	 * @throws CoreException
	 */
	public abstract List<DerivationInfo> activateRemoveRight(NodeID fact) throws CoreException;
	
	/**
	 * BetaNetworkに対するActivationの右アクティベータ(更新)
	 * @param fact
	 * @param old
	 * @throws CoreException
	 */
	public abstract void activateUpdateBetaMemoryRight(NodeID fact, NodeID old) throws CoreException;
	
	/**
	 * BetaNodeに対するActivationの左アクティベータ(ネットワーク全再構築時)
	 * @throws CoreException
	 */
	public abstract void activateBulk() throws CoreException;
	
	
	/**
	 * BetaNodeに対するActivationの左アクティベータ(フラッシュ時)
	 * @throws CoreException
	 */
	public abstract void activateFlush() throws CoreException;
	

	/**
	 * BetaNodeに対するActivationの左アクティベータ(ネットワーククローズ)
	 * @throws CoreException
	 */
	public abstract void activateClose0() throws CoreException;
	
	/**
	 * BetaNodeに対するActivationの左アクティベータ(ネットワークの破棄)
	 * @throws CoreException
	 */
	public abstract void activateCloseAndRemove0() throws CoreException;
	
	
	/**
	 * 自分自身をXMLに変換
	 */
	public abstract BetaType marshallXMLObject(ObjectFactory of) 
	throws CoreException;
	
	/**
	 * 自分自身に情報を読み込み
	 * 
	 */
	public abstract void unmarshallXMLObject(BetaType bt)
	throws CoreException;

	
}
