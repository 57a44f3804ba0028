/*
 * Two-value record whose strings live in JavaFX SimpleStringProperty objects, with each getter and
 * setter reading or writing through get and set on one of them.
 */
package com.galmefen.utils;

import javafx.beans.property.SimpleStringProperty;

public class TableRecords {

    /**
     * Final: the property objects stay the same for the record's life, and only their contents
     * change.
     */
    private final SimpleStringProperty value_0;
    private final SimpleStringProperty value_1;

    public TableRecords(String v0, String v1) {
        this.value_0 = new SimpleStringProperty(v0);
        this.value_1 = new SimpleStringProperty(v1);
    }

    public String getValue_0() {
        return value_0.get();
    }

    public void setValue_0(String v) {
        value_0.set(v);
    }

    public String getValue_1() {
        return value_1.get();
    }

    public void setValue_1(String v) {
        value_1.set(v);
    }
}
