package com.adventnet.appmanager.client.resourcemanagement;

import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.util.ArrayList;

/** Reads rows of the program's database for the resource management screens, each row a list of its columns' text. */
public class ManagedApplication {

    public ArrayList getRows(String query) {
        return DBUtil.getRows(query);
    }

    public ArrayList getRows(PreparedStatement statement) {
        return DBUtil.getRows(statement);
    }
}
