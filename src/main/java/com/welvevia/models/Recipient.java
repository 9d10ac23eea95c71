/*
 * An immutable pair of display name and number, set once in the constructor and read through
 * getters. Null values are kept exactly as given.
 */
package com.welvevia.models;

/**
 * One recipient of a new message: the name shown and the number sent to.
 */
public class Recipient {

    private String name;
    private String number;

    public Recipient(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
