/*
 * A mutable query request whose accessors, equals and toString come from Lombok's @Data.
 */
package com.rallavex.bcs.db.engine.model.query;

import com.rallavex.bcs.db.engine.model.Guid;

import java.util.List;

import lombok.Data;

@Data
public class QueryRequest {

	private String sql;

	private Integer queryMode;

	private List<Guid> tables;

}
