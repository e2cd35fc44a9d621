/*
 * Inserts a user, an e-mail action and an SMS action whose values carry a random tag, then calls
 * PIISearch.getPiiSearchResults with a PII type and that tag. The result maps a module name to a
 * list of hits, and each hit is a map with Table, Column and Value. The back end started in
 * @BeforeAll is stopped in @AfterAll.
 */
package com.me.apm.privacy.pii.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.startnms.BackEnd;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The search for stored personal data, by the columns of conf/PIITypeConfiguration.xml, in the
 * running program's database.
 */
class PIISearchTest {

    /**
     * Eight random characters go into every inserted value, so a search matches only this run's
     * rows even if the database keeps rows from earlier runs.
     */
    static final String TAG = UUID.randomUUID().toString().substring(0, 8);

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
        try (Connection con = BackEnd.connect(); Statement st = con.createStatement()) {
            st.execute("insert into AM_UserPasswordTable (USERID,USERNAME,EMAILID) values (920001,'pii" + TAG + "','jo." + TAG + "@example.org')");
            st.execute("insert into AM_EMAILACTION (ID,TOADDRESS) values (920002,'ops." + TAG + "@example.org')");
            st.execute("insert into AM_SMSGATEWAYACTION (ID,MOBILENO) values (920003,'555" + TAG + "')");
        }
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    @Test
    void emailIsFoundInEachModuleWithTableAndColumn() {
        Map<String, ArrayList<HashMap<String, String>>> found = PIISearch.getPiiSearchResults("EMAIL", TAG);
        assertEquals(1, found.get("Users").size(), found.toString());
        HashMap<String, String> user = found.get("Users").get(0);
        assertEquals("AM_UserPasswordTable", user.get("Table"));
        assertEquals("EMAILID", user.get("Column"));
        assertEquals("jo." + TAG + "@example.org", user.get("Value"));
        assertEquals("ops." + TAG + "@example.org", found.get("Actions").get(0).get("Value"));
        // Only Users and Actions have a hit, and modules without one are expected to be absent
        // from the map.
        assertEquals(2, found.size(), found.toString());
    }

    @Test
    void eachTypeSearchesOnlyItsColumns() {
        Map<String, ArrayList<HashMap<String, String>>> phones = PIISearch.getPiiSearchResults("PHONE", TAG);
        assertEquals("555" + TAG, phones.get("Actions").get(0).get("Value"));
        // The e-mail action's address holds the tag too, yet the PHONE search returns a single
        // Actions hit, the mobile number, because each type searches only its own columns.
        assertEquals(1, phones.get("Actions").size());
        assertTrue(PIISearch.getPiiSearchResults("EMAIL", "no-such-" + TAG).isEmpty());
        // PASSPORT matches none of the tagged rows, so the map is empty.
        assertTrue(PIISearch.getPiiSearchResults("PASSPORT", TAG).isEmpty());
    }
}
