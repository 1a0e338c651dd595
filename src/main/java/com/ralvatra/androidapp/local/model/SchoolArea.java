/*
 * Mutable holder for one school area: its id, an integer order, a zone name and a zone legend, all
 * set at construction and changeable through setters.
 */
package com.ralvatra.androidapp.local.model;

public class SchoolArea {
    private String id;
    private int order;
    private String zoneName;
    private String zoneLegend;

    public SchoolArea(String id, int order, String zoneName, String zoneLegend) {
        this.id = id;
        this.order = order;
        this.zoneName = zoneName;
        this.zoneLegend = zoneLegend;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneLegend() {
        return zoneLegend;
    }

    public void setZoneLegend(String zoneLegend) {
        this.zoneLegend = zoneLegend;
    }

    /**
     * Prints only id and order; the zone name and legend are left out, so
     * DetailSchoolArea.toString shows each area by id and order alone.
     */
    @Override
    public String toString() {
        return "SchoolArea{" +
                "id='" + id + '\'' +
                ", order=" + order +
                '}';
    }
}
