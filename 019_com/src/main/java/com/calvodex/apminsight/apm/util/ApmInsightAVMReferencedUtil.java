/*
 * Implements the AVM interface with no behaviour. Each lookup returns a new empty map, JSON array
 * or JSON object. Each update or create method does nothing. getLastInsertTime returns 0 and
 * isAVMEnabledUser returns false. Callers therefore get empty results rather than null, and
 * nothing is stored.
 */
package com.calvodex.apminsight.apm.util;

import com.calvodex.apminsight.server.avm.AVMUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ApmInsightAVMReferencedUtil implements AVMUtil {

    @Override
    public Map<String, String> getCPEUriForDependencyIds(Set<String> dependencyIds) {
        // A fresh mutable map on each call, so entries a caller adds do not show up in later
        // results.
        return new HashMap<>();
    }

    @Override
    public Map<String, String> getPurlForDependencyIds(Set<String> dependencyIds) {
        return new HashMap<>();
    }

    /**
     * Every argument is ignored and nothing is written, so a later lookup still returns an empty
     * result.
     */
    @Override
    public void addAndUpdateDependencyTable(Long accountId, Long applicationId, Set<String> cpeUriList, Map<String, JSONObject> dependencyMap, long lastUpdateTime) {
    }

    @Override
    public void addAndUpdateDependencyTableByPurl(Long accountId, Long applicationId, Set<String> purls, Map<String, JSONObject> dependencyMap, long lastUpdateTime) {
    }

    @Override
    public Map<String, JSONObject> getDependencyObject(Set<String> dependencyIds){
        return new HashMap<>();
    }

    @Override
    public Map<String, JSONObject> getCVEDetailsByDepId(Set<String> dependencyIds, boolean isSummarized) {
        return new HashMap<>();
    }

    @Override
    public Map<String, JSONObject> getvulCVEDetails(Set<String> cveIdFromRequest) {
        return new HashMap<>();
    }

    @Override
    public Map<String, JSONObject> getCVEDetailsBycveId(Set<String> cveIdSet) {
        return new HashMap<>();
    }

    @Override
    public JSONArray getCVEDetails(Set<String> cveIdSet) {
        // Empty array rather than null, so callers can iterate the result without a null check.
        return new JSONArray();
    }

    @Override
    public JSONObject getVulnerabilityStatusCount(Long[] timeWindow) {
        return new JSONObject();
    }

    @Override
    public Map<String, JSONObject> getVulnerableEntityDetails(String cveId, Set<String> entitiesToValidate) {
        return new HashMap<>();
    }

    @Override
    public void updateDependencyLastScannedTime(List<JSONObject> dependencyInfoList) {
    }

    @Override
    public Map<Long, Integer> getCurrentStatusFromCass(List<Long> appIdList) {
        return new HashMap<>();
    }

    @Override
    public Map<String, JSONObject> getSeverityCount(Set<String> depIds) {
        return new HashMap<>();
    }

    @Override
    public Long getLastInsertTime(Long applicationId) {
        // Zero rather than null, so callers can unbox the result without a null check.
        return 0L;
    }

    @Override
    public void updateLastUpdateFromAgent(Long applicationId, Long lastUpdateTime) {
    }

    @Override
    public boolean isAVMEnabledUser() {
        // False for every user, whatever the account.
        return false;
    }

    @Override
    public JSONObject getCVERecommendation(Set<String> cveList) {
        return new JSONObject();
    }

    @Override
    public void createAVMAlertTypeForUser() {
    }
}
