/*
 * Lets a queued message carry the ID of its work record and a one-character work type.
 */
package com.list.ontobase.framework.service.store;

public interface Work {

    /**
     * workIDを取得する。
     * @return workID
     */
    public int getWorkID();
    
    /**
     * workIDを設定する。
     */
    public void setWorkID(int _id);
    
    /**
     * workのタイプを取得する。
     */
    public char getWorkType();
}
