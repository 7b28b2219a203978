package com.list.ontobase.core.repository;

/**
 * 存储管理合并分类 bulk 操作用的实体
 */
public class RepositoryTreeBulkEntry
{
    /**
     * run 的指定
     */
    public int number;

    /**
     * key
     */
    public byte[] key;

    /**
     * value
     */
    public byte[] value;
}
