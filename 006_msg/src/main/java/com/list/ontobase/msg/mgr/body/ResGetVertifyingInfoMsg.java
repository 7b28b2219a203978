/*
 * Converts VerifyingInfoM trees to nested ArrayData frames and builds them back. Each
 * VerifyingInfoM becomes one array: frame 0 is an IntData, frame 1 is the rule string, frame 2 is
 * a two-frame array with the base statement's inferred flag and triple, and one three-frame array
 * per statement follows. Each statement array holds the statement's flag, its triple and an array
 * of child VerifyingInfoM encoded the same way. writeSubVerifying and readSubVerifying recurse
 * through this layout with getVerifyingInfoM, so the writer and the reader must agree at every
 * depth.
 */
package com.list.ontobase.msg.mgr.body;

import com.hp.hpl.jena.graph.Triple;
import com.list.ontobase.msg.inference.rete.verify.VerifyingInfoM;
import com.list.ontobase.msg.inference.rete.verify.VerifyingStatementM;
import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.message.query.TripleData;

import java.util.ArrayList;
import java.util.List;

public class ResGetVertifyingInfoMsg extends MessageBody{

	/**
	 * Single-info form, where the body has one slot, so getVerifyingInfos returns an array of
	 * length one.
	 */
	public ResGetVertifyingInfoMsg(VerifyingInfoM v) {
		super(1);
		List slist = v.getStatements();
		int cnt = 0;
		int index = 0;
		AbsDataFrame data[] = new AbsDataFrame[slist.size()+3];

		// The stored number is the total frame count, not the statement count. For example, two
		// statements give 5, and the reader then decodes indices 3 and 4.
		data[cnt++] = new IntData(slist.size()+3);
		data[cnt++] = new StringData(v.getRule());

		VerifyingStatementM base = v.getBase();
		AbsDataFrame baseData[] = new AbsDataFrame[2];
		baseData[0] = new BooleanData(base.isInferred());
		baseData[1] = new TripleData(base.getTriple());
		data[cnt++] = new ArrayData(baseData);

		while(index < slist.size()) {
			VerifyingStatementM vim = (VerifyingStatementM)slist.get(index++);
			AbsDataFrame sdata[] = new AbsDataFrame[3];

			sdata[0] = new BooleanData(vim.isInferred());
			sdata[1] = new TripleData(vim.getTriple());
			// Recursion stops at statements whose child list is null or empty, where an empty
			// ArrayData is written.
			sdata[2] = writeSubVerifying(vim.getVerifyingInfoMList());

			data[cnt++] = new ArrayData(sdata);
		}
		set(0, new ArrayData(data));
	}


	private ArrayData writeSubVerifying(List datalist) {
		// A null child list is written as an empty array, so the reader always finds an ArrayData
		// at statement position 2.
		if(datalist == null) {
			datalist = new ArrayList();
		}
		AbsDataFrame result[] = new AbsDataFrame[datalist.size()];
		int resultCnt = 0;
		int idx = 0;
		while(idx < datalist.size()) {
			VerifyingInfoM v = (VerifyingInfoM)datalist.get(idx++);
			List slist = v.getStatements();
			int cnt = 0;
			int index = 0;
			AbsDataFrame data[] = new AbsDataFrame[slist.size()+3];

			data[cnt++] = new IntData(slist.size()+3);
			data[cnt++] = new StringData(v.getRule());

			VerifyingStatementM base = v.getBase();
			AbsDataFrame baseData[] = new AbsDataFrame[2];
			baseData[0] = new BooleanData(base.isInferred());
			baseData[1] = new TripleData(base.getTriple());
			data[cnt++] = new ArrayData(baseData);

			while(index < slist.size()) {
				VerifyingStatementM vim = (VerifyingStatementM)slist.get(index++);
				AbsDataFrame sdata[] = new AbsDataFrame[3];

				sdata[0] = new BooleanData(vim.isInferred());
				sdata[1] = new TripleData(vim.getTriple());
				sdata[2] = writeSubVerifying(vim.getVerifyingInfoMList());

				data[cnt++] = new ArrayData(sdata);
			}
			result[resultCnt++] = new ArrayData(data);
		}
		return new ArrayData(result);
	}

