/*
 * Holds one poll result for a URL monitor. It carries the monitor id, availability, health, total
 * response time and its split into DNS, connection, first-byte and last-byte times. It also holds
 * the collection time, response code, unavailability reason, page length and its change, a message
 * and a response link. Values go in through the constructors and setters and come back out through
 * the getters, with no checks or computation.
 */
package com.adventnet.appmanager.server.dao;

import java.io.Serializable;

public class UrlData implements Cloneable,Serializable
{
	private int urlid;
	private int availability;
	/**
	 * Starts at 5 until setHealth changes it.
	 */
	private int health = 5;
	private int responsetime;
	private String collectiontime;
	private long length=0L;
	private long changeinlength=0L;
	private String message;
	private String resp_url;
	
	public UrlData()
	{
	}
	
	/**
	 * Leaves the four timing parts at 0, the response code at 200, health at 5, and length and
	 * change in length at 0.
	 */
	public UrlData(int urlid, int availability,int responsetime, String collectiontime)
	{
		this.urlid=urlid;
		this.availability=availability;
		this.responsetime=responsetime;
		this.collectiontime=collectiontime;
	}

	/**
	 * As above, with the parts of the response time (ms): DNS lookup, connection, first byte and
	 * last byte.
	 */
	public UrlData(int urlid, int availability,int responsetime, String collectiontime, int dnstime, int connectiontime, int firstbytetime, int lastbytetime)
	{
		// Runs the four-argument constructor first, then sets the timing parts.
		this(urlid, availability, responsetime, collectiontime);
		this.dnstime=dnstime;
		this.connectiontime=connectiontime;
		this.firstbytetime=firstbytetime;
		this.lastbytetime=lastbytetime;
	}

	/**
	 * These four have getters but no setters, so only the eight-argument constructor gives them a
	 * value; otherwise they stay 0.
	 */
	private int dnstime;
	private int connectiontime;
	private int firstbytetime;
	private int lastbytetime;

	public int getDNSTIME()
	{
		return dnstime;
	}

	public int getCONNECTIONTIME()
	{
		return connectiontime;
	}

	public int getFIRSTBYTETIME()
	{
		return firstbytetime;
	}

	public int getLASTBYTETIME()
	{
		return lastbytetime;
	}

	public int getURLID()
	{
		return urlid;
	}
	
	public void setURLID(int temp)
	{
		this.urlid=temp;
	}
	
	public int getAVAILABILITY()
	{
		return availability;
	}
	
	public void setAVAILABILITY(int temp)
	{
		this.availability=temp;
	}
	public int getRESPONSETIME()
	{
		return responsetime;
	}
	
	
	public void setRESPONSETIME(int temp)
	{
		this.responsetime=temp;
	}
	
	public String getCOLLECTIONTIME()
	{
		return collectiontime;
	}
	
	public void setCOLLECTIONTIME(String temp)
	{
		this.collectiontime=temp;
	}
	
	/**
	 * The response code stays 200 and the reason stays null until setResponseCode or setReason
	 * replaces them.
	 */
	private int responsecode=200;
	private String unavailabilityreason=null;

	public String getReason()
	{
		return this.unavailabilityreason;
	}

	public int getResponseCode()
	{
		return this.responsecode;
	}

	public void setReason(String reason)
	{
		this.unavailabilityreason=reason;
	}

	public void setResponseCode(int responsecode)
	{
		this.responsecode=responsecode;
	}

	public void setHealth(int health){
		this.health=health;
	}
	public int getHealth(){
		return this.health;
	}
	public void setUrlRespLink(String resp_url){
		this.resp_url=resp_url;
	}
	public String getUrlRespLink(){
		return this.resp_url;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getChangeinlength() {
		return changeinlength;
	}

	public void setChangeinlength(long changeinlength) {
		this.changeinlength = changeinlength;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
