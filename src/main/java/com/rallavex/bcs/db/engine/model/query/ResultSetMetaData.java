package com.rallavex.bcs.db.engine.model.query;

/**
 * Describes the columns of a ResultSet; index base is up to the implementation.
 */
public interface ResultSetMetaData {

	/**
	 * 结果集的列总数
	 *
	 * @return 列总数
	 */
	int getColumnCount();

	/**
	 * 拿到对应列的类型
	 *
	 * @param columnIndex 列的索引
	 * @return 类型名
	 */
	String getColumnTypeName(int columnIndex);

	/**
	 * 拿到对应列的列名
	 *
	 * @param columnIndex 列的索引
	 * @return 列名
	 */
	String getColumnName(int columnIndex);
}
