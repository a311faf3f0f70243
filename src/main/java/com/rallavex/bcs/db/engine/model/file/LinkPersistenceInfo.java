/*
 * Pairs a table with a view. The constructor throws ILLEGAL_ARGUMENT if either is null, so both
 * getters always return non-null values.
 */
package com.rallavex.bcs.db.engine.model.file;

import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;

public class LinkPersistenceInfo {

	private final BasicTable table;
	private final BasicTable view;

	public LinkPersistenceInfo(BasicTable table, BasicTable view) {
		if (null == table) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		if (null == view) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		this.table = table;
		this.view = view;
	}

	public BasicTable getTable() {
		return table;
	}

	public BasicTable getView() {
		return view;
	}

}
