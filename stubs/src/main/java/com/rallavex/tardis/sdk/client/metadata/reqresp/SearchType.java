package com.rallavex.tardis.sdk.client.metadata.reqresp;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): what a search looks for.
 */
public enum SearchType {
    TABLE
}
