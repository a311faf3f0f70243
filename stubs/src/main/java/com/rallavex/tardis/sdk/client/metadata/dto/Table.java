package com.rallavex.tardis.sdk.client.metadata.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a table's metadata.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Table {
    private String catalogName;
    private String schemaName;
    private String tableName;
    private String comment;
    private java.util.List<Column> columns;
    private java.util.List<Column> partitionColumns;
}
