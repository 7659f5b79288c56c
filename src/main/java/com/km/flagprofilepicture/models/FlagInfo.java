package com.km.flagprofilepicture.models;

/**
 * Pairs a flag emoji with its country's name. Both are set only by the constructor.
 */
public class FlagInfo {

    private String emoji;
    private String country;

    public FlagInfo(String emoji, String country) {
        this.emoji = emoji;
        this.country=country;
    }

    public String getEmoji() {

        return emoji ;
    }

    public String getCountry() {
        return country;
    }
}
