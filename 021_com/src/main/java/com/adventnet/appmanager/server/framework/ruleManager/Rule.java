/*
 * Matches a monitor against monitor-group rules. Builder collects one Rule per group id and
 * expression, and evaluate runs each rule against one monitor's bindings (Name, Type, ResourceID).
 * For every match, it associates the monitor with the group and then calls applyEventLogRules
 * through reflection. An expression is a JSON array of criteria. Their results combine either
 * through a criteriaPattern entry handed to MonitorGroupCriteriaEvaluator or by chaining each
 * criterion's OverallCondition from left to right.
 */
package com.adventnet.appmanager.server.framework.ruleManager;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MGUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvodex.appmanager.util.MonitorGroupCriteriaEvaluator;
import com.calvodex.appmanager.util.StringOperand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.joor.Reflect;

public class Rule
{
    /**
     * Shared by all instances. add returns false for an id already present, so each group's
     * invalid pattern is logged only once.
     */
    private static final Set<String> WARNED_INVALID_GROUPS = ConcurrentHashMap.newKeySet();

    public static class Builder {
        
        /**
         * Kept in insertion order, duplicates included, and evaluate runs every one.
         */
        private List<Rule> rules = new ArrayList<Rule>();
        
        public void buildRules(String expression, String haid) {
            AMLog.debug("buildRules:::: expression:"+expression+"\thaid:"+haid);
            Rule r = new Rule(expression, haid); 
            rules.add(r);
        }
        
        /**
         * A rule returning -1 means no match. Any other value is the monitor's resource id.
         */
        public void evaluate(HashMap<String, ?> bindings) {
           int result=-1;
           for(Rule rule: rules) {
               AMLog.debug("Haid:"+rule.getHaid()+"\texpr:"+rule.getExpression());
               result = rule.eval(bindings);
               if(result!=-1) {
                   Vector<String> vec = new Vector<String>();
                   vec.add(String.valueOf(result));
                   // The group id must parse as an int. Otherwise NumberFormatException ends
                   // evaluation of the remaining rules.
                   MGUtil.associateMonitor (Integer.parseInt(rule.getHaid()), vec, true,false);
                   // Loads the class by name at runtime and calls its static method with the group
                   // id and the same one-element vector.
                   Reflect r = Reflect.on("com.me.apm.eventlog.util.EventLogUtil"); 
                   r.call("applyEventLogRules", rule.getHaid(), vec);
               }
           }
        }
    }
    
    //Rule Fields
    private String haid;
    private String expression;
    
    public Rule(String expression, String haid) {
        this.haid = haid;
        this.expression = expression;
    }
    
    public String getHaid() {
        return haid;
    }
    
    public String getExpression() {
        return expression;
    }
    
    /**
     * Returns ResourceID parsed as an int on a match, and -1 otherwise, including when the
     * expression is null or empty.
     */
    public int eval(HashMap<String, ?> bindings) {
        AMLog.debug("Monitor Group Rule Inside eval:" + bindings + " expression:" + expression);
        int toRet=-1;
        boolean result = false;
        // The bindings values must be Strings, or the casts throw.
        String name =(String) bindings.get("Name");
        String type =(String) bindings.get("Type");
        String resourceId =(String) bindings.get("ResourceID");
        if(expression != null && !expression.equals(""))
        {
            JsonParser parser = new JsonParser();
            JsonElement elem = parser.parse(expression);
            JsonArray jsArr = elem.getAsJsonArray();
            int size = jsArr.size();
            String criteriaPattern = "";
            boolean patternAvail = false;
            ArrayList<Boolean> evalRes = new ArrayList<Boolean>();
            for(int i=0;i<size;i++)
            {
                JsonObject criteriaObj = jsArr.get(i).getAsJsonObject();
                // Once a pattern entry is seen, later criteria stop chaining. Every criterion's
                // result, in array order, is kept in evalRes for the pattern.
                if (criteriaObj.has("criteriaPattern") && criteriaObj.get("criteriaPattern") != null) {
                    criteriaPattern = criteriaObj.get("criteriaPattern").getAsString();
                    patternAvail =true;
                } else {
                    // Field, Condition, Value and OverallCondition must all be present in each
                    // criterion object.
                    String field = criteriaObj.get("Field").getAsString();
                    int conditionId = criteriaObj.get("Condition").getAsInt();
                    String value = criteriaObj.get("Value").getAsString();
                    StringOperand oper = StringOperand.valueOf(conditionId);
                    String combinedCondition = criteriaObj.get("OverallCondition").getAsString();
                    AMLog.debug("Resourceid:"+resourceId+" field:"+field+"\tconditionId:"+conditionId+"\tvalue:"+value+"\tcombinedCondition:"+combinedCondition+"\toper:"+oper);
                    
                    // Only name and type are replaced by the monitor's values. Any other field
                    // text is compared as it stands.
                    if (field.equalsIgnoreCase("name")) {
                        field = name;
                    }
                    else if(field.equalsIgnoreCase("type"))
                    {
                        field = type;
                    }
                    boolean val = StringOperand.evaluate(oper, field,value);
                    AMLog.debug("Resourceid:"+resourceId+" field:"+field+"\tvalue:"+value+"\tval:"+val);
                    evalRes.add(val);
                    // result starts false. Example: values true and false with conditions "" then
                    // "||" give true, then true || false = true. If the first criterion carried
                    // "&&", result would stay false.
                    if (!patternAvail && (combinedCondition != null && !combinedCondition.equals(""))) {
                        if (combinedCondition.equals("&&")) {
                            result = result && val;
                        } 
                        else if (combinedCondition.equals("||")) {
                            result = result || val;
                        }
                    }else if (!patternAvail) {
                        result = val;
                    }
                }
            }
            // The pattern result replaces any chained result.
            if (patternAvail) {
                result = doesCriteriaPatternMatches(criteriaPattern, evalRes);
            }
        }

        if (result) {
            AMLog.debug("Monitor Group Rule matched for Group:"+haid+" Monitor:"+resourceId);
            toRet = Integer.parseInt(resourceId);
        }
        return toRet;
    }

    /**
     * An invalid pattern counts as no match. String.valueOf keys the warning set as "null" when
     * the group id is null.
     */
    private boolean doesCriteriaPatternMatches(String criteriaPattern, ArrayList<Boolean> evalRes) {
        try {
            return MonitorGroupCriteriaEvaluator.evaluate(criteriaPattern, evalRes);
        } catch (IllegalArgumentException ex) {
            if (WARNED_INVALID_GROUPS.add(String.valueOf(haid))) {
                AMLog.debug("Monitor Group Rule: rejected invalid criteria pattern for group " + haid + ": " + ex.getMessage());
            }
            return false;
        }
    }
}
