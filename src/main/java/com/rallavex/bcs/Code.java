/*
 * Contract for types that expose their identifying value as a string code.
 */
package com.rallavex.bcs;

public interface Code{
    String getCode();
}
