/*
 * Wraps badges under the "data" key; the list starts empty, so a reply without that key leaves an
 * empty list rather than null.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgeInformationCollectionResponse {

    @JsonProperty("data")
    public List<BadgeInformation> data = new ArrayList<>();
}
