package com.rallavex.tardis.sdk.client.job.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a job's result rows and columns.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class JobData {
    private java.util.List<java.util.List<Object>> data;
    private java.util.List<Column> columns;
}
