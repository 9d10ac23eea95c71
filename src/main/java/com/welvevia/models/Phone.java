/*
 * Serializable value for one phone number with its description, country, country code and a
 * default flag, set by the constructor and read through getters.
 */
package com.welvevia.models;

import java.io.Serializable;

public class Phone implements Serializable {

    private static final long serialVersionUID = 6676033942371729479L;

    private String number;
    private String description;
    private String country;
    private String countryCode;
    /**
     * Lowercase default is a reserved word in Java, so this field, its constructor parameter and
     * getDefault use the capitalized spelling.
     */
    private boolean Default;

    public Phone(String number, String description, String country, String countryCode, boolean Default) {
        this.number = number;
        this.description = description;
        this.country = country;
        this.countryCode = countryCode;
        this.Default = Default;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public boolean getDefault() {
        return Default;
    }
}
