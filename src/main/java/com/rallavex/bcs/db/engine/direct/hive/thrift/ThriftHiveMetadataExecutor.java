/*
 * Answers metadata requests for a Hive datasource by calling the metastore's Thrift service
 * directly. Every public operation goes through call, which opens a new socket to the configured
 * host and port, runs one or more client requests over it and closes it again, so no connection or
 * client is kept between calls. Listings and table details become the engine's Guid and TableData
 * models, and a Thrift failure becomes an EngineException carrying an error code for that
 * operation. The write, file and query operations of DirectMetadataExecutor throw
 * UnsupportedOperationException.
 */
package com.rallavex.bcs.db.engine.direct.hive.thrift;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bcs.db.engine.direct.DirectMetadataExecutor;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.BasicTable;
import com.rallavex.bcs.db.engine.model.DirectEngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.model.file.FileBackPersistenceInfo;
import com.rallavex.bcs.db.engine.model.file.FilePersistenceInfo;
import com.rallavex.bcs.db.engine.model.query.QueryData;
import com.rallavex.bcs.db.engine.model.query.QueryRequest;
import com.rallavex.bcs.db.engine.model.query.ResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.metastore.api.ThriftHiveMetastore;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * Hive 元数据执行器: reads databases, tables and columns from the Hive metastore's Thrift service
 * at the datasource's hostname and port, over one connection per call. Hive tables are not
 * written or queried through this executor.
 */
public class ThriftHiveMetadataExecutor implements DirectMetadataExecutor {

    /**
     * Timeout in milliseconds given to each TSocket, so a metastore that does not answer fails the
     * call instead of blocking it.
     */
    private static final int TIMEOUT_MS = 10_000;

    private final String hostname;

    private final int port;

    public ThriftHiveMetadataExecutor(DirectEngineConfig engineConfig) {
        DatasourceConfig datasourceConfig = engineConfig.getDatasourceConfig();
        this.hostname = datasourceConfig.getHostname();
        // The port is kept as text in the datasource config; a null or non-numeric value throws
        // NumberFormatException here, when the executor is built, not on first use.
        this.port = Integer.parseInt(datasourceConfig.getPort());
    }

    /**
     * Lets callers pass a client method reference or lambda that may throw TException, which call
     * passes on to the caller's catch.
     */
    @FunctionalInterface
    private interface MetastoreCall<T> {
        T call(ThriftHiveMetastore.Client client) throws TException;
    }

    /**
     * Runs one unit of work on a fresh connection. The finally block closes the transport even
     * when the request throws, so the client must not be kept or used after the lambda returns.
     * Several requests inside one lambda, as in searchTable, share one socket.
     */
    private <T> T call(MetastoreCall<T> metastoreCall) throws TException {
        TTransport transport = new TSocket(hostname, port, TIMEOUT_MS);
        try {
            transport.open();
            return metastoreCall.call(new ThriftHiveMetastore.Client(new TBinaryProtocol(transport)));
        } finally {
            transport.close();
        }
    }

    @Override
    public List<String> listSchemas(String catalog) {
        try {
            return call(ThriftHiveMetastore.Client::get_all_databases);
        } catch (TException e) {
            throw new EngineException(EngineErrorCode.GET_SCHEMA_LIST_ERROR, e);
        }
    }

    @Override
    public List<Guid> listTables(Guid schemaId) {
        try {
            List<Guid> tableGuidList = new ArrayList<>();
            // schemaId is copied with tableGuid for each name, so every returned Guid keeps its
            // catalog and schema and none of them share one object.
            for (String table : call(client -> client.get_all_tables(schemaId.getSchema()))) {
                tableGuidList.add(schemaId.tableGuid().setTable(table));
            }
            return tableGuidList;
        } catch (TException e) {
            throw new EngineException(EngineErrorCode.GET_TABLE_LIST_ERROR, e);
        }
    }

