/*
 * Turns a text query that names a log type into Lucene constraints, then runs it through the log
 * search library as a paged search over a time range, or returns the column headers for that log
 * type instead. getRawAppData is the entry point. It loads the columns and log type from the
 * supplied properties, rewrites the query, and then either builds headers or stores the caller's
 * paging cursor and calls getSearchResultList. That method converts the query through tokenize,
 * parseTokens and parseCondition into the luceneConstraintArr field, which getSearchResults then
 * reads, so conversion must come first. One shared instance keeps the log type, column list,
 * constraints and paging cursor between calls.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.logsearch.index.api.LogIndexingAPI;
import com.adventnet.logsearch.index.util.LuceneConstants;
import com.adventnet.logsearch.search.CombinedCriteria;
import com.adventnet.logsearch.search.CombinedResult;
import com.adventnet.logsearch.search.CombinedSearchHandler;
import com.adventnet.logsearch.search.Constraint;
import com.adventnet.logsearch.search.LongConstraint;
import com.adventnet.logsearch.search.LuceneCriteria;

import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class AMLuceneSearchUtil {
    
    /**
     * Set from the properties when a query carries a logtype clause; a query without one reuses
     * the value left by the previous call.
     */
    private String logType = null;
    private LogIndexingAPI indexingAPI = LogIndexingAPI.getInstance();
    /**
     * Written by convertQuery and read by getSearchResults; while it is still null,
     * getSearchResults fails inside its try and returns an empty map.
     */
    Constraint[] luceneConstraintArr = null;
    // Paging state passed in by the caller (userdata) and read back on the following searches.
    private HashMap userDataMap = new HashMap();
    private static  AMLuceneSearchUtil searchUtil = null;
    /**
     * Column names for the current log type, replaced as a whole by setFieldColumnList;
     * getColumnList hands out this list itself, so any edit by a caller changes it here.
     */
    private List columnList = new ArrayList();
    
    /**
     * Lazily creates the one shared instance; being synchronized, concurrent first calls cannot
     * build two.
     */
    public static synchronized AMLuceneSearchUtil getInstance()  {
        if(searchUtil == null) {
            searchUtil = new AMLuceneSearchUtil();
        } 
        return searchUtil; 
    }

    /**
     * Searches the logs and return the result.
     * 
     * @param searchQuery -
     *            Search expression
     * @param range -
     *            Number of records to return
     * @param type -
     *            log type name
     * @param fromIndex
     *            return records from this index onward
     * @param startTime
     *            start time
     * @param endTime
     *            end time
     * 
     * @return HashMap containing the Search result
     */

    public HashMap getSearchResults(String searchQuery, int range, String type, int fromIndex, long startTime, long endTime) {
        int matchCondition = 0;
        HashMap resultMap = new HashMap();
        HashMap resultData = new HashMap();

        // The first DateTime column, in any case, is renamed to the index timestamp field inside
        // the shared column list itself, so the rename persists into later header lists and
        // searches.
        List<String> storedColumns = getColumnList();
        if(storedColumns != null) {
          for (int i = 0; i < storedColumns.size(); i++) {
            if ("DateTime".equalsIgnoreCase(storedColumns.get(i))) {
              storedColumns.set(i, "_zl_timestamp");
              break;
            }
          }
        }         

        AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: storedColumns for logtype "+type+" :: "+storedColumns);
        // Points the indexing API at this log type's index before any criteria are built.
        indexingAPI.setAPMAppLogType(type,"search");
        indexingAPI.searchInAPMIndex(true);
          
        // Any exception below, such as a null luceneConstraintArr, a malformed cursor or a failed
        // search, is logged and leaves resultMap empty, which getSearchResultList turns into null.
        try {
            Constraint luceneConstraint = null;
            // Several constraints are joined with match code 0, the same code parseTokens gives
            // OR; a single one is used as it is.
            if (luceneConstraintArr.length > 1) {
              luceneConstraint = new Constraint(luceneConstraintArr, matchCondition);
            } else {
              luceneConstraint = luceneConstraintArr[0];
            }
            String derivedSearchStr = searchQuery;
            AMLog.logApplogAgent("AMLuceneSearchUtil:: derivedSearchStr :: "+derivedSearchStr);
            boolean basicSearch = false;
            LuceneCriteria luceneCrit = null;
            // Bounds the search by startTime on the timestamp field and endTime on TIME, each
            // given the stored column list.
            LongConstraint timeConstraint[] = new LongConstraint[] { new LongConstraint("_zl_timestamp", startTime, 5, storedColumns), new LongConstraint("TIME", endTime, 6, storedColumns)};

            luceneCrit = new LuceneCriteria(timeConstraint, luceneConstraint, derivedSearchStr, basicSearch);

            String prevStartIndexId ="-1";
            String prevEndIndexId = "-1";

            long[] timeArr = {startTime, endTime};
            LuceneConstants.ResultFormat resultFormat = LuceneConstants.ResultFormat.LIST_OF_LIST;
            int requiredHitsCount = range;
            boolean isFwdSearch = true;
            boolean isRefresh = false;
            int[] start_doc_row_ids = null;
            int[] end_doc_row_ids = null;
            int[] stored_index_doc_ids = null;
            int[] prevDoc_current_approx_total = null;
            int[] basicPrevDocIdArr = null;
            // Default row-id pair used when no cursor is available.
            int[] initDocRowIds = {Integer.MAX_VALUE, 0};
            long basicCount = 0;
            String[] hostIdArr = new String[0];
            long partialExactCount =0;
            int partialCountIndexPtr = Integer.MAX_VALUE;
            // Read from the MaxPartialCountDirs system property, 10 when unset; a non-numeric
            // value throws and ends the search with an empty map.
            int maxDirsForPartialCount = Integer.parseInt(System.getProperty("MaxPartialCountDirs", "10"));

            // With forward search fixed on and refresh fixed off, this reduces to fromIndex == 0:
            // a first page starts from default cursors and ignores userDataMap.
            if (fromIndex == 0 && isFwdSearch && !isRefresh) {
              start_doc_row_ids = initDocRowIds;
              end_doc_row_ids = initDocRowIds;
              stored_index_doc_ids = new int[]{-1, -1};
              prevDoc_current_approx_total = new int[]{0, 0, 0};
              basicPrevDocIdArr = new int[]{-1, Integer.MAX_VALUE};
            } else {
              // Later pages resume from the cursor the caller sent back: index ids default to -1,
              // and each pointer is an underscore-separated string parsed by splitPointer, with a
              // default when its key is missing.
              prevStartIndexId = (String) userDataMap.get("startIndex");
              prevEndIndexId = (String) userDataMap.get("endIndex");
              prevStartIndexId = prevStartIndexId != null ? prevStartIndexId : "-1";
              prevEndIndexId = prevEndIndexId != null ? prevEndIndexId : "-1";

              start_doc_row_ids = userDataMap.get("startPoint") != null ? splitPointer((String)userDataMap.get("startPoint"), 2, 0) : initDocRowIds;
              end_doc_row_ids = userDataMap.get("endPoint") != null ? splitPointer((String)userDataMap.get("endPoint"), 2, 0) : initDocRowIds;
              stored_index_doc_ids = splitPointer((String)userDataMap.get("storedPoint"), 2, -1);
              prevDoc_current_approx_total = splitPointer((String)userDataMap.get("totalPoint"), 3, 0);
              basicPrevDocIdArr = userDataMap.get("basicDocIdArr") != null ? splitPointer((String)userDataMap.get("basicDocIdArr"), 2, 0) : new int[]{-1, Integer.MAX_VALUE}; 
              // The value is parsed from its string form, so either a number or a numeric string
              // is accepted.
              basicCount = userDataMap.get("basicCount") != null ? Long.parseLong(""+userDataMap.get("basicCount")) : 0;
            }
            AMLog.logApplogAgent("AMLuceneSearchUtil:: basicPrevDocIdArr:: "+basicPrevDocIdArr[0]+" basicPrevDocIdArr[1]:: "+basicPrevDocIdArr[1]);
            long start1 = System.currentTimeMillis();
            // Integer.parseInt on the index ids throws on a non-numeric value, which the catch
            // turns into an empty result.
            CombinedCriteria combCrit = new CombinedCriteria(derivedSearchStr, hostIdArr, "EVENTID", Integer.parseInt(prevStartIndexId), Integer.parseInt(prevEndIndexId), timeArr, storedColumns, resultFormat, requiredHitsCount, isFwdSearch, isRefresh);
            combCrit.setBatchSearchInputs(luceneCrit, start_doc_row_ids, end_doc_row_ids, stored_index_doc_ids, prevDoc_current_approx_total);
            combCrit.setBasicSearchInputs(basicPrevDocIdArr, basicCount, LuceneConstants.SearchCount.APPROX);
            combCrit.setBasicPartialCountDetails(partialExactCount, partialCountIndexPtr, maxDirsForPartialCount);
            combCrit.setHighLightResults(false);
            CombinedResult combResults = new CombinedSearchHandler().getSearchResults(combCrit);
             List<ArrayList<String>> resultList = combResults.getSearchResultList();
             // Every cell has all double quotes removed before it is returned.
             List<ArrayList<String>> cleanedList = resultList.stream()
            .map(innerList -> innerList.stream()
                .map(s -> s.replace("\"", ""))
                .collect(Collectors.toCollection(ArrayList::new)))
            .collect(Collectors.toList());

            
            AMLog.logApplogAgent("AMLuceneSearchUtil:: Time taken for query :: "+(System.currentTimeMillis() - start1));
            resultData.put("header", (List) storedColumns);
            resultData.put("data", cleanedList);
            long totalRecords = combResults.getTotalCount();
            // Cursor for the next page under the same keys the else branch above reads; when a
            // caller passes it back as userdata, getRawAppData copies it into userDataMap.
            Map luceneCrt = new HashMap();
            luceneCrt.put("startIndex", ""+combResults.getPrevStartIndexId());
            luceneCrt.put("endIndex", ""+combResults.getPrevEndIndexId());
            luceneCrt.put("startPoint", combResults.getStartDoc_Row_Ids());
            luceneCrt.put("endPoint", combResults.getEndDoc_Row_Ids());
            luceneCrt.put("totalPoint", combResults.getRealDoc_Current_Approx_total());
            luceneCrt.put("storedPoint", combResults.getStored_Index_Doc_Ids());
            luceneCrt.put("basicDocIdArr", combResults.getPrevDocIdArrForBasicSearch());
            luceneCrt.put("basicCount", ""+combResults.getBasicSearchCount());
            luceneCrt.put("partialCountDetails", combResults.getBasicPartialCountDetails());

            resultMap.put("userdata", luceneCrt);
            resultMap.put("data", cleanedList);
            resultMap.put("TotalRecords", totalRecords);
            // TotalRecords stays a Long because getSearchResultList casts it; cdCount carries the
            // same count as text.
            resultMap.put("cdCount", String.valueOf(totalRecords));
        } catch (Exception ex) {
            AMLog.logApplogAgentErr("AMLuceneSearchUtil:: Exception in getSearchResults(): " + ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Splits an underscore-separated cursor into size ints, e.g. "12_340" with size 2 gives [12,
     * 340], and extra tokens are ignored. A null pointer gives an array filled with defaultValue,
     * while too few tokens or a non-number throws.
     */
    private int[] splitPointer(String pointer, int size, int defaultValue) {
      int[] result = new int[size];
      if(pointer == null) {
        for(int i=0; i<size; i++) {
          result[i] = defaultValue;
        }
        return result;
      }
      StringTokenizer token = new StringTokenizer(pointer, "_");
      for(int i=0; i<size; i++) {
        result[i] = Integer.parseInt(token.nextToken());
      }
      return result;
    }

     /**
      * Maps a query field to its spelling in the column list by case-insensitive match, e.g. level
      * becomes Level when the list holds Level; a name with no match comes back unchanged.
      */
     public String getFieldName(String field){
        List<String> storedColumnList = getColumnList();
        for (String colname : storedColumnList) {
            if(colname.equalsIgnoreCase(field)) {
                return colname;
            }
        }
        return field;
    }

    /**
     * Returns the search results
     * 
     * @param input
     * @param page
     * @param rows
     * @param logType
     * @param startTime
     * @param endTime
     * @return
     */
    public HashMap getSearchResultList(String input, int page, int rows, String logType, long startTime, long endTime) throws IOException {
        // Converting first sets luceneConstraintArr, which getSearchResults depends on; an invalid
        // condition throws out of this method uncaught.
        String searchQuery = convertQuery(input, logType);
        int range = rows;
        int pageNum = page;
        // Pages start at 1, so page 3 with 20 rows gives fromIndex 40; downstream only whether it
        // is 0 matters.
        int frmIndex = (pageNum - 1) * range; // Set the start index of the page
        int toIndex = frmIndex + range; // Set the end index of the page
        HashMap resultMap = getSearchResults(searchQuery, range, logType, frmIndex, startTime, endTime);
        // A failed search yields an empty map without TotalRecords, so the caller gets null.
        if (resultMap == null || resultMap.get("TotalRecords") == null) {
            AMLog.logApplogAgentInfo("AMLuceneSearchUtil:: Search result map is null for query: " + searchQuery);
            return null;
        }
        Long totalRecords = (Long) resultMap.get("TotalRecords");
        resultMap.put("page", String.valueOf(page)); // Setting currently
                                                        // viewing page number
        resultMap.put("records", String.valueOf(totalRecords));
        // Pages are rounded up, e.g. 45 records at 20 rows gives 2 + 1 = 3; rows must be above
        // zero since it is the divisor.
        resultMap.put("total", totalRecords / range + ((totalRecords % range) > 0 ? 1 : 0));
        return resultMap;
    }

    /**
     * Builds the column list from prop: each non-null fieldName under fields, minus names
     * containing .key or .value, minus names whose field_config entry has ignore set to Boolean
     * TRUE (a string "true" does not count). Three fixed columns are then appended and the new
     * list replaces columnList.
     */
    private void setFieldColumnList(Properties prop) {
        // Extract all fieldNames from the fields list
        List<Map<String, Object>> fields = (List<Map<String, Object>>) prop.get("fields");

        List<String> fieldNames = fields.stream()
            .map(m -> m.get("fieldName"))
            .filter(Objects::nonNull)
            .map(Object::toString)
            .filter(name -> !name.contains(".key") && !name.contains(".value"))
            .collect(Collectors.toList());

        // Extract field_config
        Map<String, Object> fieldConfig = (Map<String, Object>) prop.get("field_config");

        if (fieldConfig != null) {
            List<String> ignoredFields = fieldConfig.entrySet().stream()
                .filter(entry -> {
                    // Each field_config value must be a map, or the cast throws.
                    Map<String, Object> cfg = (Map<String, Object>) entry.getValue();
                    return Boolean.TRUE.equals(cfg.get("ignore"));
                })
                .map(Map.Entry::getKey)
                .filter(fieldNames::contains)
                .collect(Collectors.toList());

            fieldNames.removeIf(ignoredFields::contains);
        }
        AMLog.logApplogAgent("AMLuceneSearchUtil:: fieldNames:: "+fieldNames);
        columnList = new ArrayList<>(fieldNames);
        columnList.add("logDate");
        columnList.add("s247agentuid");
        columnList.add("parsedTime");
    }


    
  /**
   * Returns the live columnList rather than a copy.
   */
  private List getColumnList(){
    if(this.columnList != null){
      return this.columnList;
    }
    return null;
  }

    /**
     * Returns the column headers when needColNames is set, otherwise the search results
     * for the given query string and time range.
     * 
     * @param srchStr
     * @param page
     * @param rows
     * @param needColNames
     * @param userdata
     * @param startTime
     * @param endTime
     * @param prop
     * @return
     */
    public HashMap getRawAppData(String srchStr, int page, int rows, Boolean needColNames, JSONObject userdata, long startTime, long endTime, Properties prop) throws IOException{
         Pattern logTypePattern = Pattern.compile("logtype=\"([^\"]+)\"");
         Matcher logTypeMatcher = logTypePattern.matcher(srchStr); 
         // The matched clause only decides whether the columns are reloaded; the name actually
         // used is prop's logtype, lowercased with whitespace removed, e.g. App Log becomes
         // applog. Without the clause the previous call's log type and columns stay in effect.
         if (logTypeMatcher.find()) {
            logType = logTypeMatcher.group(1);
            setFieldColumnList(prop);
            logType = (String) prop.get("logtype");
            logType = logType.toLowerCase().replaceAll("\\s+", ""); 
         }
        // The first lowercase " and " (with a space on each side) is taken as the separator, and
        // five characters are skipped. For example, logtype="x" and
        // level="ERROR" keeps level="ERROR" and puts the normalized log type in front of it again.
        int andIndex = srchStr.indexOf(" and ");
        if (andIndex != -1) {
          srchStr = srchStr.substring(andIndex + 5); 
          srchStr = "logtype=\""+logType+"\" and "+srchStr;   
        } else {
          srchStr = "logtype=\""+logType+"\"";
        }
        HashMap resultMap = new HashMap();
        // Header mode runs no search: one entry per column with a trimmed label, the three
        // appended columns hidden, and DateTime and parsedTime flagged as dates.
        if(needColNames) {
            List<String> storedColumnList = getColumnList();
            AMLog.logApplogAgent("AMLuceneSearchUtil:: storedColumnLst:: "+storedColumnList);
            List<Map> resultHeaderList = new ArrayList<>();
            for (String colName: storedColumnList) {
                Map tempMap = new HashMap<String, Object>();
                tempMap.put("label",colName.trim());
                if(colName.equalsIgnoreCase("parsedTime") || colName.equalsIgnoreCase("s247agentuid") || colName.equalsIgnoreCase("logDate")){
                    tempMap.put("hidden", true);
                } else {
                    tempMap.put("hidden", false);
                }
                if(colName.equalsIgnoreCase("DateTime") || colName.equalsIgnoreCase("parsedTime")){
                    tempMap.put("isDateTime", true);
                } 
                resultHeaderList.add(tempMap);
            }
            resultMap.put("header", resultHeaderList);
            resultMap.put("message", "success");
            // Sends the JVM default zone id along with the headers.
            resultMap.put("timeZone", ZoneId.systemDefault().toString());
        }
        else {
            // The cursor from userdata is merged into userDataMap; keys missing this time keep
            // their older values, as the map is never cleared.
            if (userdata != null && !userdata.isEmpty()) {
                for(String key: userdata.keySet()) {
                    Object value = userdata.get(key);
                    userDataMap.put(key, value);
                }
            }
            resultMap = getSearchResultList(srchStr, page, rows,logType,startTime,endTime);
        }
        return resultMap;
    }
   
    /**
     * Convert the search query to corresponding lucene format
     * 
     * @param input
     * @param logType
     * @return Query in lucene format
     * @throws IOException
     */
    public String convertQuery(String input, String logType) throws IOException {
        // Step 1: Tokenize the input string
        List<String> tokens = tokenize(input);
        
        // Step 2: Parsing tokens into Constraint object
        Constraint root = parseTokens(tokens, logType);
        // Stored as a one-element array for getSearchResults. The input must yield at least one
        // condition, since an empty token list leaves parseTokens an empty stack to pop.
        luceneConstraintArr = new Constraint[] { root };
        return root.getKeyValQueryStr();
    }

    // Regex to tokenize the input query (case-insensitive)
    // 1. Parentheses: '(' or ')'
    // 2. Logical: AND / OR
    // 3. Functions: IsEmpty(field)/IsNotEmpty(field)
    // 4. Conditions: field followed by =, !=, CONTAINS, NOTCONTAINS, STARTSWITH, LIKE, EQUALS or NOTEQUALS
    //    and either a quoted value or an unquoted value
    private static final Pattern TOKEN_PATTERN = Pattern.compile(
        "\\(|\\)|\\bAND\\b|\\bOR\\b|Is(?:Not)?Empty\\(\\w+\\)|\\w+\\s*(?:=|!=|CONTAINS|NOTCONTAINS|STARTSWITH|LIKE|EQUALS|NOTEQUALS)\\s*\"[^\"]*\"|\\w+\\s*(?:=|!=|CONTAINS|NOTCONTAINS|STARTSWITH|LIKE|EQUALS|NOTEQUALS)\\s*[^\\s()\"]+",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Scans with find, so text matching no alternative is skipped silently. Alternatives are tried
     * in order, and the word boundaries stop AND or OR inside a name such as ANDROID from being
     * split out. A quoted value may hold spaces, while an unquoted one ends at whitespace, a
     * parenthesis or a quote. Case is ignored, so lowercase and and or also become operator
     * tokens.
     */
    public List<String> tokenize(String input) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN_PATTERN.matcher(input);

        while (matcher.find()) {
            tokens.add(matcher.group().trim());
        }
        return tokens;
    }

    // Parsing tokens into Constraint object
    public Constraint parseTokens(List<String> tokens, String logType) throws IOException {
        // tokens is consumed from the front and shared with recursive calls, so a nested group
        // returns with the list positioned after its closing parenthesis.
        Stack<Constraint> valueStack = new Stack<>();
        Stack<String> opStack = new Stack<>();
        // Counts conditions only for log messages; parseCondition just logs it.
        int i = 0;
        while (!tokens.isEmpty()) {
            String token = tokens.remove(0);
            AMLog.logApplogAgent("AMLuceneSearchUtil:: Token: " + token + " i:: " + i);

            if (token.equals("(")) {
                // Recursive call to parse the group inside the parentheses
                valueStack.push(parseTokens(tokens, logType));
            } else if (token.equals(")")) {
                // The combine loop already ran while ) was the next token, so the group is fully
                // reduced before returning.
                break; // End of the current group
            } else if (token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("OR")) {
                opStack.push(token.toUpperCase());
            } else {
                // Condition like name = hello or name CONTAINS hello
                // Convert the condition into a Constraint object
                Constraint single = parseCondition(token, i);
                i++;
                valueStack.push(single);
            }

            // Apply AND as soon as both operands are in; OR waits until the group or input ends
            while (opStack.size() >= 1 && valueStack.size() >= 2 && ((valueStack.size() > opStack.size() && opStack.peek().equals("AND"))
                    || tokens.isEmpty() || tokens.get(0).equals(")"))) {
                // Trace for a=1 OR b=2 AND c=3: after c there are three values and two operators
                // with AND on top, so b AND c combine; then, with the input empty, the remaining
                // OR joins a with that result, which gives AND the tighter binding.
                Constraint right = valueStack.pop();
                Constraint left = valueStack.pop();
                String op = opStack.pop();
                // AND maps to code 1 and OR to code 0.
                Constraint combined = new Constraint(new Constraint[]{left, right},op.equals("AND") ? 1 : 0 );
                valueStack.push(combined);
            }
        }
        // The top of the stack is the result; an empty token list throws EmptyStackException.
        return valueStack.pop();
    }

    // It converts the conditions into Constraint Object
    public Constraint parseCondition(String token,int i) throws IOException{
        // Each branch splits the token once at its operator, resolves the field via getFieldName
        // and strips every quote from the value. Split with limit 2 lets the value contain the
        // operator again, e.g. a = b=c gives value b=c.
        String field="";
        String value="";
        int condi=0;

        List<String> storedColumns = getColumnList();
       

        // Operator words are matched in upper case, as the tokenizer accepts any case
        Matcher opMatcher = Pattern.compile("^(\\w+\\s+)(NOTCONTAINS|CONTAINS|STARTSWITH|LIKE|NOTEQUALS|EQUALS)(?=\\s)", Pattern.CASE_INSENSITIVE).matcher(token);
        if (opMatcher.find()) {
            // For example, msg contains "x" becomes msg CONTAINS "x"; the lookahead requires
            // whitespace after the operator word.
            token = opMatcher.group(1) + opMatcher.group(2).toUpperCase(Locale.ROOT) + token.substring(opMatcher.end());
        }
        // Word operators are checked with a space on each side, which keeps CONTAINS from matching
        // inside NOTCONTAINS and EQUALS inside NOTEQUALS. A word operator without surrounding
        // whitespace falls through to the = checks, and a token without = is then rejected.
        if(token.contains(" CONTAINS ")){
            String[] parts = token.split("\\s+CONTAINS\\s+", 2);
            field = getFieldName(parts[0].trim());
            value = parts[1].replaceAll("\"","");
            // Condition codes set here: CONTAINS 4, STARTSWITH 3, NOTCONTAINS 7, NOTEQUALS and !=
            // 2, EQUALS and = 1.
            condi= 4;
        }
        else if(token.contains(" STARTSWITH ")){
            String[] parts = token.split("\\s+STARTSWITH\\s+", 2);
            field = getFieldName(parts[0].trim());
            value = parts[1].replaceAll("\"","");
            condi= 3;
        }
        else if(token.contains(" NOTCONTAINS ")){
            String[] parts = token.split("\\s+NOTCONTAINS\\s+", 2);
            field = getFieldName(parts[0].trim());
            value = parts[1].replaceAll("\"","");
            condi= 7;
        }
        else if(token.contains(" LIKE ")){
            String[] parts = token.split("\\s+LIKE\\s+", 2);
            field = getFieldName(parts[0].trim());
            // LIKE reuses the CONTAINS code 4 with % turned into *, e.g. err% becomes err*.
            value = parts[1].replaceAll("\"","").replace("%", "*");
            condi= 4;
        }
        else if(token.contains(" NOTEQUALS ")){
            String[] parts = token.split("\\s*NOTEQUALS\\s*", 2);
            field = getFieldName(parts[0].trim());
            value = parts[1].replaceAll("\"","");
            condi= 2;
        }
        else if(token.contains(" EQUALS ")){
            String[] parts = token.split("\\s*EQUALS\\s*", 2);
            field = getFieldName(parts[0].trim());
            value = parts[1].replaceAll("\"","");
            condi=1;
        }
        else if (token.matches("(?s)\\w+\\s*!=.*")) {
            // Must be checked before "=", which the "!=" operator also contains
            String[] parts = token.split("\\s*!=\\s*", 2);
            field = getFieldName(parts[0].trim());
            value = parts[1].replaceAll("\"","");
            condi=2;
        }
        else if (token.contains("=")) {
            String[] parts = token.split("\\s*=\\s*", 2);
            field = getFieldName(parts[0].trim());
            value = parts[1].replaceAll("\"","");
            condi=1;
        }
        else {
            // Unchecked, so it propagates through convertQuery and getRawAppData instead of
            // reaching the catch in getSearchResults.
            throw new IllegalArgumentException("Invalid condition token: " + token);
        }
        AMLog.logApplogAgent("AMLuceneSearchUtil:: field:: "+field+" value:: "+value+" condi:: "+condi+" i ::"+i);
        // The stored column list travels with each condition, as it does with the time
        // constraints.
        return new Constraint(field.trim(), value, condi, storedColumns);
    }

}
