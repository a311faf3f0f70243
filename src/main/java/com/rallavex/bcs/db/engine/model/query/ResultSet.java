package com.rallavex.bcs.db.engine.model.query;

/**
 * Callers check hasNext before reading columns with getObject.
 */
public interface ResultSet {

	/**
	 * 结果集的元数据
	 *
	 * @return 结果集元数据
	 */
	ResultSetMetaData getMetaData();

	/**
	 * 是否有下一行
	 *
	 * @return 是否有下一行
	 */
	boolean hasNext();

	/**
	 * 拿到当前列对应的字段信息
	 *
	 * @param columnIndex 当前列索引
	 * @return 当前列对应的字段信息
	 */
	Object getObject(int columnIndex);

}
