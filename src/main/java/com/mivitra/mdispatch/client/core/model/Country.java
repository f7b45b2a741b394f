package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;

/**
 * A line of assets/countries.dat: "ISO;calling code;name[;priority]". Priority 1 marks the
 * country that takes a shared calling code only for its own area codes (Canada for +1). The
 * line index is not kept.
 */
public class Country implements Serializable {
    private String countryISO;
    private int countryCode;
    private String name;
    private int priority;

    public Country(String line, int index) {
        String[] parts = line.split(";");
        this.countryISO = parts[0];
        this.countryCode = Integer.parseInt(parts[1]);
        this.name = parts[2];
        this.priority = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }
}
