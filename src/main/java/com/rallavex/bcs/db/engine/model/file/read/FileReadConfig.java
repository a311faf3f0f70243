/*
 * Base read configuration holding the file type and the replace type. Subclasses such as
 * CSVReadConfig add details for a particular format.
 */
package com.rallavex.bcs.db.engine.model.file.read;

import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;

/**
 * 文件读取配置
 */
public class FileReadConfig {

	/**
	 * 文件类型
	 */
	private final FileTypeEnum fileType;

	/**
	 * 替换类型
	 */
	private final ReplaceTypeEnum replaceType;

	public FileReadConfig(FileTypeEnum fileType, ReplaceTypeEnum replaceType) {
		// The type must be non-null because FilePersistenceInfo derives the file suffix from it.
		// replaceType is not checked.
		if (null == fileType) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		this.fileType = fileType;
		this.replaceType = replaceType;
	}

	public FileTypeEnum getFileType() {
		return fileType;
	}

	public ReplaceTypeEnum getReplaceType() {
		return replaceType;
	}
}
