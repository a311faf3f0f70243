package com.rallavex.tardis.sdk.client.dataset.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a delimited file to turn into a dataset.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileInfo {
    private String catalogName;
    private String schemaName;
    private String tableName;
    private FileType fileType;
    private String quote;
    private String delimiter;
    private boolean extractHeader;
    private String uri;
}
