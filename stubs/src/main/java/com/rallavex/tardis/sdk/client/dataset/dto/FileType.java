package com.rallavex.tardis.sdk.client.dataset.dto;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): file formats.
 */
public enum FileType {
    TEXT
}
