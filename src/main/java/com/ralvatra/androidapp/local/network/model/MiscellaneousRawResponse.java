/*
 * Holds one key and value pair as two strings, skipping any other keys in the JSON object.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MiscellaneousRawResponse {

    @JsonProperty("key")
    public String key;

    @JsonProperty("value")
    public String value;
}
