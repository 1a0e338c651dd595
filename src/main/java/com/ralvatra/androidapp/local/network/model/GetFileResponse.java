/*
 * Ignores every key, so any JSON object decodes to an empty instance.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetFileResponse {
}
