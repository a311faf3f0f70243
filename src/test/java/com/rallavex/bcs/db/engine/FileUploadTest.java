/*
 * Tests file upload and AIR file persistence against a real single-node HDFS started in-process.
 * The cluster and the upload server config pointing at it are created once before all tests and
 * shared, and the cluster is shut down after the last test. The first test checks the bytes that
 * land in HDFS. The second follows a CSV from persistence through a typed view and a query, then
 * removes both table and view.
 */
package com.rallavex.bcs.db.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.constants.FileDelimiterEnum;
import com.rallavex.bcs.db.engine.constants.FileQuoteEnum;
import com.rallavex.bcs.db.engine.constants.UploadTypeEnum;
import com.rallavex.bcs.db.engine.model.BasicColumn;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.LinkPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.read.CSVReadConfig;
import com.rallavex.bcs.db.engine.model.file.read.ReplaceTypeEnum;
import com.rallavex.bcs.db.engine.model.file.server.HDFSUploadServerConfig;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.upload.UploadAdaptorSelector;
import com.rallavex.bcs.db.engine.upload.model.UploadedModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uploads to an HDFS MiniDFSCluster, and AIR file persistence through it.
 */
class FileUploadTest {

    /**
     * Shared by every test and built in startHdfs, so no test may run before it.
     */
    private static MiniDFSCluster cluster;

    /**
     * Holds the NameNode's port as it was after startup, so it is valid only while the cluster
     * runs.
     */
    private static HDFSUploadServerConfig hdfs;

    @BeforeAll
    static void startHdfs(@TempDir Path base) throws Exception {
        Configuration conf = new Configuration();
        // The cluster keeps its storage under JUnit's temporary directory. With permission checks
        // off, the upload user can write anywhere in HDFS.
        conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, base.toString());
        conf.setBoolean("dfs.permissions.enabled", false);
        cluster = new MiniDFSCluster.Builder(conf).numDataNodes(1).build();
        // waitActive blocks until the NameNode and the single DataNode are ready, so the port read
        // next is live.
        cluster.waitActive();
        int port = cluster.getNameNodePort();
        // The NameNode port chosen at startup is passed both inside the address and again as the
        // last argument.
        hdfs = new HDFSUploadServerConfig("localhost", "nn1", "127.0.0.1:" + port, "loader", String.valueOf(port));
    }

    @AfterAll
    static void stopHdfs() {
        cluster.shutdown();
    }

    /**
     * Resolves the FileSystem from the URI's scheme and authority and reads the whole file,
     * closing the stream afterwards.
     */
    private static byte[] read(String uri) throws Exception {
        try (InputStream in = FileSystem.get(URI.create(uri), new Configuration()).open(new org.apache.hadoop.fs.Path(uri))) {
            return in.readAllBytes();
        }
    }

    @Test
    void uploadPutsTheFileIntoHdfs(@TempDir Path local) throws Exception {
        byte[] content = "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8);
        File file = Files.write(local.resolve("local.csv"), content).toFile();
        // The remote name "upload.csv" replaces the local "local.csv". The URI lands under the
        // loader user's data/upload directory, and the bytes read back must match exactly.
        UploadedModel uploaded = UploadAdaptorSelector.getInstance().upload(file.getPath(), "upload.csv", hdfs);
        assertEquals(UploadTypeEnum.HDFS, uploaded.getUploadType());
        assertTrue(uploaded.getUri().endsWith("/user/loader/data/upload/upload.csv"), uploaded.getUri());
        assertArrayEquals(content, read(uploaded.getUri()));
    }

    @Test
    void airPersistenceLoadsTheFileThroughHdfs() {
        // The AIR config comes from AirEngineTest. A system catalog "sys" has to be registered
        // before persistence can write into it.
        EngineConfig config = AirEngineTest.air("files");
        assertTrue(CatalogService.INSTANCE.addSystemCatalog(EngineTypeEnum.AIR, "sys", config));
        BasicTable table = new BasicTable(new Guid("sys", "uploads", "scores"), Arrays.asList(
                new BasicColumn("a", "VARCHAR"), new BasicColumn("b", "BIGINT"), new BasicColumn("c", "VARCHAR")));
        // The sample has a header line, a quoted field that contains a comma, two empty fields and
        // a backslash.
        String csv = "name,points,born\nann,12,2020-01-02\n\"ben, jr\",,\ncid\\7,7,2021-02-03\n";
        CSVReadConfig readConfig = new CSVReadConfig(FileQuoteEnum.DOUBLE_QUOTATION, FileDelimiterEnum.COMMA, true,
                ReplaceTypeEnum.NULL);
        // persistence returns null when it succeeds. No local scores.csv is left under
        // ./temp/uploadFiles afterwards.
        assertNull(FileService.getInstance().persistence(config, new FilePersistenceInfo(
                new BufferedReader(new StringReader(csv)), readConfig, table, hdfs, "1")));
        assertFalse(new File("./temp/uploadFiles/scores.csv").exists());

        // The view renames the raw columns a, b and c to name, points and born and gives them
        // BIGINT and DATE types.
        BasicTable view = new BasicTable(new Guid("sys", "uploads", "scores_v"), Arrays.asList(
                new BasicColumn("name", "VARCHAR"), new BasicColumn("points", "BIGINT"), new BasicColumn("born", "DATE")));
        FileService.getInstance().linkToPersistence(config, new LinkPersistenceInfo(table, view));
        QueryRequest request = new QueryRequest();
        request.setSql("SELECT name, points, born FROM sys.uploads.scores_v ORDER BY name");
        List<List<Object>> rows = QueryEngineService.getInstance().queryData(config,
                QueryEngineService.getInstance().submitQuery(config, request), null).getData();
        // The header line is not a data row, so three rows come back, sorted by name. The points
        // value comes back as the Long 12 and born is compared through its string form.
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList("ann", 12L, "2020-01-02"), Arrays.asList(rows.get(0).get(0), rows.get(0).get(1),
                rows.get(0).get(2).toString()));
        // The quoted comma stays inside one value, and the empty fields became SQL nulls because
        // the read config uses ReplaceTypeEnum.NULL.
        assertEquals(Arrays.asList("ben, jr", null, null), rows.get(1));
        // The backslash is kept literally instead of acting as an escape.
        assertEquals("cid\\7", rows.get(2).get(0));

        // remove drops both the raw table and the view, leaving the uploads schema with no tables.
        assertTrue(FileService.getInstance().remove(config, table.getGuid(), view.getGuid()));
        assertTrue(MetadataService.INSTANCE.queryTableList(EngineTypeEnum.AIR, config, new Guid("sys", "uploads", null)).isEmpty());
    }
}
