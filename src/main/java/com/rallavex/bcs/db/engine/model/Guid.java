package com.rallavex.bcs.db.engine.model;

import com.rallavex.bcs.db.engine.utils.GuidUtils;

import java.util.StringJoiner;
import java.util.stream.Stream;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import org.apache.commons.lang3.StringUtils;

/**
 * 库表标识: catalog, schema and table of an engine object; the parts that are set name a catalog,
 * a schema or a table.
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
public class Guid {

    private String catalog;

    private String schema;

    private String table;

    public Guid(String catalog, String schema, String table) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * 表级 guid 的副本
     */
    public Guid tableGuid() {
        // Returns a new object, so the chained setters on the copy leave this guid unchanged.
        return new Guid(catalog, schema, table);
    }

    /**
     * schema 级 guid 的副本, 不带表名
     */
    public Guid schemaGuid() {
        return new Guid(catalog, schema, null);
    }

    /**
     * "catalog"."schema"."table", each part in double quotes
     */
    public String toPrestoString() {
        StringJoiner joiner = new StringJoiner(".");
        // Blank parts are skipped rather than written as empty quotes, so a null catalog with
        // schema s and table t gives "s"."t". An embedded quote is doubled, so a"b becomes "a""b".
        Stream.of(catalog, schema, table).filter(StringUtils::isNotBlank)
                .forEach(part -> joiner.add("\"" + part.replace("\"", "\"\"") + "\""));
        return joiner.toString();
    }

    @Override
    public String toString() {
        return GuidUtils.parse(this);
    }
}
