/*
 * Answers an inference-trace request: it asks the store's reasoner how a given triple was derived
 * and converts each derivation into message objects, optionally expanding inferred premises into
 * nested derivations. reasonerVerify memoizes reasoner results in verifyCache, keyed by the
 * triple's string form. convertSendVerifyData and transformFrom call each other for the recursion,
 * and tripleSet records triples already expanded so a derivation cycle is not followed again. The
 * instance fields carry state across calls, so runnable clears inferList and tripleSet before each
 * run but keeps verifyCache.
 */
package com.list.ontobase.framework.msg.net;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.inference.Reasoner;
import com.list.ontobase.core.inference.rete.verify.VerifyingInfo;
import com.list.ontobase.core.inference.rete.verify.VerifyingStatement;
import com.list.ontobase.framework.msg.NetMessage;
import com.list.ontobase.framework.service.log.file.FileLogFactory;
import com.list.ontobase.framework.service.log.file.OntoLogger;
import com.list.ontobase.framework.service.store.Service;
import com.list.ontobase.framework.service.store.Store;
import com.list.ontobase.framework.service.store.StoreServiceManager;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.msg.inference.rete.verify.VerifyingInfoM;
import com.list.ontobase.msg.inference.rete.verify.VerifyingStatementM;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageExecution;
import com.list.ontobase.msg.message.ResponseMsg;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.TripleData;
import com.list.ontobase.msg.mgr.body.ResGetVertifyingInfoMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GetInferTraceNetMsg extends NetMessage {

	/**
	 * Result of the last run, copied into an array for the response.
	 */
	ArrayList<VerifyingInfoM> inferList = new ArrayList<VerifyingInfoM>();
	Reasoner reasoner = null;
	/**
	 * Keyed by Triple.toString(). runnable never clears it, so later lookups of the same triple on
	 * this object reuse the first reasoner result.
	 */
	HashMap<String, List<VerifyingInfo>> verifyCache = new HashMap<String, List<VerifyingInfo>>(); 
	/**
	 * Triples whose derivations have already been expanded within the current top-level
	 * derivation.
	 */
	HashSet<Triple> tripleSet = new HashSet<Triple>();
	
	@Override
	public MessageExecution getRunnable() {
		return new MessageExecution() {	

			@Override
			public void runnable() {
				ResponseMsg response = null;
				OntoLogger kLog = null;
				try { 
					inferList.clear();
					tripleSet.clear();
					kLog = FileLogFactory.getInstance().getSystemLogger();
					// Body layout: slot 0 is the service name, 1 the store name, 2 the triple to
					// trace, and 3 whether inferred premises are expanded recursively.
					TripleData tData = (TripleData) body.get(2);
					Triple t = (Triple)tData.getValue();
					boolean repeat = body.getBoolean(3);
					String serviceName = body.getString(0);
					String storeName = body.getString(1);					
					if(!PropManager.getInstance().getStoreProperties().duplicatedService( serviceName )){
						throw new IllegalBodyException(serviceName+"은 존재하지 않는 서비스 명입니다.");
					}
					/**
					 * 서비스 및 스토어 유효성 체크
					 */
					Service service = StoreServiceManager.getInstance().getServices( serviceName );
					if( service == null ){
						throw new IllegalBodyException("해당 서비스는 서비스 중이 아닙니다.");
					}
					if(!PropManager.getInstance().getStoreProperties().duplicateServiceStoreNameList( serviceName, storeName )){
						throw new IllegalBodyException(storeName+"은 존재하지 않는 스토어 명입니다.");
					}
					Store store = service.getStore( storeName );
					if( store == null ){
						throw new IllegalBodyException("해당 스토어는 서비스 중이 아닙니다.");
					}					
					// Kept in a field because the recursive helpers below reach the reasoner
					// through reasonerVerify.
					reasoner = store.getReasoner();	
					List<VerifyingInfo> traceList = reasonerVerify(t);		
					try {
						// If conversion throws, inferList keeps its cleared, empty contents and an
						// empty trace is sent with code 1.
						inferList = convertSendVerifyData(0, repeat, traceList);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					VerifyingInfoM[] sendTraceList = new VerifyingInfoM[inferList.size()]; 
					int cnt = 0;
					for( VerifyingInfoM vim : inferList )
						sendTraceList[cnt++] = vim;
					
					response = new ResponseMsg(1, new ResGetVertifyingInfoMsg(sendTraceList));
				}catch(IllegalBodyException e){
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				}catch (Exception e) {	
					e.printStackTrace();
					kLog.error(e);
					response = new ResponseMsg(-1, new StringData(e.getMessage()));
				} finally {
					send(response);
				}					
			}
		};
	}	
	
	/**
	 * depth 0 marks the top-level derivations of the requested triple and 1 marks any nested call.
	 * If transformFrom throws, the list built so far is returned and the remaining entries are
	 * dropped.
	 */
	private ArrayList<VerifyingInfoM> convertSendVerifyData( int depth, boolean repeat,  List<VerifyingInfo> data ) throws CoreException{
		ArrayList<VerifyingInfoM> _inferList = new ArrayList<VerifyingInfoM>();
		VerifyingInfoM tmp;
		for( VerifyingInfo vi : data ){
			try {
				tmp = transformFrom( vi, repeat );
				_inferList.add( tmp );
			}catch (Exception e) {
				e.printStackTrace();
				return _inferList;
			}
			// Clearing after each top-level entry lets the next derivation expand the same
			// premises again. Within one top-level entry, each matching triple is expanded once.
			if( depth == 0 )
				tripleSet.clear();
		}
		return _inferList;
	}
	
	/**
	 * A null entry yields an empty VerifyingInfoM rather than an error.
	 */
	private VerifyingInfoM transformFrom(VerifyingInfo v, boolean repeat) {

		VerifyingInfoM result = new VerifyingInfoM();
		if (v == null)
			return result;

		VerifyingStatementM baseM = new VerifyingStatementM();
		baseM.setInferred(v.getResult().isInferred());
		baseM.setTriple(v.getResult().getTriple());
		result.setBase(baseM);
		result.setRule(v.getRule());

		List<VerifyingStatementM> targetListM = new ArrayList<VerifyingStatementM>();
		HashSet<VerifyingStatementM> inferredTripleSet = new HashSet<VerifyingStatementM>();
		for (VerifyingStatement vs : v.getStatements()) {
			VerifyingStatementM target = new VerifyingStatementM();
			Triple t = vs.getTriple(); 
			target.setInferred(vs.isInferred());
			target.setTriple(t);
			
			// Statements that are not deferred keep their order. Deferred ones are appended after
			// them, in HashSet iteration order, once expanded.
			boolean isSetting = true;
			// With repeat set, an inferred premise not yet matched in tripleSet is held back for
			// expansion. Asserted premises and repeats of seen triples are added as they are.
			if( repeat && target.isInferred() && !alreadyVerifyTriple( t ) ){
				inferredTripleSet.add( target );
				isSetting = false;		
			}
			if( isSetting ) 
				targetListM.add(target);
		}		
		for( VerifyingStatementM vsm : inferredTripleSet ){
			try {
				// The triple is recorded before the recursive call, so a derivation that loops
				// back to it finds it in tripleSet and is not expanded again, which ends the
				// recursion.
				tripleSet.add( vsm.getTriple() );
				vsm.setVerifyingInfoMList( convertSendVerifyData( 1, repeat, reasonerVerify( vsm.getTriple() ) ) );
			} catch (CoreException e) {
				e.printStackTrace();
			}
			targetListM.add( vsm );
		}
		
		result.setStatements(targetListM);
		return result;
	}
	
	private List<VerifyingInfo> reasonerVerify(Triple t) throws CoreException{
		List<VerifyingInfo> result = null;
		
		// Example: tracing the same triple twice in one request, or across requests on this
		// object, calls reasoner.verify only once. A null from the reasoner is cached as null and
		// turned into a new empty list on each call.
		if( verifyCache.containsKey(t.toString()) ){
			result = verifyCache.get(t.toString());				
		}else{
			result = reasoner.verify(t); 
			verifyCache.put( t.toString(), result );
		}
		if( result == null ) result = new ArrayList<VerifyingInfo>();
		return result;
	}
	
	/**
	 * Linear scan using Triple.matches instead of a hash lookup on tripleSet.
	 */
	private boolean alreadyVerifyTriple( Triple t ){
		for( Triple ts : tripleSet ){
			if( t.matches(ts) )
				return true;
		}
		return false;
	}

	@Override
	public AbsDataFrame getInstance() {
		return new GetInferTraceNetMsg();
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		if( inferList != null ) inferList.clear();
		if( verifyCache != null )verifyCache.clear();
		if( tripleSet != null ) tripleSet.clear();
		
		inferList = null;
		reasoner = null;
		verifyCache = null;
		tripleSet = null;
	}
}
