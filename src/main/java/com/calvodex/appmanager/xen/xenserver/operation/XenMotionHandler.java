package com.calvodex.appmanager.xen.xenserver.operation;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.MGUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Follows XenMotion: VMs that moved between hosts, and hosts that joined or left a resource pool,
 * in the monitor tree (AM_PARENTCHILDMAPPER).
 */
public class XenMotionHandler {

	private XenMotionHandler() {
	}

	/**
	 * The VMs (uuid to name) that the host reported: a XenServerVM monitor of one of them that
	 * stands under another XenServerHost monitor is moved under this host.
	 */
	public static void handleVMMotion(String hostResourceId, HashMap<String, String> uuidVMNameMap) {
		if (uuidVMNameMap == null || uuidVMNameMap.isEmpty()) {
			return;
		}
		int hostId = Integer.parseInt(hostResourceId);
		for (String uuid : uuidVMNameMap.keySet()) {
			List<long[]> moves = new ArrayList<long[]>();
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("select vm.RESOURCEID, p.PARENTID from AM_ManagedObject vm, AM_PARENTCHILDMAPPER p, AM_ManagedObject h where vm.TYPE='XenServerVM' and vm.RESOURCENAME=? and p.CHILDID=vm.RESOURCEID and h.RESOURCEID=p.PARENTID and h.TYPE='XenServerHost' and p.PARENTID<>?"); // No I18N
				ps.setString(1, uuid);
				ps.setLong(2, hostId);
				rs = ps.executeQuery();
				while (rs.next()) {
					moves.add(new long[]{rs.getLong(1), rs.getLong(2)});
				}
			} catch (Exception e) {
				AMLog.debug("[XenMotionHandler] VM " + uuid + " : " + e.getMessage()); // No I18N
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			for (long[] move : moves) {
				Vector<String> vm = new Vector<String>();
				vm.add(String.valueOf(move[0]));
				AMLog.debug("[XenMotionHandler] VM " + uuidVMNameMap.get(uuid) + " moved from host " + move[1] + " to host " + hostId); // No I18N
				MGUtil.deAssociateMonitor((int) move[1], vm, false, true);
				MGUtil.associateMonitor(hostId, vm, false, true);
			}
		}
	}

	/**
	 * The pool's hosts as its master reports them (uuid to the host monitor's resource id): they
	 * are put under the pool monitor, and the host monitors under it (resourceInfo, by resource
	 * id) that the master no longer reports are taken out. With no host reported nothing changes.
	 */
	public static void updateAndDeleteHostsInPool(String poolResourceId, HashMap<String, Object> resourceInfo, HashMap<String, String> uuidVsResIdMap) {
		if (uuidVsResIdMap == null || uuidVsResIdMap.isEmpty()) {
			return;
		}
		int poolId = Integer.parseInt(poolResourceId);
		Vector<String> current = new Vector<String>();
		for (String resId : uuidVsResIdMap.values()) {
			if (resId != null && !resId.equals("-1")) {
				current.add(resId);
			}
		}
		MGUtil.associateMonitor(poolId, current, false, true);
		Vector<String> gone = new Vector<String>();
		for (Map.Entry<String, Object> entry : resourceInfo.entrySet()) {
			if (entry.getValue() instanceof HashMap) {
				String resId = String.valueOf(((HashMap) entry.getValue()).get("RESOURCEID"));
				if (!current.contains(resId)) {
					gone.add(resId);
				}
			}
		}
		if (!gone.isEmpty()) {
			AMLog.debug("[XenMotionHandler] hosts no longer in pool " + poolResourceId + " : " + gone); // No I18N
			MGUtil.deAssociateMonitor(poolId, gone, false, true);
		}
	}
}
