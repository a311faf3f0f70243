/*
 * Lists the replace types, each carrying a string code equal to its constant name.
 */
package com.rallavex.bcs.db.engine.model.file.read;

/**
 * 替换类型
 */
public enum ReplaceTypeEnum {

    NULL("NULL"),
    SKIP("SKIP"),
    ;

    private final String type;

    public String getType() {
        return type;
    }

    ReplaceTypeEnum(String type) {
        this.type = type;
    }

}
