/*
 * Entry point for the guid types: toGuid returns the dotted identifier, and the static factories
 * hand out empty builders for the space, dataset and column levels.
 */
package com.rallavex.bcs.guid;

/**
 * Guid适用范围(Guid构建范围必须在适用范围内),名称空间>=数据集>=字段
 */
@Deprecated
public interface Guid {
    String toGuid();

    /**
     * 创建字段Guid
     *
     * @return
     */
    static ColumnGuid.Builder newColumnGuidBuilder() {
        return new ColumnGuid.Builder();
    }

    /**
     * 创建数据集Guid
     *
     * @return
     */
    static DatasetGuid.Builder newDatasetGuidBuilder() {
        return new DatasetGuid.Builder();
    }


    /**
     * 创建名称空间Guid
     *
     * @return
     */
    static SpaceGuid.Builder newSpaceGuidBuilder() {
        return new SpaceGuid.Builder();
    }


}
