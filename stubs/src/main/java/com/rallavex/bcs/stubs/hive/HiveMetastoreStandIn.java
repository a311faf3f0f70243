package com.rallavex.bcs.stubs.hive;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.NoSuchObjectException;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.metastore.api.ThriftHiveMetastore;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Stand-in for a Hive metastore, which does not run here: serves the metastore's Thrift interface
 * on a loopback port from the databases and tables registered on it, answering only
 * get_all_databases, get_all_tables and get_table.
 */
public class HiveMetastoreStandIn implements AutoCloseable {

    private final Map<String, Map<String, Table>> databases = new ConcurrentHashMap<>();
    private final TServerSocket serverSocket;
    private final TServer server;

    public HiveMetastoreStandIn() throws TTransportException {
        serverSocket = new TServerSocket(new InetSocketAddress("127.0.0.1", 0));
        ThriftHiveMetastore.Iface handler = (ThriftHiveMetastore.Iface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ThriftHiveMetastore.Iface.class},
                (proxy, method, args) -> answer(method.getName(), args));
        server = new TThreadPoolServer(new TThreadPoolServer.Args(serverSocket)
                .processor(new ThriftHiveMetastore.Processor<>(handler))
                .protocolFactory(new TBinaryProtocol.Factory()));
        Thread thread = new Thread(server::serve, "hive-metastore-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getServerSocket().getLocalPort();
    }

    public void addTable(String database, String table, List<FieldSchema> columns, List<FieldSchema> partitionKeys,
                         String comment) {
        // Only the columns go into the storage descriptor; no location, serde or table type is
        // set, though tables from a real metastore normally carry them.
        StorageDescriptor storage = new StorageDescriptor();
        storage.setCols(columns);
        Table hiveTable = new Table();
        hiveTable.setDbName(database);
        hiveTable.setTableName(table);
        hiveTable.setSd(storage);
        hiveTable.setPartitionKeys(partitionKeys);
        hiveTable.setParameters(comment == null ? Collections.emptyMap() : Collections.singletonMap("comment", comment));
        databases.computeIfAbsent(database, key -> new ConcurrentHashMap<>()).put(table, hiveTable);
    }

    private Object answer(String call, Object[] args) throws Exception {
        switch (call) {
            case "get_all_databases":
                return new ArrayList<>(databases.keySet());
            case "get_all_tables":
                return new ArrayList<>(tables((String) args[0]).keySet());
            case "get_table":
                Table table = tables((String) args[0]).get((String) args[1]);
                if (table == null) {
                    throw new NoSuchObjectException(args[0] + "." + args[1] + " table not found");
                }
                return table;
            default:
                // Every other metastore call, get_database among them, fails here with
                // MetaException, where a real metastore would answer it.
                throw new MetaException("not answered by the stand-in metastore: " + call);
        }
    }

    private Map<String, Table> tables(String database) throws NoSuchObjectException {
        Map<String, Table> tables = databases.get(database);
        if (tables == null) {
            throw new NoSuchObjectException(database + " database not found");
        }
        return tables;
    }

    @Override
    public void close() {
        server.stop();
        serverSocket.close();
    }
}
