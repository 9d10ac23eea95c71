/*
 * Holds a country's name and code, parsed once from a JSON wrapper. The class has no accessors, so
 * the values are only carried with the object, for example through Java serialization.
 */
package com.welvevia.models;

import com.belrifen.dev.wrappers.JSONObjectWrapper;

import java.io.Serializable;

/**
 * Serializable country of an account, read from its JSON object {"name", "code"}.
 */
public class Country implements Serializable {

    /**
     * A fixed id lets serialized objects still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 5307240186712541869L;

    private String name;
    private String code;

    /**
     * With a null json the strings stay null; with json, missing keys give "".
     */
    public Country(JSONObjectWrapper json) {
        if (json != null) {
            name = json.get("name", "");
            code = json.get("code", "");
        }
    }
}
