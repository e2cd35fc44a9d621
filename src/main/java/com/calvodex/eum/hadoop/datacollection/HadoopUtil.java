package com.calvodex.eum.hadoop.datacollection;

import com.calvodex.eum.util.Util;

import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Helpers of the Hadoop collector.
 */
public class HadoopUtil {

    private HadoopUtil() {
    }

    /** The DC document as XML text. */
    public static String getDocumentInXml(Document doc) {
        return (String) Util.getReponseInMap(doc, new HashMap()).get("xmlResponse");
    }
}
