package com.me.apm.microsoftazure.discovery;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Works out which Azure subscriptions of a tenant are in scope, narrows them by tag filters, and
 * unmanages or deletes the monitors of tracked subscriptions that fall out of scope.
 */
public class AzureResourcesDataCollector implements CustomDCInf, DiscoveryInterface {
	
	private HashMap<String,Properties> proxyChecks = new HashMap<String,Properties>();
	private List<String> errorMessages = Collections.synchronizedList(new ArrayList<String>());
	private boolean isOAuthMode = false;
	private boolean isDetailedLogEnabled = false;
	private long providerId = -1L;
	private long resourceId = -1L;
	private String monitorType = "MicrosoftAzure";
	String monitorDisplayName = null;
	private String azureManagementAPIHost = "management.azure.com";
	private Properties accessToken = new Properties();
	private JSONArray tenantSubscriptions = null;
	
	//Multi-Subscription governance
	private String subscriptionScope = "AllSubscriptions";
	private boolean autoAddSubscriptions = false;
	private final List<String> selectedSubscriptionIds = new ArrayList<String>();
	//The Subscriptions this tenant has created
	private Set<String> tenantCreatedSubscriptions = null;
	//Tag filtering
	private boolean tagFilterEnabled = false;
	//Subscriptions whose tag filter could not be judged this cycle - their monitors are left as they are
	private final Set<String> tagUnjudgedSubscriptions = new LinkedHashSet<String>();
	private Map<String, List<String>> tagIncludeMap = new HashMap<String, List<String>>();
	private Map<String, List<String>> tagExcludeMap = new HashMap<String, List<String>>();
	private String tagIncludeOperator = "Or";
	private String tagExcludeOperator = "Or";
	//Whether an out of scope Subscription has its monitor deleted or unmanaged
	private static boolean deleteUnmatchedSubscriptionMonitors;
	//Whether a Subscription matching both Include and Exclude tag filters is added
	private static boolean tagIncludeWinsOnConflict;

	/**
	 * Scope rules: SelectSubscriptions takes the selected IDs only. AllSubscriptions with Auto-add
	 * takes every listed subscription. Without Auto-add it takes only the ones this tenant created
	 * earlier, or all of them on first onboarding.
	 */
	private JSONArray resolveSubscriptionsInScope(final String tenantId){
	    if("SelectSubscriptions".equalsIgnoreCase(subscriptionScope)){
		JSONArray subscriptionsInScope = null;
		// An empty selection gives an empty array plus an error message, and
		// reconcileGovernedSubscriptions() then stands down, so no monitor is touched.
		if(selectedSubscriptionIds.isEmpty()){
		    errorMessages.add(FormatUtil.getString("am.azure.subscription.selected.required"));
		    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::Scope is 'SelectSubscriptions' but no subscription is selected");
		    subscriptionsInScope=new JSONArray();
		}
		else{
		    // IDs are compared trimmed and lowercased, so the selected IDs must already be
		    // lowercase to match.
		    subscriptionsInScope = filterSubscriptionsByIds(new HashSet<String>(selectedSubscriptionIds));
		    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::Selected::"+selectedSubscriptionIds.size()+"::InScope::"+subscriptionsInScope.length()+"::TenantTotal::"+tenantSubscriptions.length());
		    //Selected Subscription IDs Azure did not list
		    Set<String> notListedIds = new HashSet<String>(selectedSubscriptionIds);
		    // Whatever remains was selected but not listed by Azure. It is only logged, not raised
		    // as an error.
		    notListedIds.removeAll(collectSubscriptionIds(subscriptionsInScope));
		    if(!notListedIds.isEmpty()){
			AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::Selected but not listed by Azure::"+notListedIds);
		    }
		}
		return subscriptionsInScope;
	    }
	    //All Subscriptions - with Auto-add on every listed one is in scope, otherwise only the ones this tenant already created
	    if(autoAddSubscriptions){
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::All subscriptions with Auto-add on::InScope::"+tenantSubscriptions.length());
		return tenantSubscriptions;
	    }
	    final Set<String> monitoredSubscriptionIds = tenantCreatedSubscriptions(tenantId);
	    //A tenant monitor with nothing under it is an initial onboarding
	    if(monitoredSubscriptionIds.isEmpty()){
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::All subscriptions with Auto-add off, initial onboarding::InScope::"+tenantSubscriptions.length());
		return tenantSubscriptions;
	    }
	    final JSONArray subscriptionsInScope = filterSubscriptionsByIds(monitoredSubscriptionIds);
	    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::resolveSubscriptionsInScope()::All subscriptions with Auto-add off, limited to the ones this tenant already created::Created earlier::"+monitoredSubscriptionIds.size()+"::InScope::"+subscriptionsInScope.length()+"::TenantTotal::"+tenantSubscriptions.length());
	    return subscriptionsInScope;
	}
	
