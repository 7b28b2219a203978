package com.list.ontobase.core.inference.rete.verify;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of an inference trace: the statement it gives, the rule and the statements the rule
 * took. The statement list is empty when no derivation is recorded.
 */
public class VerifyingInfo {

	private VerifyingStatement result;

	private String rule;

	/**
	 * Starts empty, so callers can add without a check. It turns null only if setStatements is
	 * given null.
	 */
	private List<VerifyingStatement> statements = new ArrayList<VerifyingStatement>();

	public VerifyingStatement getResult() {
		return result;
	}

	public void setResult(VerifyingStatement result) {
		this.result = result;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public List<VerifyingStatement> getStatements() {
		return statements;
	}

	public void setStatements(List<VerifyingStatement> statements) {
		this.statements = statements;
	}
}
