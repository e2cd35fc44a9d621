/*
 * Stand-in for the maker's usage tracking library (com.me.tools.zcutil): the records of several
 * tracking forms to upload together. It only holds them; METrack.updateMultiFormdData sends
 * nothing.
 */
package com.me.tools.zcutil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ApplicationData {

    private final Map<String, List<Properties>> records = new LinkedHashMap<String, List<Properties>>();

    public ApplicationData() {
    }

    /**
     * Adds one record (field name vs value) of the form.
     */
    public void addRecord(String formName, Properties record) {
        records.computeIfAbsent(formName, name -> new ArrayList<Properties>()).add(record);
    }

    /**
     * Adds several records of the form.
     */
    public void addRecords(String formName, List<Properties> formRecords) {
        if (formRecords != null) {
            records.computeIfAbsent(formName, name -> new ArrayList<Properties>()).addAll(formRecords);
        }
    }
}