	//Picks the listed subscriptions whose ID is in the given set, keeping Azure's own order
	private JSONArray filterSubscriptionsByIds(final Set<String> subscriptionIds){
	    final JSONArray subscriptionsInScope = new JSONArray();
	    for(int index=0;index<tenantSubscriptions.length();index++){
		final JSONObject subscription = tenantSubscriptions.optJSONObject(index);
		if(subscription == null){
		    continue;
		}
		final String subscriptionId = subscription.optString("subscriptionId");
		// The set is matched against the trimmed, lowercased ID, so it must hold lowercase IDs.
		// Entries without an ID never pass.
		if(StringUtils.isBlank(subscriptionId) || !subscriptionIds.contains(subscriptionId.trim().toLowerCase(Locale.ENGLISH))){
		    continue;
		}
		subscriptionsInScope.put(subscription);
	    }
	    return subscriptionsInScope;
	}
	
	//Side effect - tagUnjudgedSubscriptions gets refilled every cycle, reconcileGovernedSubscriptions() leaves those monitors as they are
	private JSONArray filterSubscriptionsByTags(final JSONArray subscriptionsInScope){
	    // Cleared before the early returns, so a disabled filter or an empty scope leaves no stale
	    // entries shielding monitors from the previous cycle.
	    tagUnjudgedSubscriptions.clear();
	    if(!tagFilterEnabled || subscriptionsInScope == null || subscriptionsInScope.length() == 0){
		return subscriptionsInScope == null ? new JSONArray() : subscriptionsInScope;
	    }
	    //Tags beneath each subscription - null when that read failed this cycle
	    final Map<String, Map<String, Set<String>>> tagsBeneathSubscription = loadTenantSubscriptionTags();
	    if(tagsBeneathSubscription == null){
		//No subscription is onboarded or removed on a read that failed
		AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::Tags beneath the subscriptions could not be read, no subscription onboarded or removed this cycle::Considered::"+subscriptionsInScope.length());
		// Returns null, not an empty array, so the no-match error below is not raised.
		// reconcileGovernedSubscriptions() stands down on either.
		return null;
	    }
	    final JSONArray subscriptionsAfterFilter = new JSONArray();
	    int subscriptionsWithTags = 0;
	    final List<String> detailLines = new ArrayList<String>();
	    for(int loopCount=0;loopCount<subscriptionsInScope.length();loopCount++){
		final JSONObject subscription = subscriptionsInScope.optJSONObject(loopCount);
		if(subscription == null || StringUtils.isBlank(subscription.optString("subscriptionId"))){
		    continue;
		}
		if(subscription.optJSONObject("tags") != null){
		    subscriptionsWithTags++;
		}
		final Map<String, Set<String>> tagsBeneath = tagsBeneathSubscription.get(StringUtils.trimToEmpty(subscription.optString("subscriptionId")).toLowerCase(Locale.ENGLISH));
		// An empty Include map lets everything through and an empty Exclude map excludes nothing.
		// A null from the util means that side could not be judged.
		final Boolean includeTagMatches = tagIncludeMap.isEmpty() ? Boolean.TRUE : AzureResourcesUtil.doesSubscriptionTagFilterMatch(subscription, tagsBeneath, tagIncludeMap, tagIncludeOperator);
		final Boolean excludeTagMatches = tagExcludeMap.isEmpty() ? Boolean.FALSE : AzureResourcesUtil.doesSubscriptionTagFilterMatch(subscription, tagsBeneath, tagExcludeMap, tagExcludeOperator);
		if(includeTagMatches == null || excludeTagMatches == null){
		    //The tag filter could not be judged - left out of this cycle, its monitor is left as it is
		    tagUnjudgedSubscriptions.add(StringUtils.trimToEmpty(subscription.optString("subscriptionId")).toLowerCase(Locale.ENGLISH));
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::Tag filter could not be judged, subscription left out of this cycle::SubscriptionID::"+subscription.optString("subscriptionId"));
		    if(isDetailedLogEnabled){
			detailLines.add("NotJudged::"+AzureResourcesUtil.describeSubscription(subscription)+"::Include::"+includeTagMatches+"::Exclude::"+excludeTagMatches);
		    }
		    continue;
		}
		final boolean matchesTagFilter = tagFilterPasses(includeTagMatches, excludeTagMatches);
		if(isDetailedLogEnabled){
		    detailLines.add((matchesTagFilter ? "Matched::" : "NotMatched::")+AzureResourcesUtil.describeSubscription(subscription)+"::Include::"+includeTagMatches+"::Exclude::"+excludeTagMatches+"::Tags::"+subscription.optJSONObject("tags")+"::TagsBeneath::"+(tagsBeneath == null ? "{}" : tagsBeneath));
		}
		else{
		    AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::SubscriptionID::"+subscription.optString("subscriptionId")+"::Include::"+includeTagMatches+"::Exclude::"+excludeTagMatches+"::Passes::"+matchesTagFilter+"::Tags::"+subscription.optJSONObject("tags"));
		}
		if(matchesTagFilter){
		    subscriptionsAfterFilter.put(subscription);
		}
	    }
	    if(subscriptionsAfterFilter.length() == 0){
		// For example, 10 considered with 3 unjudged gives 7. Entries skipped above for a blank ID
		// still count as judged.
		final int judgedSubscriptions = subscriptionsInScope.length() - tagUnjudgedSubscriptions.size();
		if(tagUnjudgedSubscriptions.isEmpty()){
		    errorMessages.add(FormatUtil.getString("am.azure.tenant.tagfilter.nomatch",new String[]{String.valueOf(judgedSubscriptions)}));
		}
		else{
		    //Some subscriptions could not be judged this cycle
		    errorMessages.add(FormatUtil.getString("am.azure.tenant.tagfilter.nomatch.partial",new String[]{String.valueOf(judgedSubscriptions),String.valueOf(tagUnjudgedSubscriptions.size())}));
		}
	    }
	    AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::filterSubscriptionsByTags()::Include::"+tagIncludeMap.keySet()+"("+tagIncludeOperator+")::Exclude::"+tagExcludeMap.keySet()+"("+tagExcludeOperator+")::Considered::"+subscriptionsInScope.length()+"::WithTags::"+subscriptionsWithTags+"::Matched::"+subscriptionsAfterFilter.length()+"::NotJudged::"+tagUnjudgedSubscriptions.size());
	    if(isDetailedLogEnabled){
		AzureResourcesUtil.logDetailedList(this.resourceId, "filterSubscriptionsByTags", "Filter result", "Include="+tagIncludeMap+"("+tagIncludeOperator+"), Exclude="+tagExcludeMap+"("+tagExcludeOperator+"), IncludeWinsOnConflict="+tagIncludeWinsOnConflict, detailLines);
	    }
	    return subscriptionsAfterFilter;
	}
	
