/*
 * Probes a DNS server with dnsjava and reports the outcome as newline-separated key=value text.
 * callMain first sends an ANY query for the lookup address to the target server, which decides
 * availability and response time. It then queries the configured record type and uses
 * searchAttribute to look for a record whose chosen field equals the search value.
 * CheckAuthentication makes the same two queries to validate the settings, uses isAttributeExists
 * to reject a field the record type lacks, and writes its verdict into the Properties it was
 * given. Both methods resolve through getRecords and store their inputs in shared instance fields,
 * which callMain resets at the start of every call.
 */
package com.adventnet.appmanager.server.framework.dns;

import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;

import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Properties;

import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SOARecord;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/*
 * The following script is added for supporting DNS monitor, 
 * to perform test search on DNS server
 */
public class DNSMonitorDataCollector implements CustomDCInf {
    /**
     * Inputs copied from the "Target Address", "Lookup Address", "Record Type", "Search Field" and
     * "Search Value" property keys; the text "-None-" in the record type or search field turns
     * that stage off.
     */
    String targetAddress;
    String lookupAddress;
    String recordType;
    String searchField;
    String searchValue = "-";
    String searchValueStatus;
    boolean recordStatus;
    /**
     * Each scanned record's toString followed by a comma, so two records give "r1,r2," with a
     * trailing comma.
     */
    String availRecords;
    /**
     * Millisecond wall-clock stamps; searchTime is measured from the same start as responseTime,
     * so it includes the ANY query as well.
     */
    long tempStartTime;
    long tempEndTime;
    long responseTime;
    long searchTime;
    StringBuffer dnsData;


