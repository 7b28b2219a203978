/*
 * Records one derivation: the inferred fact ID, the ID of the rule that produced it, and the IDs
 * of its input facts. The one-argument constructor leaves ruleID at 0 and froms null, so toString
 * then prints "froms=null". The froms list is stored as given, not copied.
 */
package com.list.ontobase.core.inference.rete;

import java.util.List;

public class DerivationInfo {

    private int to;
    private int ruleID;
    private List<Integer> froms;

    public DerivationInfo(int inferID) {
        this.to = inferID;
    }

    public DerivationInfo(int to, int ruleID, List<Integer> froms) {
        this.to = to;
        this.ruleID = ruleID;
        this.froms = froms;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getRuleID() {
        return ruleID;
    }

    public void setRuleID(int ruleID) {
        this.ruleID = ruleID;
    }

    public List<Integer> getFroms() {
        return froms;
    }

    public void setFroms(List<Integer> froms) {
        this.froms = froms;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[to=" + to + "]");
        sb.append(" [rule id=" + ruleID + "]");
        sb.append(" [froms=" + froms + "]");
        return sb.toString();
    }
}
