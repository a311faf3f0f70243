package com.rallavex.bcs.model;

/**
 * dataset的类型
 *
 */
public enum DatasetType {

  /** virtualdataset */
  VIRTUAL_DATASET,

  /** physicaldataset */
  PHYSICAL_DATASET
}