	private void reconcileGovernedSubscriptions(final Properties props,final JSONArray subscriptionsInScope){
	    try{
		//Nothing in scope this cycle - stand down
		if(subscriptionsInScope == null || subscriptionsInScope.length() == 0){
		    AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Standing down, nothing is in scope this cycle::Scope::"+subscriptionScope);
		    return;
		}
		final String tenantId = props.getProperty("TenantID");
		final Map<String, String[]> trackedSubscriptions = AzureResourcesUtil.getGovernedSubscriptionMonitors(tenantId, this.resourceId, true);
		if(trackedSubscriptions.isEmpty()){
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::No Subscription monitor follows this tenant, nothing to reconcile::TenantID::"+tenantId);
		    return;
		}
		final Set<String> subscriptionIdsInScope = collectSubscriptionIds(subscriptionsInScope);
		final Set<String> tenantListedSubscriptionIds = collectSubscriptionIds(tenantSubscriptions);
		final Map<Long,String> outOfScopeSubscriptions = new LinkedHashMap<Long,String>();
		final Map<String,List<String>> outOfScopeSubscriptionsByCause = new LinkedHashMap<String,List<String>>();
		int alreadyUnManagedCount = 0;
		int subscriptionNotConfirmedGoneCount = 0;
		int tagFilterUnjudgedCount = 0;
		for(final Map.Entry<String, String[]> trackedSubscription : trackedSubscriptions.entrySet()){
		    // Each value holds the monitor's resource ID as text, then its display name. An ID
		    // that does not parse as a Long throws, and the catch below abandons the whole pass.
		    final Long resId = Long.valueOf(trackedSubscription.getValue()[0]);
		    final String dName = trackedSubscription.getValue()[1];
		    // Tracked keys are compared with the lowercased IDs from collectSubscriptionIds().
		    if(subscriptionIdsInScope.contains(trackedSubscription.getKey())){
			continue;
		    }
		    //Tag filter could not be judged this cycle - the monitor is left as it is
		    if(tagUnjudgedSubscriptions.contains(trackedSubscription.getKey())){
			tagFilterUnjudgedCount++;
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Left as it is, its tag filter could not be judged this cycle::SubscriptionID::"+trackedSubscription.getKey());
			continue;
		    }
		    // In unmanage mode an already unmanaged monitor is only counted. In delete mode it is
		    // still deleted.
		    final boolean unManaged = DBUtil.isUnManaged(String.valueOf(resId),false);
		    if(unManaged && !deleteUnmatchedSubscriptionMonitors){
			alreadyUnManagedCount++;
			continue;
		    }
		    // The reason also decides whether Azure is asked to confirm the subscription is gone.
		    // Only the unlisted reason triggers that call.
		    final String unMatchedReason = resolveOutOfScopeReason(trackedSubscription.getKey(), tenantListedSubscriptionIds);
		    // Boolean.TRUE.equals treats both FALSE (still exists) and null (not settled) as not
		    // gone, so a failed or throttled lookup keeps the monitor.
		    if("am.azure.audit.subscription.unlisted".equals(unMatchedReason) && !Boolean.TRUE.equals(isSubscriptionConfirmedGone(trackedSubscription.getKey()))){
			//An unlisted subscription is only acted on once Azure confirms it is gone
			subscriptionNotConfirmedGoneCount++;
			AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Left as it is, Azure did not confirm the subscription is gone::SubscriptionID::"+trackedSubscription.getKey());
			continue;
		    }
		    AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Out of scope::SubscriptionID::"+trackedSubscription.getKey()+"::Monitor::"+dName+"("+resId+")::Reason::"+unMatchedReason+"::Unmanaged::"+unManaged);
		    outOfScopeSubscriptions.put(resId,dName);
		    List<String> monitorNames = outOfScopeSubscriptionsByCause.computeIfAbsent(unMatchedReason,k -> new ArrayList<String>());
		    monitorNames.add(dName+"("+resId+")");
		}
		// One bulk call for every out-of-scope monitor. The static flag is shared by all
		// instances, so every tenant follows the same action.
		int stoodDownMonitorCount = deleteUnmatchedSubscriptionMonitors
				? AzureResourcesUtil.deleteSubscriptions(outOfScopeSubscriptions, outOfScopeSubscriptionsByCause, this.resourceId, this.monitorDisplayName)
				: AzureResourcesUtil.unmanageSubscriptions(outOfScopeSubscriptions, outOfScopeSubscriptionsByCause, this.resourceId, this.monitorDisplayName);
		AMLog.logCloudMonitorDebug("AzureFlow::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::TenantID::"+tenantId+"::Action::"+(deleteUnmatchedSubscriptionMonitors ? "Delete" : "Unmanage")+"::Following this tenant::"+trackedSubscriptions.size()+"::Listed::"+tenantListedSubscriptionIds.size()+"::InScope::"+subscriptionIdsInScope.size()+"::AlreadyUnmanaged::"+alreadyUnManagedCount+"::NotConfirmedGone::"+subscriptionNotConfirmedGoneCount+"::TagNotJudged::"+tagFilterUnjudgedCount+"::OutOfScope::"+outOfScopeSubscriptions.size()+"::StoodDown::"+stoodDownMonitorCount+"::ByReason::"+outOfScopeSubscriptionsByCause.keySet());
	    }
	    catch(final Exception e){
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::reconcileGovernedSubscriptions()::Error reconciling the tenant's subscription monitors::Error - "+e.getMessage());
	    }
	}
	