    public String callMain(Properties prop) {
        // The fields outlive a call, so each poll starts from empty buffers, zero timings and a
        // "Failed" search status.
        dnsData = new StringBuffer();
        targetAddress = "";
        lookupAddress = "";
        recordType = "";
        searchField = "";
        searchValue = "";
        searchValueStatus = "Failed";
        recordStatus = false;
        availRecords = "";
        tempStartTime = 0;
        tempEndTime = 0;
        searchTime = 0;
        responseTime = 0;
        try
        {
            targetAddress = (String) prop.get("Target Address");
            lookupAddress = (String) prop.get("Lookup Address");
            recordType = (String) prop.get("Record Type");
            searchField = (String) prop.get("Search Field");
            searchValue = (String) prop.get("Search Value");
            String timeoutStr = (String) prop.get("Timeout");
            // The timeout goes to the resolver as seconds; a missing key or a non-numeric value
            // throws, and the catch below then reports availability 1 with the exception text.
            int timeOut = Integer.parseInt(timeoutStr.trim());
            tempStartTime = System.currentTimeMillis();
            //Checking whether DNS connection is established or not, get All records
            Record[] records1 = getRecords(targetAddress, lookupAddress, Type.ANY, timeOut);
            tempEndTime = System.currentTimeMillis();
            responseTime = tempEndTime - tempStartTime;
            // Lookup.run returns null when the query gets no usable answer, so an empty ANY result
            // counts as the server being down and every other field is reported as "-".
            if (records1 == null) {
                dnsData.append("script_availability=1\n");
                dnsData.append("script_message=" + FormatUtil.getString("Failed") + "\n");
                dnsData.append("script_responsetime=-\n");
                dnsData.append("recordType="+recordType+"\n");
                dnsData.append("recordStatus=-\n");
                dnsData.append("searchField="+searchField+"\n");
                dnsData.append("searchValue="+searchValue+"\n");
                dnsData.append("searchTime=-\n");
                dnsData.append("searchValueStatus=-\n");
                dnsData.append("availRecords=-\n");
                return dnsData.toString();
            }
            // With no record type chosen, only availability and response time are reported, and
            // the ANY query has already settled both.
            if (recordType.trim().equals("-None-")) {
                dnsData.append("script_availability=0\n");
                dnsData.append("script_responsetime="+responseTime+"\n");
                dnsData.append("recordType=-\n");
                dnsData.append("recordStatus=-\n");
                dnsData.append("searchField=-\n");
                dnsData.append("searchValue=-\n");
                dnsData.append("searchTime=-\n");
                dnsData.append("searchValueStatus=-\n");
                dnsData.append("availRecords=-\n");
                return dnsData.toString();
            }
            // Type.value maps a mnemonic such as "MX" to its numeric type code for the second,
            // type-specific query.
            Record[] records = getRecords(targetAddress, lookupAddress, Type.value(recordType), timeOut);
            if (records != null) {
                recordStatus = true;
                // The loop stops at the first match, so after a hit availRecords holds only the
                // records up to and including the matching one.
                for (int i = 0; i < records.length; i++) {
                    Record rec = records[i];
                    availRecords = availRecords+rec.toString() + ",";
                    boolean attrValueStatus = false;
                    attrValueStatus = searchAttribute(rec, searchField, searchValue);
                    if(attrValueStatus) {
                        searchValueStatus = "Success";
                        break;
                    }
                }
            }
            // No search field means nothing was searched, so the status becomes "-", which also
            // suppresses the timed searchTime line below.
            if (searchField.equals("-None-")) {
                searchValue = "-";
                searchValueStatus = "-";
                dnsData.append("searchTime=-\n");
            }
            // A value that is blank or the literal text "null" counts as unspecified and is not
            // timed.
            if (searchValue.equals("null") || searchValue.trim().equals("")) {
                searchValue = "Not Specified";
                searchValueStatus = "-";
                dnsData.append("searchTime=-\n");
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            // This path ends the message without a trailing newline and writes none of the other
            // keys.
            dnsData.append("script_availability=1\n");
            dnsData.append("script_message=" + exc.getMessage());
            return dnsData.toString();
        }
        // Example: ANY query sent at t=1000 and answered at t=1040 gives responseTime 40; if the
        // scan ends at t=1100, searchTime is 100.
        if (!searchValueStatus.equals("-")) {
            tempEndTime = System.currentTimeMillis();
            searchTime = tempEndTime - tempStartTime;
            dnsData.append("searchTime=" + searchTime+"\n");
        }
        // Any searchTime line was appended earlier, so it comes ahead of script_availability in
        // the output.
        dnsData.append("script_availability=0\n");
        dnsData.append("script_responsetime="+responseTime+"\n");
        dnsData.append("recordType="+recordType+"\n");
        dnsData.append("recordStatus="+recordStatus+"\n");
        dnsData.append("searchField="+searchField+"\n");
        dnsData.append("searchValue="+searchValue+"\n");
        dnsData.append("searchValueStatus="+searchValueStatus+"\n");
        dnsData.append("availRecords="+availRecords +"\n");
        return dnsData.toString();
    }


    /*
     * check for authentication
     * @Param props
     * @Return Properties object.
     */
    public Properties CheckAuthentication(Properties props)
    {
        // Reads the same keys as callMain but leaves availRecords, recordStatus and the timings
        // untouched; results go back as "authentication" ("passed" or "failed") and "error"
        // entries in props.
        targetAddress = (String) props.get("Target Address");
        lookupAddress = (String) props.get("Lookup Address");
        recordType = (String) props.get("Record Type");
        searchField = (String) props.get("Search Field");
        searchValue = (String) props.get("Search Value");
        int timeOut = 5;
        searchValueStatus = "Failed";
        boolean attrStatus = false;
        try {
            String timeoutStr = (String) props.get("Timeout");
            timeOut = Integer.parseInt(timeoutStr.trim());
            // Reachability is checked first; only once it passes is the record type checked.
            Record[] records1 = getRecords(targetAddress, lookupAddress, Type.ANY, timeOut);
            if (records1 == null) {
                props.put("authentication", "failed");
                props.put("error", FormatUtil.getString("am.dns.connection.error"));
                return props;
            } else {
                props.put("authentication", "passed");
                // Unlike callMain, this compares the record type without trimming it.
                if (!recordType.equals("-None-")) {
                    Record[] records = getRecords(targetAddress, lookupAddress, Type.value(recordType), timeOut);
                    if (records != null) {
                        // isAttributeExists depends only on the record type and field, not on rec,
                        // so every record yields the same verdict and the result only matters when
                        // at least one record came back.
                        for (int i = 0; i < records.length; i++) {
                            Record rec = records[i];
                            if (!searchField.equals("-None-")) {
                                attrStatus = isAttributeExists(recordType, searchField);
                                if(!attrStatus) {
                                    String msg = searchField+" "+FormatUtil.getString("am.dns.attribute.notavailable")+" "+recordType;
                                    props.put("authentication", "failed");
                                    props.put("error",URLEncoder.encode(msg));
                                }
                                if (searchValueStatus.equals("Success")) {
                                    return props;
                                }
                            }
                        }
                    } else {
                        // No records of the chosen type for the lookup address fails validation,
                        // even though the server answered the ANY query.
                        String msg = recordType+" "+FormatUtil.getString("am.dns.recordtpe.notavailable")+" "+lookupAddress;
                        props.put("authentication", "failed");
                        props.put("error",URLEncoder.encode(msg) );
                    }

                }
            }
        }catch(UnknownHostException uhe) {
            // SimpleResolver throws this when the target server name cannot be resolved; its
            // message is appended to the localized prefix.
            props.put("authentication", "failed");
            props.put("error",FormatUtil.getString("am.dns.unknownhost")+uhe.getMessage());
        } catch (Exception exc) {
            props.put("authentication", "failed" );
            props.put("error",exc.getMessage() );
        }
        return props;
    }

    /**
     * Mirrors the fields that searchAttribute can compare: "Record Name" is valid for every type,
     * while an unlisted type such as TXT accepts no other field and returns false.
     */
    public boolean isAttributeExists(String recType, String searchField) {
        boolean attributeStatus = false;
        if(searchField.equals("Record Name")) {
            attributeStatus = true;
        }else if (recType.equals("A")) {
            if (searchField.equals("Address")) {
                attributeStatus = true;
            }
        }else if (recType.equals("AAAA")) {
            if (searchField.equals("Address")) {
                attributeStatus = true;
            }
        }else if (recType.equals("MX")) {
            if (searchField.equals("Additional Name") || searchField.equals("Target") || searchField.equals("Priority")) {
                attributeStatus = true;
            }
        }else if (recType.equals("NS")) {
            if (searchField.equals("Additional Name") || searchField.equals("Target")) {
                attributeStatus = true;
            }
        }else if (recType.equals("SOA")) {
            if (searchField.equals("Admin") || searchField.equals("Host")) {
                attributeStatus = true;
            }
        }else if (recType.equals("CNAME")) {
            if (searchField.equals("Alias") || searchField.equals("Target")) {
                attributeStatus = true;
            }
        }else if (recType.equals("PTR")) {
            if (searchField.equals("Target")) {
                attributeStatus = true;
            }
        }else if (recType.equals("SRV")) {
            if (searchField.equals("Additional Name") || searchField.equals("Port") || searchField.equals("Target")) {
                attributeStatus = true;
            }
        }
        return attributeStatus;
    }

    /**
     * Compares the trimmed search value with the chosen field's text form by exact, case-sensitive
     * string equality; a field the record type lacks, or a record class not handled here, gives
     * false.
     */
    public boolean searchAttribute(Record rec, String searchField, String searchValue) {
        boolean searchValueStatus = false;
        String tempstr = "";
        // "Record Name" is checked before the record's class, so it applies to every type; dnsjava
        // writes absolute names with a trailing dot, so "mail.example.com." matches and
        // "mail.example.com" does not.
        if(searchField.equals("Record Name")) {
            tempstr = rec.getName().toString();
            if (searchValue.trim().equals(tempstr)) {
                searchValueStatus = true;
            }
        }else if (rec instanceof ARecord) {
            ARecord aRec = (ARecord) rec;
            tempstr = aRec.getAddress().getHostAddress();
            if (searchValue.trim().equals(tempstr)) {
                searchValueStatus = true;
            }
        } else if (rec instanceof AAAARecord) {
            AAAARecord aaaaRec = (AAAARecord) rec;
            tempstr = aaaaRec.getAddress().getHostAddress();
            if (searchValue.trim().equals(tempstr)) {
                searchValueStatus = true;
            }
        } else if (rec instanceof MXRecord) {
            MXRecord mxRec = (MXRecord) rec;
            if (searchField.equals("Additional Name")) {
                tempstr = mxRec.getAdditionalName().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            } else if (searchField.equals("Target")) {
                tempstr = mxRec.getTarget().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            } else if (searchField.equals("Priority")) {
                // Numeric fields are compared as decimal text, so a value of "10" matches priority
                // 10 but "010" does not.
                tempstr = String.valueOf(mxRec.getPriority());
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
        } else if (rec instanceof NSRecord) {
            NSRecord nsRec = (NSRecord) rec;
            if (searchField.equals("Additional Name")) {
                tempstr = nsRec.getAdditionalName().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            } else if (searchField.equals("Target")) {
                tempstr = nsRec.getTarget().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
        } else if (rec instanceof SOARecord) {
            SOARecord soaRec = (SOARecord) rec;
            if (searchField.equals("Admin")) {
                tempstr = soaRec.getAdmin().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            } else if (searchField.equals("Host")) {
                tempstr = soaRec.getHost().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
        } else if (rec instanceof CNAMERecord) {
            CNAMERecord cnameRec = (CNAMERecord) rec;
            if (searchField.equals("Alias")) {
                tempstr = cnameRec.getAlias().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            } else if (searchField.equals("Target")) {
                tempstr = cnameRec.getTarget().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
        } else if (rec instanceof PTRRecord) {
            PTRRecord ptrRec = (PTRRecord) rec;
            if (searchField.equals("Target")) {
                tempstr = ptrRec.getTarget().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
        } else if (rec instanceof SRVRecord) {
            SRVRecord srvRec = (SRVRecord) rec;
            if (searchField.equals("Additional Name")) {
                tempstr = srvRec.getAdditionalName().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
            // These are separate ifs rather than an else-if chain, but the field names differ, so
            // at most one of them runs.
            if (searchField.equals("Port")) {
                tempstr = String.valueOf(srvRec.getPort());
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
            if (searchField.equals("Target")) {
                tempstr = srvRec.getTarget().toString();
                if (searchValue.trim().equals(tempstr)) {
                    searchValueStatus = true;
                }
            }
        }
        return searchValueStatus;
    }


    //look up the records of the given type at the given DNS server, without cache
    public Record[] getRecords(String targetAddress, String lookupAddress, int recordType, int dnsTimeOut) throws Exception {
        // A new resolver is built for each query, so each call goes to the given server with the
        // given timeout.
        SimpleResolver resolver = new SimpleResolver(targetAddress);
        resolver.setTimeout(dnsTimeOut);
        Lookup lookup = new Lookup(lookupAddress, recordType);
        lookup.setResolver(resolver);
        // A null cache keeps answers from going into dnsjava's shared cache, so each poll asks the
        // server rather than reusing earlier results.
        lookup.setCache(null);
        Record[] records = lookup.run();
        return records;
    }
}
