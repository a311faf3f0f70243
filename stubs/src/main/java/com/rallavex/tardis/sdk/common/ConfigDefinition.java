package com.rallavex.tardis.sdk.common;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): the settings of an Sdk.
 */
public enum ConfigDefinition {
    BASE_URL, TENANT, CLOUD_ACCOUNT, CONNECT_TIMEOUT, READ_TIMEOUT
}
