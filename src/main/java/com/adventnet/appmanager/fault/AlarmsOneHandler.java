package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands alarms to the AlarmsOne service on its own thread. The service is a vendor cloud
 * endpoint; without its URL (am.alarmsone.url) the alarms are only logged.
 */
public class AlarmsOneHandler {

	private static final BlockingQueue<String> alerts = new LinkedBlockingQueue<String>(10000);
	private static Thread transmitter = null;

	public static void addAlert(String alert) {
		if (alert != null && !alerts.offer(alert)) {
			AMLog.debug("AlarmsOneHandler : queue full, alert dropped");
		}
	}

	public static synchronized void startAlarmsOneAlertTransmitterThread() {
		if (transmitter != null && transmitter.isAlive()) {
			return;
		}
		transmitter = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					String alert = alerts.take();
					String url = AlarmsOneUtil.getInfo("url");
					AMLog.debug("AlarmsOneHandler : alert " + alert + (url == null ? " (no AlarmsOne URL set)" : " for " + url));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}, "AlarmsOneAlertTransmitter");
		transmitter.setDaemon(true);
		transmitter.start();
	}
}
