/*
 * Distinct BasicColumn subtype that adds no state beyond the inherited name and type.
 */
package com.rallavex.bcs.db.engine.sql.model;

import com.rallavex.bcs.db.engine.model.BasicColumn;

public class PartitionColumn extends BasicColumn {

	public PartitionColumn(String name, String type) {
		super(name, type);
	}

}
