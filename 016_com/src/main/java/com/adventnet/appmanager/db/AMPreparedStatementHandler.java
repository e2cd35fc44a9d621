/*
 * Keeps a process-wide cache of prepared statements keyed by an integer id, built on connections
 * from AMConnectionPool. getPSId prepares the SQL, takes the next id under the handler's lock and
 * stores it; getPreparedStatement looks it up; remove drops and closes it.
 * refreshAMPreparedStatements re-prepares each cached SQL and swaps it into the same wrapper,
 * while getPSId and getPreparedStatement sleep in one-second steps until it finishes.
 */
package com.adventnet.appmanager.db;

import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;

public class AMPreparedStatementHandler{
	/**
	 * Keys are the id as a decimal string, so id 3 is stored under "3".
	 */
	private Hashtable psCache;
	private static AMPreparedStatementHandler stmtHandler;
	/**
	 * Last id handed out; it starts at 0, so the first id is 1.
	 */
	private int statementId;
	private volatile boolean refreshStatements = false;
	
	private AMPreparedStatementHandler(){
		psCache = new Hashtable();	
	}

	public static synchronized AMPreparedStatementHandler getInstance(){
		if(stmtHandler == null){
			stmtHandler = new AMPreparedStatementHandler();
		}
		return stmtHandler;
	}

	public int getPSId(String sql){
		PreparedStatement ps = null;
		try{
			while(refreshStatements){
				Thread.sleep(1000);
			}
			ps = AMConnectionPool.getConnection().prepareStatement(sql);
			synchronized(this){
				statementId++;
				AMPreparedStatementWrapper wrapper = new AMPreparedStatementWrapper(statementId,sql,ps);	
				psCache.put(statementId+"",wrapper);
				return statementId;
			}	
		}catch(Exception exc){
			AMLog.fatal("[AMPreparedStatementHandler]: Unable to create statement for sql "+ sql, exc);
		}
		finally{
			dummyclose(ps);	
		}
		// Reached only on failure, where it returns 0, which is never a valid id.
		return 0;
	}
	

	
	public PreparedStatement getPreparedStatement(int sqlid){
		try{
			while(refreshStatements){
				Thread.sleep(1000);
			}
			// An unknown id yields a null wrapper, and the resulting exception is caught, so null
			// is returned.
			AMPreparedStatementWrapper pswrapper = (AMPreparedStatementWrapper)psCache.get(sqlid+"");
			return pswrapper.getPreparedStatement();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		return null;
	}

	
	public void remove(int sqlid){
		PreparedStatement ps = null;
		try{
			AMPreparedStatementWrapper psWrapper = (AMPreparedStatementWrapper)psCache.remove(sqlid+"");
			// For an unknown id, remove yields null and nothing is closed.
			ps = psWrapper.getPreparedStatement();
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			try{
				if(ps!=null)
					ps.close();
				}
			catch(Exception exc){				
			}
		}
	}

	
	public void refreshAMPreparedStatements(){
		refreshStatements = true;
		PreparedStatement ps = null;
		try{
			Enumeration en = psCache.keys();
			while(en.hasMoreElements()){
				String statementId = (String)en.nextElement();
				try{
					AMPreparedStatementWrapper pswrapper = (AMPreparedStatementWrapper)psCache.get(statementId);
					String sqlStat = pswrapper.getSQL();
					ps = AMConnectionPool.getConnection().prepareStatement(sqlStat);
					PreparedStatement oldPs = pswrapper.getPreparedStatement();
					// Only the wrapper's statement is replaced, so ids already held by callers
					// stay valid.
					pswrapper.setPreparedStatement(ps);
					psCache.put(statementId,pswrapper);
					try{
						if(oldPs!=null && oldPs!=ps)
							oldPs.close();
					}catch(Exception closeExc){
					}
				}catch(Exception exc){
					exc.printStackTrace();
				}
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally{
			// Cleared in finally so that waiting callers resume even if the loop throws.
			refreshStatements = false;
			dummyclose(ps);
		}
	}

	private void dummyclose(PreparedStatement ps){
	}
}
