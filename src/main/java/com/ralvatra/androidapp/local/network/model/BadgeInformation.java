/*
 * Describes one badge as Jackson decodes it, with identity and display fields at the top and a
 * nested Info block whose JSON keys all start with an underscore; unknown keys are ignored at both
 * levels.
 */
package com.ralvatra.androidapp.local.network.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BadgeInformation {

    @JsonProperty("id")
    public String id;
    @JsonProperty("color")
    public String color;
    @JsonProperty("code")
    public String code;
    @JsonProperty("image")
    public String image;
    @JsonProperty("info")
    public Info info;

    /**
     * The primitive fields enable, order, major and minor fall back to false or 0 when their key
     * is absent, while showURL is a boxed Boolean that stays null, so a missing flag can be told
     * apart from false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Info {
        @JsonProperty("_location")
        public String location;
        @JsonProperty("_enable")
        public boolean enable;
        @JsonProperty("_description")
        public String description;
        @JsonProperty("_order")
        public int order;
        @JsonProperty("_beacon")
        public String beacon;
        @JsonProperty("_title")
        public String title;
        @JsonProperty("_major")
        public int major;
        @JsonProperty("_minor")
        public int minor;
        @JsonProperty("_content_image_id")
        public String contentImageId;
        @JsonProperty("_message_before_get_badge")
        public String showMessageBeforeGetBadge;
        @JsonProperty("_show_url_after_get_badge")
        public Boolean showURL;
        @JsonProperty("_content_pdf_url")
        public String pdfUrl;
    }

}
