/*
 * Wraps a single badge under the "data" key; it stays null when that key is absent.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgeInformationResponse {

    @JsonProperty("data")
    public BadgeInformation data;
}
