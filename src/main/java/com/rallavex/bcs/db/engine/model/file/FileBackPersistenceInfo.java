/*
 * Extends the file persistence description with rows already held in memory as lists of strings,
 * next to the reader and settings inherited from FilePersistenceInfo.
 */
package com.rallavex.bcs.db.engine.model.file;

import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.file.read.FileReadConfig;
import com.rallavex.bcs.db.engine.model.file.server.UploadServerConfig;

import java.io.BufferedReader;
import java.util.List;

public class FileBackPersistenceInfo extends FilePersistenceInfo {

	private final List<List<String>> persistenceData;

	public FileBackPersistenceInfo(BufferedReader inputStream, FileReadConfig readCondition, BasicTable persistenceTarget,
								   UploadServerConfig serverConfig, String partitionValue,List<List<String>> persistenceData) {
		// The parent rejects a null read config, a null target or an empty partition value before
		// the rows are stored.
		super(inputStream, readCondition,persistenceTarget,serverConfig,partitionValue);
		// The list is stored as given, null included and not copied, so later changes to the
		// caller's list show through getPersistenceData.
		this.persistenceData = persistenceData;
	}

	public List<List<String>> getPersistenceData() {
		return persistenceData;
	}
}
