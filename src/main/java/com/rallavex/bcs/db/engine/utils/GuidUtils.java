/*
 * Converts between a Guid's catalog, schema and table levels and one dot-joined string.
 * parse(Guid) wraps any level that itself contains a dot in backticks so the string can be split
 * back unambiguously. parse(String) splits on every dot and then regroups the backtick-quoted
 * runs, filling levels in order through setGuidInstanceValue. formatGuid instead wraps every level
 * in a caller-supplied string. All methods are static and share no state.
 */
package com.rallavex.bcs.db.engine.utils;

import com.rallavex.bcs.db.engine.model.Guid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理guid格式化的工具类
 *
 */
public class GuidUtils {

    private static final Logger log = LoggerFactory.getLogger(GuidUtils.class);

    // 拆分Guid的正则
    public static final String GUID_SPLITTER_REGX = "\\.";
    // 拆分Guid的符号
    public static final String GUID_SPLITTER = ".";
    // 反引号，区分guid中不小心拼过去的点（用`包起来的部分是一个表示）
    public static final String ACCENT_MARK = "`";

    /**
     * 将Guid转换成 catalog.schema.table 格式
     *
     * @param guid Guid
     * @return guid格式
     */
    public static String parse(Guid guid) {

        if (null == guid) {
            // A null guid fails at once with a RuntimeException that has no message.
            throw new RuntimeException();
        }
        // 检查是否包含小数点
        String catalog = checkHasDot(guid.getCatalog());
        String schema = checkHasDot(guid.getSchema());
        String table = checkHasDot(guid.getTable());

        // Example: catalog "hive", schema "a.b", table "t" becomes "hive.`a.b`.t".
        if (StringUtils.isNotBlank(catalog) && StringUtils.isNotBlank(schema) && StringUtils.isNotBlank(table)) {
            return String.format(
                    "%s" + GUID_SPLITTER + "%s" + GUID_SPLITTER + "%s", catalog, schema, table);
        }

        if (StringUtils.isNotBlank(catalog) && StringUtils.isNotBlank(schema)) {
            return String.format("%s" + GUID_SPLITTER + "%s", catalog, schema);
        }

        if (StringUtils.isNotBlank(catalog)) {
            return String.format("%s", catalog);
        }

        // A blank catalog gives null even when schema or table is set, because each branch
        // requires every level before it.
        return null;
    }

    /**
     * 判断是否有小数点，有则用反引号包裹
     *
     * @param item catalog/schema/table, 小数点的分割会由反引号隔开
     * @return String
     */
    private static String checkHasDot(String item) {
        // Blank items, including null, are returned unchanged.
        if (StringUtils.isNotBlank(item) && item.contains(GUID_SPLITTER)) {
            return String.format("%s%s%s", ACCENT_MARK, item, ACCENT_MARK);
        }
        return item;
    }

    // 每一级用formatStr包裹，并以点连接
    public static String formatGuid(Guid guid, String formatStr) {
        // Example with formatStr "`": catalog "c", schema "s" and no table first build "`c`.`s`.",
        // and then the trailing dot is cut, giving "`c`.`s`". If every level is blank, the result
        // is an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        if (StringUtils.isNotBlank(guid.getCatalog())) {
            stringBuilder.append(formatStr).append(guid.getCatalog()).append(formatStr).append(GUID_SPLITTER);
        }
        if (StringUtils.isNotBlank(guid.getSchema())) {
            stringBuilder.append(formatStr).append(guid.getSchema()).append(formatStr).append(GUID_SPLITTER);
        }
        if (StringUtils.isNotBlank(guid.getTable())) {
            stringBuilder.append(formatStr).append(guid.getTable()).append(formatStr);
        } else if (stringBuilder.length() > 0) {
            // no table: drop the dot that followed the last level
            stringBuilder.setLength(stringBuilder.length() - GUID_SPLITTER.length());
        }
        return stringBuilder.toString();
    }

    public static Guid parse(String guid) {
        // Only null or empty input is rejected; a whitespace-only string passes through and fills
        // the catalog.
        if (StringUtils.isEmpty(guid)) {
            throw new RuntimeException();
        }
        // Trace for "hive.`a.b`.t": the pieces are hive, `a, b`, t. The piece "hive" becomes the
        // catalog. The piece "`a" opens a run and buffers "a.". The piece "b`" closes the run, so
        // "a.b" becomes the schema. The piece "t" becomes the table.
        String[] split = guid.split(GUID_SPLITTER_REGX);
        Guid guidInstance = new Guid();
        boolean metLeftAccent = false;
        boolean metRightAccent = false;
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < split.length; i++) {
            if (split[i].contains(ACCENT_MARK)) {
                // 第一次遇到反引号
                if (!metLeftAccent) {
                    metLeftAccent = true;
                    // Drops the first character, on the assumption that the opening backtick leads
                    // the piece.
                    split[i] = split[i].substring(1);
                    stringBuilder.append(split[i]).append(GUID_SPLITTER);
                    continue;
                }
                // 第二次遇到反引号
                if (metLeftAccent) {
                    split[i] = split[i].substring(0, split[i].length() - 1);
                    stringBuilder.append(split[i]);

                    // 阶段值归位
                    metLeftAccent = false;
                    metRightAccent = true;
                }
            }
            // 遇到第一个反引号后，中间元素加末尾可以一行直接处理
            if (metLeftAccent) {
                stringBuilder.append(split[i]).append(GUID_SPLITTER);
            }
            // 不存在反引号的情况直接按顺序放到guid里
            if (!metLeftAccent && !metRightAccent) {
                setGuidInstanceValue(guidInstance, split[i]);
            }
            // 如果遇到了后一个反引号，拼接的catalog，schema，table塞入guid
            if (metRightAccent) {
                setGuidInstanceValue(guidInstance, stringBuilder.toString());
                // 阶段值归位
                metRightAccent = false;
                stringBuilder = new StringBuilder();
            }
        }
        return guidInstance;
    }

    private static void setGuidInstanceValue(Guid guid, String item) {
        // Fills the first blank level only; once all three levels are set, further items are
        // silently dropped.
        if (StringUtils.isBlank(guid.getCatalog())) {
            guid.setCatalog(item);
        } else if (StringUtils.isBlank(guid.getSchema())) {
            guid.setSchema(item);
        } else if (StringUtils.isBlank(guid.getTable())){
            guid.setTable(item);
        }
    }


}
