/*
 * Holds a language code and its language name, set through the two setters and printed together by
 * toString.
 */
package com.tellador.videos.entity;

public class LanguageCode {
    String code;
    String language;

    public void setCode(String vCode) {
        this.code = vCode;
    }

    public void setLanguage(String vLanguage) {
        this.language = vLanguage;
    }

    @Override
    public String toString() {
        return "code = " + code + "=== language = " + language;
    }
}
