package com.rallavex.tardis.sdk.client.metadata.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a column's metadata.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Column {
    private String name;
    private String type;
    private String comment;
    private boolean nullable;
    private boolean engineSupport;
}
