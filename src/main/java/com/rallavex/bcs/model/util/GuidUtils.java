/*
 * Cuts a dot-separated guid down to its first three segments and rejects guids with fewer; main
 * prints sample results.
 */
package com.rallavex.bcs.model.util;

import com.rallavex.bcs.guid.utils.AssertUtils;

/**
 * 辅助类
 *
 */
public class GuidUtils {
    private static final String POINT = ".";

    /**
     * 获取source层guid
     */
    public static String parseSourceGuid(String guid) {
        AssertUtils.notEmpty(guid, "guid");
        String[] split = splitGuid(guid);
        // String.split drops trailing empty segments, so "a.b." yields two and is rejected.
        if (split.length < 3) {
            throw new IllegalArgumentException("guid is invalid,format = tenant.workspace.source.xxx..");
        }
        // "tenant.workspace.source.dataset" becomes "tenant.workspace.source"; any further
        // segments are dropped.
        return split[0] + POINT + split[1] + POINT + split[2];
    }

    private static String[] splitGuid(String guid) {
        return guid.split("\\.");
    }

    public static void main(String[] args) {
        String s = parseSourceGuid("tenant.workspace.source.dataset");
        System.out.println(s);

        s = parseSourceGuid("tenant.workspace.source");
        System.out.println(s);

        // This guid has only two segments, so the call throws IllegalArgumentException and the
        // print below never runs.
        s = parseSourceGuid("tenant.workspace");



        System.out.println(s);
    }
}
