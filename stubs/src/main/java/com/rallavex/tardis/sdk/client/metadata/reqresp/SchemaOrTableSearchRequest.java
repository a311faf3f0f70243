package com.rallavex.tardis.sdk.client.metadata.reqresp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): a paged keyword search over catalogs.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SchemaOrTableSearchRequest {
    private SearchType searchType;
    private int pageSize;
    private int pageNumber;
    private String keyword;
    private java.util.List<String> catalog;
}
