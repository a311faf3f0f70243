/*
 * Marker for error-code types; RallavexException reads their getCode value as the message key.
 */
package com.rallavex.bcs.errorcode;

import com.rallavex.bcs.Code;

public interface RallavexErrorCode extends Code {
}