    /**
     * Tables of every database whose names hold the keyword; pageNumber counts from 0 and a
     * pageSize of 0 takes all.
     */
    @Override
    public List<Guid> searchTable(String tableName, int pageSize, int pageNumber) {
        try {
            List<Guid> found = call(client -> {
                List<Guid> tables = new ArrayList<>();
                // All databases and their tables are read over the one connection; contains is
                // case-sensitive, so the keyword "ord" matches orders but not ORDERS.
                for (String database : client.get_all_databases()) {
                    for (String table : client.get_all_tables(database)) {
                        if (table.contains(tableName)) {
                            tables.add(new Guid().setSchema(database).setTable(table));
                        }
                    }
                }
                return tables;
            });
            // Paging happens in memory after the full scan. With 25 matches, pageSize 10 and
            // pageNumber 2, from is 20 and the page holds items 20 to 24; pageNumber 3 gives from
            // 25 and an empty list, because from is capped at the list size.
            int from = Math.min(found.size(), pageSize * pageNumber);
            return pageSize == 0 ? found : found.subList(from, Math.min(found.size(), from + pageSize));
        } catch (TException e) {
            throw new EngineException(EngineErrorCode.SEARCH_METADATA_ERROR, e);
        }
    }

    /**
     * Columns and partition keys, the partition keys also ending the column list; the table's
     * comment parameter is its description.
     */
    @Override
    public TableData queryTableDetail(Guid tableGuid) {
        Table table;
        try {
            table = call(client -> client.get_table(tableGuid.getSchema(), tableGuid.getTable()));
        } catch (TException e) {
            throw new EngineException(EngineErrorCode.GET_TABLE_META_ERROR, e);
        }
        List<TableData.ColumnData> columns = convert(table.getSd().getCols());
        List<TableData.ColumnData> partitionColumns = convert(table.getPartitionKeys());
        // The same ColumnData objects end up in both lists, so a change to a partition column also
        // shows in columns.
        columns.addAll(partitionColumns);
        // A table without a parameters map gets a null description instead of failing.
        return new TableData().setGuid(tableGuid).setColumns(columns).setPartitionColumns(partitionColumns)
                .setDescription(table.getParameters() == null ? null : table.getParameters().get("comment"));
    }

    /**
     * A null field list gives an empty list that can still be changed, so the addAll in
     * queryTableDetail still works.
     */
    private List<TableData.ColumnData> convert(List<FieldSchema> fields) {
        List<TableData.ColumnData> columns = new ArrayList<>();
        if (fields == null) {
            return columns;
        }
        for (FieldSchema field : fields) {
            TableData.ColumnData columnData = new TableData.ColumnData();
            columnData.setName(field.getName());
            columnData.setDescription(field.getComment());
            // Every column is reported as nullable; the field schema carries no nullability.
            columnData.setNull(true);
            // Only the base type name is looked up: everything from the first ( or < onward is
            // dropped, so decimal(10,2) becomes DECIMAL and map<string,int> becomes MAP.
            columnData.setSourceType(SourceTypeEnum.getInstance(
                    field.getType().replaceAll("[(<].*", "").trim().toUpperCase(Locale.ROOT)));
            columns.add(columnData);
        }
        return columns;
    }

    @Override
    public boolean testAccessible() {
        try {
            // Listing the databases serves as the probe; only a TException gives false, and other
            // runtime failures still propagate.
            call(ThriftHiveMetastore.Client::get_all_databases);
            return true;
        } catch (TException e) {
            return false;
        }
    }

    @Override
    public BasicTable createTable4File(FilePersistenceInfo persistenceInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public BasicTable createTable(BasicTable basicTable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Pair<Long, Long> persistence(FilePersistenceInfo persistenceInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Pair<Long, Long> persistence(FileBackPersistenceInfo persistenceInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createView4File(BasicTable oldTable, BasicTable newTable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean updateFile(BasicTable oldTable, BasicTable newTable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFile(Guid tableGuid, Guid viewGuid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removePartition(BasicTable table, Pair<Long, Long> offset, String partitionValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public QueryData query(QueryRequest queryRequest, Long maxQueryTime) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultSet query(QueryRequest queryRequest) {
        throw new UnsupportedOperationException();
    }

    /**
     * Nothing to release, because each call opens and closes its own socket.
     */
    @Override
    public void close() throws EngineException {
    }
}
