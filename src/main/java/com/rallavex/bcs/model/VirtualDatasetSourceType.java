/*
 * The only source kind for virtual datasets, coded by its constant name.
 */
package com.rallavex.bcs.model;

/**
 * virtualdataset的类型
 *
 */
public enum VirtualDatasetSourceType implements DatasetSourceType {
    DATASET;

    @Override
    public String getCode() {
        return this.name();
    }
}
