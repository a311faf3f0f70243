/*
 * Holds what one file load needs: a line reader, its read config, the target table, a partition
 * value and an optional upload server config. The constructor checks the config, target and
 * partition up front, so the getters never see those as null. The reader and server config may be
 * null. getFileName joins the target table's name with a suffix taken from the file type.
 */
package com.rallavex.bcs.db.engine.model.file;

import com.rallavex.bcs.db.engine.constants.FileTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.file.read.FileReadConfig;
import com.rallavex.bcs.db.engine.model.file.server.UploadServerConfig;

import java.io.BufferedReader;

import org.apache.commons.lang3.StringUtils;

public class FilePersistenceInfo {

	private final BufferedReader inputStream;
	private final FileReadConfig readCondition;
	private final BasicTable persistenceTarget;
	private final String partitionValue;
	private final UploadServerConfig serverConfig;

	public FilePersistenceInfo(BufferedReader inputStream, FileReadConfig readCondition, BasicTable persistenceTarget,
							   UploadServerConfig serverConfig, String partitionValue) {
		if (null == readCondition) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		if (null == persistenceTarget) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		// isEmpty rejects null and "" but lets a whitespace-only value such as " " through.
		if (StringUtils.isEmpty(partitionValue)) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		this.inputStream = inputStream;
		this.readCondition = readCondition;
		this.serverConfig = serverConfig;
		this.persistenceTarget = persistenceTarget;
		this.partitionValue = partitionValue;
	}

	public BufferedReader getInputStream() {
		return inputStream;
	}

	public FileReadConfig getReadCondition() {
		return readCondition;
	}

	public BasicTable getPersistenceTarget() {
		return persistenceTarget;
	}

	public UploadServerConfig getServerConfig() {
		return serverConfig;
	}

	public String getPartitionValue() {
		return partitionValue;
	}

	public String getFileName() {
		// For a table named orders with the CSV type this gives "orders.csv".
		return persistenceTarget.getGuid().getTable() + "." + getFileSuffix();
	}

	private String getFileSuffix() {
		// FileReadConfig's constructor already refuses a null type, and this check repeats that
		// rule at the point of use.
		if (null == readCondition.getFileType()) {
			throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
		}
		if (FileTypeEnum.CSV == readCondition.getFileType()) {
			return "csv";
		}
		if (FileTypeEnum.TEXT == readCondition.getFileType()) {
			return "txt";
		}
		// Any other type yields its enum constant name as written, not a lower-case suffix like
		// csv or txt.
		return readCondition.getFileType().name();
	}

}
