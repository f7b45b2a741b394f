/*
 * Resolves a libphonenumber PhoneNumber to a Country by scanning the countries.dat asset line by
 * line and returning the first line that the rules accept. Each line becomes a Country built with
 * its zero-based line index and is grouped by country code in a map local to the call. A number
 * with country code 1 takes the priority-1 entry when its first three national digits are in the
 * static Canadian area-code set; otherwise the first priority-0 entry with the same code wins. Any
 * read or parse failure ends the scan and gives null.
 */
package com.mivitra.mdispatch.client.core.utils;

import android.content.Context;
import android.util.SparseArray;

import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.mdispatch.client.core.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

public class PhoneUtils {
    /**
     * Three-digit area codes checked against the start of the national number, filled once and
     * shared by every call.
     */
    protected static final TreeSet<String> canadaAreaCodes = new TreeSet<String>();

    static {
        canadaAreaCodes.add("204");
        canadaAreaCodes.add("236");
        canadaAreaCodes.add("249");
        canadaAreaCodes.add("250");
        canadaAreaCodes.add("289");
        canadaAreaCodes.add("306");
        canadaAreaCodes.add("343");
        canadaAreaCodes.add("365");
        canadaAreaCodes.add("387");
        canadaAreaCodes.add("403");
        canadaAreaCodes.add("416");
        canadaAreaCodes.add("418");
        canadaAreaCodes.add("431");
        canadaAreaCodes.add("437");
        canadaAreaCodes.add("438");
        canadaAreaCodes.add("450");
        canadaAreaCodes.add("506");
        canadaAreaCodes.add("514");
        canadaAreaCodes.add("519");
        canadaAreaCodes.add("548");
        canadaAreaCodes.add("579");
        canadaAreaCodes.add("581");
        canadaAreaCodes.add("587");
        canadaAreaCodes.add("604");
        canadaAreaCodes.add("613");
        canadaAreaCodes.add("639");
        canadaAreaCodes.add("647");
        canadaAreaCodes.add("672");
        canadaAreaCodes.add("705");
        canadaAreaCodes.add("709");
        canadaAreaCodes.add("742");
        canadaAreaCodes.add("778");
        canadaAreaCodes.add("780");
        canadaAreaCodes.add("782");
        canadaAreaCodes.add("807");
        canadaAreaCodes.add("819");
        canadaAreaCodes.add("825");
        canadaAreaCodes.add("867");
        canadaAreaCodes.add("873");
        canadaAreaCodes.add("902");
        canadaAreaCodes.add("905");
    }

    /** Finds the country of the phone number's country code in the countries.dat asset
     */
    public static Country getCountryByCode(Phonenumber.PhoneNumber phone, Context context) {
        SparseArray<ArrayList<Country>> countriesMap = new SparseArray<>();
        BufferedReader reader = null;
        try {
            // Read through the application context's assets as UTF-8; the file is reopened and
            // rescanned on each call.
            reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                /** Save Country and index in the map
                 */
                Country country = new Country(line, index);
                ArrayList<Country> list = countriesMap.get(country.getCountryCode());
                if (list == null) {
                    list = new ArrayList<>();
                    countriesMap.put(country.getCountryCode(), list);
                }
                list.add(country);
                // File order decides the result, since the method returns at the first line that
                // qualifies.
                if (country.getCountryCode() == phone.getCountryCode()) {
                    // For code 1 the area code picks the priority-1 entry, but a code-1 line with
                    // priority 0 that comes earlier in the file is returned first.
                    if (phone.getCountryCode() == 1) {
                        /** Case of Canada
                         */
                        String baseNumber = String.valueOf(phone.getNationalNumber());
                        // For example, national number 4165550123 gives area code 416, which is in
                        // the set; shorter numbers skip this check.
                        if (baseNumber.length() >= 3) {
                            String areaCode = baseNumber.substring(0, 3);
                            if (canadaAreaCodes.contains(areaCode) && country.getPriority() == 1) {
                                return country;
                            }
                        }
                    }
                    // Non-Canadian code-1 numbers and all other codes fall through to the first
                    // priority-0 entry.
                    if (country.getPriority() == 0) {
                        return country;
                    }
                }
                // Counts every line read, so each Country gets its position in the file.
                index++;
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    /** ignored */
                }
            }
        }
        // Reached when no line qualifies or when reading fails, since the catch above discards the
        // exception.
        return null;
    }
}
