package com.rallavex.tardis.sdk.client.metadata.dto;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): how a source's metadata is
 * refreshed; the stand-in engine reads its source at every call, so it holds no settings.
 */
public class RefreshConfig {
}
