package com.rallavex.tardis.sdk.client.job.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a result column.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Column {
    private String name;
    private String type;
}
