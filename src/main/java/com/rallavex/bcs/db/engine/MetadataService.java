/*
 * Answers metadata lookups (schema lists, table lists, table search and table detail) by
 * delegating to a MetadataAdaptor chosen per engine type and logging how long each call took. The
 * eager INSTANCE builds the adaptor map at class load, and the Presto entry is wired to the Presto
 * query adaptor held by QueryEngineService, so that singleton is created first. searchTable drops
 * keywords outside an allowed character set before any adaptor is called.
 */
package com.rallavex.bcs.db.engine;

import com.rallavex.bcs.db.engine.adaptor.MetadataAdaptor;
import com.rallavex.bcs.db.engine.air.AirMetadataAdaptor;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.direct.DirectMetadataAdaptor;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.TableData;
import com.rallavex.bcs.db.engine.trino.PrestoMetadataAdaptor;
import com.rallavex.bcs.db.engine.utils.StopWatch;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataService {


    public static final Logger LOG = LoggerFactory.getLogger(MetadataService.class);

    public static final MetadataService INSTANCE = new MetadataService();

    private final Map<EngineTypeEnum, MetadataAdaptor> metadataAdaptorImmutableMap;


    private MetadataService() {
        metadataAdaptorImmutableMap = new EnumMap<>(EngineTypeEnum.class);
        metadataAdaptorImmutableMap.put(EngineTypeEnum.AIR, new AirMetadataAdaptor());
        metadataAdaptorImmutableMap.put(EngineTypeEnum.NORMAL, new DirectMetadataAdaptor());
        // Loading this class therefore also initialises QueryEngineService; if its getAdaptor
        // throws, MetadataService cannot initialise. The Presto metadata adaptor shares the same
        // query adaptor instance that QueryEngineService dispatches to.
        metadataAdaptorImmutableMap.put(EngineTypeEnum.PRESTO, new PrestoMetadataAdaptor(QueryEngineService.getInstance().getAdaptor(EngineTypeEnum.PRESTO)));
    }


    /**
     * query schema list
     */
    public List<Guid> querySchemaList(EngineTypeEnum engineType, EngineConfig engineConfig, String catalogName) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start(String.format("【%s】query schema list", catalogName));
        List<Guid> schemaGuidList = getMetadataAdaptor(engineType).querySchemaList(engineConfig, catalogName);
        // The timing is logged only on success; if the adaptor throws, stop and the log line are
        // skipped.
        LOG.info(stopWatch.stop().prettyPrint());
        return schemaGuidList;
    }


    /**
     * query table list
     */
    public List<Guid> queryTableList(EngineTypeEnum engineType, EngineConfig engineConfig, Guid guid) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start(String.format("【%s】query table list", guid));
        List<Guid> tableGuidList = getMetadataAdaptor(engineType).queryTableList(engineConfig, guid);
        LOG.info(stopWatch.stop().prettyPrint());
        return tableGuidList;
    }


    /**
     * search table list
     */
    public List<Guid> searchTable(EngineTypeEnum engineType, EngineConfig engineConfig, List<String> catalogNameList, String word, int pageSize, int index) {
        // 关键字不合法时返回空列表
        if (!checkSearchKeyValid(word)) {
            // An invalid keyword yields an immutable empty list, so callers must not add to the
            // result; a null word fails with NullPointerException inside checkSearchKeyValid.
            return Collections.emptyList();
        }
        StopWatch stopWatch = new StopWatch();
        stopWatch.start(String.format("【%s】search table list", word));
        List<Guid> tableGuidList = getMetadataAdaptor(engineType).searchTable(engineConfig, catalogNameList, word, pageSize, index);
        LOG.info(stopWatch.stop().prettyPrint());
        return tableGuidList;
    }

    /**
     * query table detail
     */
    public TableData queryTableDetail(EngineTypeEnum engineType, EngineConfig engineConfig, Guid tableGuid) {

        StopWatch stopWatch = new StopWatch();
        stopWatch.start(String.format("【%s】query table detail", tableGuid));
        TableData tableDetail = getMetadataAdaptor(engineType).queryTableDetail(engineConfig, tableGuid);
        LOG.info(stopWatch.stop().prettyPrint());
        return tableDetail;
    }


    /**
     * 根据引擎类型获取 MetadataAdaptor
     */
    private MetadataAdaptor getMetadataAdaptor(EngineTypeEnum engineType) {
        if (null == engineType) {
            // Unlike the other engine services, failures here are a plain RuntimeException without
            // a message or error code.
            throw new RuntimeException();
        }
        MetadataAdaptor metadataAdaptor = metadataAdaptorImmutableMap.get(engineType);
        if (null == metadataAdaptor) {
            throw new RuntimeException();
        }
        return metadataAdaptor;
    }

    /**
     * 校验搜索关键字只包含允许的字符
     */

    boolean checkSearchKeyValid(String word) {
        // Needs at least one character and accepts only CJK unified ideographs U+4E00 to U+9FA5,
        // ASCII letters, digits and the symbols _ / | ( ) [ ] *; "order_2023" passes while "order
        // 2023" (space), "a-b" (hyphen) and the empty string fail.
        return word.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9_/|()\\[\\]*]+$");
    }
}
