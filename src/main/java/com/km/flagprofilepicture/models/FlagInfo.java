package com.km.flagprofilepicture.models;

/**
 * Pairs a flag's display name with its code. Both are set only by the constructor.
 */
public class FlagInfo {

    private String name;
    private String code;

    public FlagInfo(String name, String code) {
        this.name = name;
        this.code=code;
    }

    public String getName() {

        return name ;
    }

    public String getCode() {
        return code;
    }
}
