package com.telsatec.pndapi;

/**
 * Class containing version of PND API
 *
 */
abstract public class ApiInfo {

    private final String version = "1.5";

    /**
     * Returns the API version string of this library.
     */
    public String getVersion() {
        return version;
    }
}
