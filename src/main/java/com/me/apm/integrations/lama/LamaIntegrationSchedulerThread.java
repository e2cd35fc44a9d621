package com.me.apm.integrations.lama;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.common.api.v3.dao.ApmLamaIntegrationDAO;
import com.me.apm.common.api.v3.model.APMLamaIntegrationModel;

/**
 * The task of one LAMA integration on the scheduler "main": each run pushes the metrics of every
 * exchange (AM_LAMA_EXCHANGEDETAILS) to LAMA and schedules the next run one polling interval on.
 * A run of an integration that was deleted or paused (status other than 1) ends the task.
 */
public class LamaIntegrationSchedulerThread implements Runnable {

    private long productId;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    /**
     * Whether the business hours (AM_BUSINESSHOURSDETAILS) of the exchange hold on the date: the
     * date's weekday is one of its days and, unless only the day is asked, the time (of day, in
     * milliseconds) lies within that day's hours. No such definition gives false.
     */
    public static boolean checkforBussinessHour(long businessId, long time, boolean dayOnly, java.util.Date date) {
        java.util.HashMap<String, String> details = com.adventnet.appmanager.dbcache.AMCacheHandler.getBusinessHourDetails(businessId, date);
        if (details == null) {
            return false;
        }
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        String dayName = new String[] {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"}[cal.get(java.util.Calendar.DAY_OF_WEEK) - 1];
        if (String.valueOf(details.get("selectedDays")).indexOf(dayName) == -1) {
            return false;
        }
        if (dayOnly) {
            return true;
        }
        cal.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(time);
        int minuteOfDay = cal.get(java.util.Calendar.HOUR_OF_DAY) * 60 + cal.get(java.util.Calendar.MINUTE);
        int start = Integer.parseInt(details.get("startHour")) * 60 + Integer.parseInt(details.get("startMinute"));
        int end = Integer.parseInt(details.get("endHour")) * 60 + Integer.parseInt(details.get("endMinute"));
        return minuteOfDay >= start && minuteOfDay <= end;
    }

    @Override
    public void run() {
        APMLamaIntegrationModel apm = null;
        try {
            ApmLamaIntegrationDAO dao = new ApmLamaIntegrationDAO();
            apm = dao.find(productId, true);
            if (apm == null || apm.getStatus() != 1) {
                AMLog.logLama("LamaIntegrationSchedulerThread :: run :: integration " + productId + " is not active, the task ends");
                return;
            }
            for (ExchangeDetailsPojo exchange : dao.getExchangeList()) {
                try {
                    new LamaIntegration().sendDataToLama(apm, exchange);
                } catch (Exception e) {
                    AMLog.logLama("LamaIntegrationSchedulerThread :: run :: integration " + productId + " : " + e.getMessage());
                }
            }
        } catch (Exception e) {
            AMLog.logLama("LamaIntegrationSchedulerThread :: run :: integration " + productId + " : " + e.getMessage());
        }
        if (apm != null && apm.getStatus() == 1) {
            long interval = Math.max(apm.getPollingInterval(), 1) * 60 * 1000L;
            Scheduler.getScheduler("main").scheduleTask(this, System.currentTimeMillis() + interval);
        }
    }
}
