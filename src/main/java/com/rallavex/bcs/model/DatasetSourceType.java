/*
 * Contract for a dataset source kind that exposes a string code.
 */
package com.rallavex.bcs.model;

/**
 * 数据类型
 *
 */
public interface DatasetSourceType {
    String getCode();
}
