/*
 * Pairs a Keywords string with a Token string.
 */
package com.renbenix.wdmj.entity;

public class MetaModel {

    /**
     * Both fields are public, so a direct write bypasses the setters. The setters assign without
     * this. because the parameter names differ in case.
     */
    public String Keywords;
    public String Token;

    public String getKeywords() {
        return Keywords;
    }

    public String getToken() {
        return Token;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }

    public void setToken(String token) {
        Token = token;
    }
}