	/**
	 * Reverses writeSubVerifying by decoding each element as one VerifyingInfoM with
	 * getVerifyingInfoM, which calls back here for deeper statements. An empty array gives an
	 * empty list.
	 */
	private List readSubVerifying(AbsDataFrame[] subData) {
		List result = new ArrayList();
		int idx = 0;
		while(idx < subData.length) {
			ArrayData VerifyingInfoArrayData = (ArrayData)subData[idx++];
			VerifyingInfoM verifyingInfom = getVerifyingInfoM(VerifyingInfoArrayData.getValue());
			result.add(verifyingInfom);
		}
		return result;
	}

	/**
	 * Writes one body slot per element, each laid out like the single-info constructor. An empty
	 * array gives a body with no slots.
	 */
	public ResGetVertifyingInfoMsg(VerifyingInfoM vArray[]) {
		super(vArray.length);
		int idx = 0;
		while(idx < vArray.length) {
			VerifyingInfoM v = vArray[idx];
			List slist = v.getStatements();
			int cnt = 0;
			int index = 0;
			AbsDataFrame data[] = new AbsDataFrame[slist.size()+3];

			data[cnt++] = new IntData(slist.size()+3);
			data[cnt++] = new StringData(v.getRule());

			VerifyingStatementM base = v.getBase();
			AbsDataFrame baseData[] = new AbsDataFrame[2];
			baseData[0] = new BooleanData(base.isInferred());
			baseData[1] = new TripleData(base.getTriple());
			data[cnt++] = new ArrayData(baseData);

			while(index < slist.size()) {
				VerifyingStatementM vim = (VerifyingStatementM)slist.get(index++);
				AbsDataFrame sdata[] = new AbsDataFrame[3];

				sdata[0] = new BooleanData(vim.isInferred());
				sdata[1] = new TripleData(vim.getTriple());
				sdata[2] = writeSubVerifying(vim.getVerifyingInfoMList());

				data[cnt++] = new ArrayData(sdata);
			}
			set(idx++, new ArrayData(data));
		}
	}

	private VerifyingInfoM getVerifyingInfoM(AbsDataFrame[] data){
		VerifyingInfoM result = new VerifyingInfoM();
		int statementSize = ((IntData)data[0]).getValue();
		String rule = ((StringData)data[1]).getValue();

		AbsDataFrame[] d = ((ArrayData)data[2]).getValue();
		VerifyingStatementM base = new VerifyingStatementM();
		boolean isInferred = ((BooleanData)d[0]).getValue();
		Triple t = ((TripleData)d[1]).getValue();
		base.setTriple(t);
		base.setInferred(isInferred);
		result.setBase(base);

		List list = new ArrayList();
		// Starts at 3 because frames 0 to 2 hold the count, the rule and the base statement. It
		// stops before the stored total, so it visits each statement frame exactly once.
		for(int index = 3; index < statementSize; index++) {
			AbsDataFrame[] statementData = ((ArrayData)data[index]).getValue();
			isInferred = ((BooleanData)statementData[0]).getValue();
			t = ((TripleData)statementData[1]).getValue();
			AbsDataFrame[] subData = ((ArrayData)statementData[2]).getValue();

			VerifyingStatementM vsm = new VerifyingStatementM();
			vsm.setTriple(t);
			vsm.setInferred(isInferred);
			// Only statements get child lists here; the base statement's array has just two
			// frames, so it carries no children.
			vsm.setVerifyingInfoMList(readSubVerifying(subData));
			list.add(vsm);
		}
		result.setRule(rule);
		result.setStatements(list);
		return result;
	}

	public VerifyingInfoM[] getVerifyingInfos() {
		// Decodes as many slots as getSize reports, each one independently through
		// getVerifyingInfoM.
		VerifyingInfoM result[] = new VerifyingInfoM[this.getSize()];
		int idx = 0;
		AbsDataFrame[] data = null;
		while(idx < result.length) {

			data = ((ArrayData)get(idx)).getValue();
			result[idx] = getVerifyingInfoM(data);
			idx++;
		}
		return result;
	}

	public ResGetVertifyingInfoMsg(){

	}


	@Override
	public AbsDataFrame getInstance() {
		return new ResGetVertifyingInfoMsg();
	}

}
