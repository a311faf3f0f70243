/*
 * Copies a local file into HDFS at data/upload/<fileName> under the connecting user's home, for an
 * HA nameservice described by an HDFSUploadServerConfig. It checks its arguments, builds a Hadoop
 * Configuration from the nameservice, namenode ids, RPC addresses and failover provider, and opens
 * a fresh FileSystem as the configured user. It then copies the file, keeping the local source,
 * and returns an UploadedModel holding the resulting hdfs URL tagged HDFS. Each failure surfaces
 * as an EngineException.
 */
package com.rallavex.bcs.db.engine.upload;

import com.rallavex.bcs.db.engine.constants.UploadTypeEnum;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.exception.FileErrorCode;
import com.rallavex.bcs.db.engine.model.file.server.HDFSUploadServerConfig;
import com.rallavex.bcs.db.engine.model.file.server.UploadServerConfig;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HDFSUploadAdaptor implements UploadAdaptor {

    private final static Logger log = LoggerFactory.getLogger(HDFSUploadAdaptor.class);

    @Override
    public UploadedModel upload(final String path, final String fileName, final UploadServerConfig uploadServerConfig) {
        if (StringUtils.isBlank(path)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        if (StringUtils.isBlank(fileName)) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        if (null == uploadServerConfig) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }

        // A config of any other class fails here with a ClassCastException, not an
        // EngineException.
        HDFSUploadServerConfig config = (HDFSUploadServerConfig) uploadServerConfig;

        Path clientPath = new Path(path);

        // Relative path; with user etl and fileName a.csv it resolves to
        // /user/etl/data/upload/a.csv.
        Path serverPath = new Path(getPath(fileName));

        FileSystem fileSystem;
        try {
            Configuration conf = new Configuration();
            String nameServices = config.getNameServices();
            String url = getHDFSUrl(nameServices);
            // No port goes here, because the nameservice is a logical name that the HA keys below
            // resolve to concrete namenodes.
            conf.set("fs.defaultFS", url);

            conf.set("dfs.nameservices", nameServices);

            // Each namenode id the client sees for the nameservice needs an rpc-address key, which
            // the loop below sets from getNodes.
            conf.set("dfs.ha.namenodes." + nameServices, config.getNodesString());

            for (String node : config.getNodes()) {
                conf.set("dfs.namenode.rpc-address." + nameServices + "." + node,
                        config.getNodeRpcAddress(node));
            }
            // ConfiguredFailoverProxyProvider makes the client try the listed namenodes to reach
            // the active one.
            conf.set("dfs.client.failover.proxy.provider." + nameServices,
                    "org.apache.hadoop.hdfs.server.namenode.ha.ConfiguredFailoverProxyProvider");

            // Connects as config.getUser(), which also decides the home directory used for
            // serverPath.
            // A new instance, closed after the copy: FileSystem.get would cache one more client on
            // every call, since each call's user is a new one.
            fileSystem = FileSystem.newInstance(new URI(url), conf, config.getUser());
        } catch (IOException | InterruptedException | URISyntaxException e) {
            log.error("upload error:" + e.getMessage());
            throw new EngineException(FileErrorCode.FILE_UPLOAD_ERROR, e);
        }

        // Try-with-resources on the existing variable closes the FileSystem after the copy,
        // whether or not it succeeds.
        try (fileSystem) {
            // false keeps the local source file after the copy.
            fileSystem.copyFromLocalFile(false, clientPath, serverPath);
        } catch (IOException e) {
            log.error("upload error:" + e.getMessage());
            throw new EngineException(FileErrorCode.FILE_UPLOAD_ERROR, e);
        }

        return new UploadedModel(getUploadPath(config.getNameServices(), config.getPort(), config.getUser(), fileName),
                UploadTypeEnum.HDFS);
    }

    private String getUploadPath(String nameServices, String port, String user, String fileName) {
        return getHDFSUrl(nameServices) + ":" + port + "/user/" + user + "/" + getPath(fileName);
    }

    private String getPath(String fileName) {
        return "data/upload/" + fileName;
    }

    private String getHDFSUrl(String nameServices) {
        return "hdfs://" + nameServices;
    }
}
