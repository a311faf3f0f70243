package com.rallavex.bcs.db.engine.trino.model;

import com.rallavex.bcs.db.engine.model.BasicColumn;

import java.net.URI;
import java.util.List;

import lombok.Data;

/**
 * One response of the coordinator's statement protocol, parsed by fastjson.
 */
@Data
public class PrestoResponse {

    private String id;

    /**
     * Null on the last page; PrestoResultSet stops fetching once it sees that.
     */
    private URI nextUri;

    private List<BasicColumn> columns;

    private List<List<Object>> data;

    private PrestoError error;

    /**
     * 查询错误
     */
    @Data
    public static class PrestoError {

        private String message;
    }
}