	/**
	 * Gives trimmed, lowercased IDs with blanks dropped. A null array gives an empty set.
	 */
	private Set<String> collectSubscriptionIds(final JSONArray subscriptions){
	    final Set<String> subscriptionIds = new HashSet<String>();
	    if(subscriptions == null){
		return subscriptionIds;
	    }
	    for(int index=0;index<subscriptions.length();index++){
		final JSONObject subscription = subscriptions.optJSONObject(index);
		if(subscription == null){
		    continue;
		}
		final String subscriptionId = subscription.optString("subscriptionId");
		if(StringUtils.isNotBlank(subscriptionId)){
		    subscriptionIds.add(subscriptionId.trim().toLowerCase(Locale.ENGLISH));
		}
	    }
	    return subscriptionIds;
	}
	
	/**
	 * Checks run in order: deselected, then unlisted, then tag-unmatched as the fallback for a
	 * listed, still selected subscription. The selection is matched as stored, without
	 * lowercasing.
	 */
	private String resolveOutOfScopeReason(final String subscriptionId, final Set<String> tenantListedSubscriptionIds){
	    if("SelectSubscriptions".equalsIgnoreCase(subscriptionScope) && !selectedSubscriptionIds.contains(subscriptionId)){
		return "am.azure.audit.subscription.deselected";
	    }
	    if(!tenantListedSubscriptionIds.contains(subscriptionId)){
		return "am.azure.audit.subscription.unlisted";
	    }
	    return "am.azure.audit.subscription.tagunmatched";
	}
	
