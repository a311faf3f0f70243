/*
 * Routes catalog, schema and cache operations to one CatalogAdaptor per engine type, chosen from a
 * map that the private constructor fills once and that no shown method changes afterwards. Every
 * public method looks up the adaptor with getCatalogAdaptor and returns the adaptor's boolean
 * result unchanged. The system-catalog variants first adjust the caller's EngineConfig, and for
 * Presto also build a HIVE2 datasource from it, before delegating. An engine type without an
 * adaptor surfaces as EngineException with ILLEGAL_ARGUMENT.
 */
package com.rallavex.bcs.db.engine;

import com.rallavex.bcs.db.engine.adaptor.CatalogAdaptor;
import com.rallavex.bcs.db.engine.air.AirCatalogAdaptor;
import com.rallavex.bcs.db.engine.constants.DatasourceTypeEnum;
import com.rallavex.bcs.db.engine.constants.EngineConfigKey;
import com.rallavex.bcs.db.engine.constants.EngineTypeEnum;
import com.rallavex.bcs.db.engine.direct.DirectCatalogAdaptor;
import com.rallavex.bcs.db.engine.exception.EngineErrorCode;
import com.rallavex.bcs.db.engine.exception.EngineException;
import com.rallavex.bcs.db.engine.model.EngineConfig;
import com.rallavex.bcs.db.engine.model.Guid;
import com.rallavex.bcs.db.engine.model.datasource.DatasourceConfig;
import com.rallavex.bcs.db.engine.trino.PrestoCatalogAdaptor;
import com.dtflys.forest.Forest;

import java.util.Collection;
import java.util.EnumMap;

public class CatalogService {

    /**
     * Created eagerly when the class loads, so all three adaptors are built at that moment; an
     * exception from any of them fails class initialisation.
     */
    public static CatalogService INSTANCE = new CatalogService();

    /**
     * Holds AIR, NORMAL and PRESTO entries; any engine type without an entry makes
     * getCatalogAdaptor throw.
     */
    private final EnumMap<EngineTypeEnum, CatalogAdaptor> catalogAdaptorImmutableMap;

    private CatalogService() {
        this.catalogAdaptorImmutableMap = new EnumMap<>(EngineTypeEnum.class);
        catalogAdaptorImmutableMap.put(EngineTypeEnum.AIR, new AirCatalogAdaptor());
        catalogAdaptorImmutableMap.put(EngineTypeEnum.NORMAL, new DirectCatalogAdaptor());
        // The Presto adaptor is not constructed directly but obtained from Forest.client, which
        // generates the implementation of the declared PrestoCatalogAdaptor type.
        catalogAdaptorImmutableMap.put(EngineTypeEnum.PRESTO, Forest.client(PrestoCatalogAdaptor.class));
    }

    /**
     * add Catalog
     */
    public boolean addCatalog(EngineTypeEnum engineType, String catalogName, EngineConfig engineConfig, DatasourceConfig datasourceConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.addCatalog(catalogName, engineConfig, datasourceConfig);
    }

    /**
     * add System Catalog
     */
    public boolean addSystemCatalog(EngineTypeEnum engineType, String catalogName, EngineConfig engineConfig) {
        // Starts from an empty DatasourceConfig, which is what AIR and NORMAL engines receive;
        // only Presto fills it in below. A null engineType fails with NullPointerException at
        // isAir(), before the adaptor lookup could raise EngineException.
        DatasourceConfig datasourceConfig = new DatasourceConfig();
        if (engineType.isAir()) {
            // Writes into the caller's EngineConfig, so the AIR_SYSTEM_SOURCE flag stays set on
            // that object after this call returns.
            engineConfig.setValue(EngineConfigKey.AIR_SYSTEM_SOURCE, true);
        }
        if (engineType.isPresto()) {
            // For Presto the system catalog is described as a HIVE2 source whose connection
            // details come from the HIVE_* keys of the same EngineConfig.
            datasourceConfig.setDatasourceType(DatasourceTypeEnum.HIVE2);
            // These config values must be Strings; a value of another type fails with
            // ClassCastException, and a missing key leaves the field null.
            datasourceConfig.setHostname(engineConfig.getValue(EngineConfigKey.HIVE_HOST));
            datasourceConfig.setPort(engineConfig.getValue(EngineConfigKey.HIVE_PORT));
            datasourceConfig.setUsername(engineConfig.getValue(EngineConfigKey.HIVE_USER));
            datasourceConfig.setPassword(engineConfig.getValue(EngineConfigKey.HIVE_PASSWORD));
        }
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.addCatalog(catalogName, engineConfig, datasourceConfig);
    }

    /**
     * delete System Catalog
     */
    public boolean deleteSystemCatalog(EngineTypeEnum engineType, String catalogName, EngineConfig engineConfig) {
        // deleteSystemCatalog differs from deleteCatalog only by this flag, set on the caller's
        // config for AIR before the delete is delegated; for other engine types both methods
        // behave the same.
        if (engineType.isAir()) {
            engineConfig.setValue(EngineConfigKey.AIR_SYSTEM_SOURCE, true);
        }
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.deleteCatalog(catalogName, engineConfig);
    }

    /**
     * add Schema
     */
    public boolean addSchema(EngineTypeEnum engineType, Guid schemaGuid, EngineConfig engineConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.addSchema(schemaGuid, engineConfig);
    }

    /**
     * delete Schema
     */
    public boolean deleteSchema(EngineTypeEnum engineType, Guid schemaGuid, EngineConfig engineConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.deleteSchema(schemaGuid, engineConfig);
    }

    /**
     * update Catalog
     */
    public boolean updateCatalog(EngineTypeEnum engineType, String catalogName, EngineConfig engineConfig, DatasourceConfig datasourceConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.updateCatalog(catalogName, engineConfig, datasourceConfig);
    }

    /**
     * test Catalog
     */
    public boolean testCatalog(EngineTypeEnum engineType, EngineConfig engineConfig, DatasourceConfig datasourceConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.testCatalog(engineConfig, datasourceConfig);
    }

    /**
     * delete Catalog
     */
    public boolean deleteCatalog(EngineTypeEnum engineType, String catalogName, EngineConfig engineConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.deleteCatalog(catalogName, engineConfig);
    }

    /**
     * clear catalog cache
     */
    public boolean clearCatalogCache(EngineTypeEnum engineType, String catalogName, EngineConfig engineConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.clearCatalogCache(catalogName, engineConfig);
    }

    /**
     * clear table cache
     */
    public boolean clearTableCache(EngineTypeEnum engineType, Collection<Guid> tableGuidCollection, EngineConfig engineConfig) {
        CatalogAdaptor catalogAdaptor = getCatalogAdaptor(engineType);
        return catalogAdaptor.clearTableCache(tableGuidCollection, engineConfig);
    }

    /**
     * 根据引擎类型获取 CatalogAdaptor
     */
    public CatalogAdaptor getCatalogAdaptor(EngineTypeEnum engineType) {
        // EnumMap.get returns null for a null key rather than throwing, so a null engineType and
        // an unmapped one both reach the check below and raise ILLEGAL_ARGUMENT.
        CatalogAdaptor catalogAdaptor = catalogAdaptorImmutableMap.get(engineType);
        if(null == catalogAdaptor) {
            throw new EngineException(EngineErrorCode.ILLEGAL_ARGUMENT);
        }
        return catalogAdaptor;
    }

}
