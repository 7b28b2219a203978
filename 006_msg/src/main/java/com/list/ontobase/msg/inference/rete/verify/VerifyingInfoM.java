package com.list.ontobase.msg.inference.rete.verify;

import java.util.List;

/**
 * One node of an inference trace: the rule, the statement it gave and the statements it rests on.
 */
public class VerifyingInfoM {
	private String rule;
	private VerifyingStatementM base;

	/**
	 * An untyped list, kept and returned as the same reference.
	 */
	private List statements;

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public VerifyingStatementM getBase() {
		return base;
	}

	public void setBase(VerifyingStatementM base) {
		this.base = base;
	}

	public List getStatements() {
		return statements;
	}

	public void setStatements(List statements) {
		this.statements = statements;
	}
}
