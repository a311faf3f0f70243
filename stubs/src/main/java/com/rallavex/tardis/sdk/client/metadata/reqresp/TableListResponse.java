package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): the tables of a schema.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TableListResponse {
    private java.util.List<String> tableList;
}
