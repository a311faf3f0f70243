package com.rallavex.tardis.sdk.client.dataset;

import com.rallavex.tardis.sdk.client.Result;
import com.rallavex.tardis.sdk.client.dataset.dto.FileInfo;
import com.rallavex.tardis.sdk.client.dataset.reqresp.DeleteFileDatasetRequest;
import com.rallavex.tardis.sdk.client.dataset.reqresp.FileToDatasetResponse;
import com.rallavex.tardis.sdk.engine.AirEngine;

/**
 * Stand-in for the AIR engine client SDK (no registry serves it): file datasets of the stand-in
 * engine.
 */
public class DatasetClient {

    private final AirEngine engine;

    public DatasetClient(AirEngine engine) {
        this.engine = engine;
    }

    public Result<FileToDatasetResponse> fileToDataset(FileInfo fileInfo) {
        return engine.fileToDataset(fileInfo);
    }

    public Result<Boolean> deleteFileDataset(DeleteFileDatasetRequest request) {
        return engine.schemaDdl(request.getCatalogName(), "DROP TABLE IF EXISTS \"%s\".\"%s\" CASCADE",
                request.getSchemaName(), request.getTableName());
    }
}
