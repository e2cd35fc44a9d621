// Stand-in for SAP Java Connector 2 (com.sap.mw.jco): the field list of a structure as the
// repository describes it. No SAP system can be reached from here (see JCO.Client.connect).
package com.sap.mw.jco;

public interface IMetaData {
    String getName();

    int getFieldCount();

    String getName(int index);
}
