/*
 * Base type for upload targets; each subclass reports its kind through uploadType.
 */
package com.rallavex.bcs.db.engine.model.file.server;

import com.rallavex.bcs.db.engine.constants.UploadTypeEnum;

public abstract class UploadServerConfig {

	/**
	 * 上传类型
	 *
	 * @return 上传类型
	 */
	public abstract UploadTypeEnum uploadType();

}
