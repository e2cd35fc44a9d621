/*
 * Receives RSS channels and turns their items, chosen by case-insensitive GUID, into public
 * fields. These are the description text for category, priority and technician, the item link, and
 * two JSON trees built from comma-separated lines. processFeed walks every item and overwrites a
 * field each time a matching GUID appears, so the last matching item wins. An exception anywhere
 * ends the walk for the rest of the channel and is printed.
 */
package com.adventnet.appmanager.util;

import com.adventnet.rss.core.ChannelIF;
import com.adventnet.rss.core.FeedReceiveListener;
import com.adventnet.rss.core.ItemIF;
import com.adventnet.rss.core.RssEvent;

import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetreiveFeedHandler implements FeedReceiveListener {
    /**
     * The string fields keep their initial "" and the object fields stay null until a matching
     * item arrives.
     */
    public String category = "";
    public String priority = "";
    public String technician = "";
    /**
     * Both tree branches write this, so it holds the raw text of whichever tree item came last.
     */
    public String subCategory = "";
    public JSONObject grpTech = null;
    public JSONObject csiObj = null;
    public URL link = null;

    public void processFeed(RssEvent rssEvent) {
        try {
            ChannelIF channel = rssEvent.getChannel();
            if (channel == null) {
                return;
            }
            Collection itemColl = channel.getItems();
            if (itemColl != null) {
                Iterator itemIter = itemColl.iterator();
                if (itemIter != null) {

                    while (itemIter.hasNext()) {
                        ItemIF item = (ItemIF) itemIter.next();
                        // Items without a GUID, or without the description their branch reads,
                        // are skipped so the remaining items are still processed.
                        String guid = item.getGuid();
                        System.out.println("guid:"+guid);
                        if (guid == null || (item.getDescription() == null && !guid.equalsIgnoreCase("Link:GUID"))) {
                            continue;
                        }
                        if (guid.equalsIgnoreCase("CategoryDefinitions:GUID")) {
                            this.category = item.getDescription().toString();
                            System.out.println("DEBUG:::The Category obtained is ::::"+ category );
                        }
                        else if (guid.equalsIgnoreCase("PriorityDefinitions:GUID")) {
                            this.priority = item.getDescription().toString();
                        }
                        else if (guid.equalsIgnoreCase("TechnicianDefinitions:GUID")) {
                            this.technician = item.getDescription().toString();
                        }
                        else if(guid.equalsIgnoreCase("Link:GUID")){
                            // This is the only branch that accepts an item without a description,
                            // because it reads only getLink.
                            this.link = item.getLink();
                        }
                        else if (guid.equalsIgnoreCase("CSITree:GUID")) {
                            this.subCategory = item.getDescription().toString();
                            // Each line is "category,value,item", and missing trailing fields
                            // become "". Tracing "A", "A,v1,x", "A,v1,y", "A,v2,z" gives A:[{},
                            // {v1:[x,y]}, {v2:[z]}]. The third line adds y to the object already
                            // attached by the second. Only lines that directly follow the one that
                            // created a value are merged into it.
                            String[] csiArr = this.subCategory.split("\n");
                            this.csiObj = new JSONObject();
                            JSONObject itemObj = new JSONObject();
                            JSONObject curObj = new JSONObject();
                            JSONArray curArr = new JSONArray();
                            for(int i=0;i<csiArr.length;i++){
                                String[] eachArr = csiArr[i].split(",");
                                int len = eachArr.length;
                                String catName = eachArr[0];
                                String val = "";
                                if(len>1)
                                    val = eachArr[1];
                                String itemVal = "";
                                if(len>2)
                                    itemVal = eachArr[2];
                                if(val.equals(""))
                                    itemObj = new JSONObject();
                                if(!val.equals("")){
                                    if(this.csiObj.has(catName)){
                                        if(itemObj.has(val)){
                                            // itemObj is already attached to csiObj
                                            itemObj.append(val, itemVal);
                                            continue;
                                        }
                                        else{
                                            itemObj = new JSONObject();
                                            itemObj.append(val, itemVal);
                                        }
                                    }
                                    else {
                                        itemObj = new JSONObject();
                                        itemObj.append(val, itemVal);
                                    }
                                }
                                // append turns each category's entry into a JSON array with one
                                // object per value group, not a single object.
                                this.csiObj.append(eachArr[0],itemObj);

                            }
                            System.out.println("csi obj:"+this.csiObj.toString());
                        }
                        else if (guid.equalsIgnoreCase("GroupTechTree:GUID")) {
                            this.subCategory = item.getDescription().toString();
                            // Parsed exactly like the CSITree branch, but into grpTech.
                            String[] csiArr = this.subCategory.split("\n");
                            this.grpTech = new JSONObject();
                            JSONObject itemObj = new JSONObject();
                            JSONObject curObj = new JSONObject();
                            JSONArray curArr = new JSONArray();
                            for(int i=0;i<csiArr.length;i++){
                                String[] eachArr = csiArr[i].split(",");
                                int len = eachArr.length;
                                String catName = eachArr[0];
                                String val = "";
                                if(len>1)
                                    val = eachArr[1];
                                String itemVal = "";
                                if(len>2)
                                    itemVal = eachArr[2];
                                if(val.equals(""))
                                    itemObj = new JSONObject();
                                if(!val.equals("")){
                                    if(this.grpTech.has(catName)){
                                        if(itemObj.has(val)){
                                            // itemObj is already attached to grpTech
                                            itemObj.append(val, itemVal);
                                            continue;
                                        }
                                        else{
                                            itemObj = new JSONObject();
                                            itemObj.append(val, itemVal);
                                        }
                                    }
                                    else {
                                        itemObj = new JSONObject();
                                        itemObj.append(val, itemVal);
                                    }
                                }
                                this.grpTech.append(eachArr[0],itemObj);

                            }
                            System.out.println("grpTech:"+this.grpTech);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Creates a new empty table on every call and never reflects the parsed fields.
     */
    public Hashtable getHash() {
        Hashtable  hashTb = new Hashtable();
        return hashTb;
    }

    /**
     * Errors reported by the poller are ignored, and the fields keep whatever values they last
     * held.
     */
    public void errorOccured(RssEvent rssEvent) {
    }

}
