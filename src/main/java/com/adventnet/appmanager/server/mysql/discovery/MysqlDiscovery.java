package com.adventnet.appmanager.server.mysql.discovery;

import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Tells whether a MySQL (or MariaDB) server listens at the discovery request's address and port:
 * the server's first packet is its handshake (protocol version 10), or an error packet (0xFF) when
 * it refuses the client's host. The server version of the handshake is kept as the request's
 * protocolVersion.
 */
public class MysqlDiscovery implements ResourceTypeIfc
{
	public boolean checkResourceType(DiscoveryInfo discInfo, int timeout)
	{
		int millis = (timeout > 0 ? timeout : 5) * 1000;
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(discInfo.getTargetAddress(), discInfo.getPortNo()), millis);
			socket.setSoTimeout(millis);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[4];
			in.readFully(header);
			int length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16;
			byte[] packet = new byte[length];
			in.readFully(packet);
			if (length > 0 && (packet[0] & 0xff) == 0xff)
			{
				return true;
			}
			if (length < 2 || packet[0] != 10)
			{
				discInfo.setUserProperty("error_message", "No MySQL server at " + discInfo.getTargetAddress() + ":" + discInfo.getPortNo());
				return false;
			}
			int end = 1;
			while (end < length && packet[end] != 0)
			{
				end++;
			}
			discInfo.setUserProperty("protocolVersion", new String(packet, 1, end - 1, "ISO-8859-1"));
			return true;
		}
		catch (Exception e)
		{
			discInfo.setUserProperty("error_message", e.getMessage());
			return false;
		}
	}
}