	//null when Azure neither confirms nor denies that the subscription is gone
	private Boolean isSubscriptionConfirmedGone(final String subscriptionId){
	    try{
		final Properties getReqProps = new Properties();
		// In OAuth mode no RequestHeaders are copied. Otherwise the headers held in accessToken go
		// with the request.
		if(!this.isOAuthMode){
		    getReqProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		getReqProps.put("toCheckResponseIfError", true);
		// The subscription ID is substituted straight into the path of a single subscription GET.
		final String apiPayusrerspinse = CloudUtility.getResponse(this.azureManagementAPIHost, "G", "/subscriptions/##subscriptionId##?api-version=2019-11-01".replace("##subscriptionId##", subscriptionId), this.isOAuthMode, this.providerId, this.proxyChecks, null, false, getReqProps, true);
		// errorEmpty is true when either error property is set.
		final boolean errorEmpty = StringUtils.isNotBlank(getReqProps.getProperty("error")) || StringUtils.isNotBlank(getReqProps.getProperty("errorResponse"));
		// Only a non-blank body with no error recorded counts as proof the subscription still
		// exists.
		if(!errorEmpty && StringUtils.isNotBlank(apiPayusrerspinse)){
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Subscription still exists, left as it is::SubscriptionID::"+subscriptionId);
		    return Boolean.FALSE;
		}
		AzureResourcesUtil.setAPIErrorMessage(getReqProps,this.resourceId,"","",subscriptionId,"",this.monitorType);
		final String responseCode = StringUtils.trimToEmpty(getReqProps.getProperty("responseCode"));
		// Only these three not-found codes, compared case-insensitively, confirm the subscription
		// is gone. Any other code returns null and keeps the monitor.
		if("SubscriptionNotFound".equalsIgnoreCase(responseCode) || "NotFound".equalsIgnoreCase(responseCode) || "ResourceNotFound".equalsIgnoreCase(responseCode)){
		    AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Azure confirmed the subscription is gone::SubscriptionID::"+subscriptionId+"::Code::"+responseCode);
		    return Boolean.TRUE;
		}
		AMLog.logCloudMonitorInfo("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Azure did not settle whether the subscription is gone::SubscriptionID::"+subscriptionId+"::Code::"+responseCode);
		return null;
	    }
	    catch(final Exception e){
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::isSubscriptionConfirmedGone()::Could not confirm the subscription::SubscriptionID::"+subscriptionId+"::Error - "+e.getMessage());
		return null;
	    }
	}
	
	//null when the tags beneath the subscriptions could not be read
	private Map<String, Map<String, Set<String>>> loadTenantSubscriptionTags(){
	    try{
		final Properties tagReqProps = new Properties();
		if(!this.isOAuthMode){
		    tagReqProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		tagReqProps.put("isResponseHeadersEnabled", true);
		//Only the tag keys the Include and Exclude filters use
		final Set<String> filterTagKeys = new HashSet<String>(tagIncludeMap.keySet());
		filterTagKeys.addAll(tagExcludeMap.keySet());
		return AzureResourcesUtil.querySubscriptionTagMap(tagReqProps, this.azureManagementAPIHost, this.isOAuthMode, this.providerId, this.proxyChecks, filterTagKeys, this.resourceId);
	    }
	    catch(final Exception e){
		AMLog.logCloudMonitorDebug("Azure::MicrosoftAzure::ResID::"+this.resourceId+"::loadTenantSubscriptionTags()::Could not read the tags beneath the subscriptions::Error - "+e.getMessage());
		return null;
	    }
	}
}
