/*
 * Command-line tool that empties the Applications Manager database. With the system property
 * isConsole=true it skips arguments and credentials and wipes everything. Otherwise it needs
 * -USER, -PASS and -MODE (ALL, CONFIG or DATA), and it goes on only when the database can be
 * reached, the server is not running and the user is an admin. ALL and DATA go to reInitializeDB,
 * and CONFIG goes to DropSchema.doreinitialize. Exit codes are 1 for bad usage, 2 when no
 * connection opens, 3 when the server state query fails, 4 when the server is running, and 0 after
 * a console run. Each helper opens and closes its own connection through getConnection.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import jdbc.DropSchema;

public class AMReinitialize{
    
    public static void main(String args[]){
        String isConsole = System.getProperty("isConsole");
        if(isConsole!=null && isConsole.equalsIgnoreCase("true")){
            // Console mode asks for no credentials: once the database is reachable and the server
            // is down, it wipes everything.
            boolean mysqlrunning = checkMySql();
            if(!mysqlrunning){
                System.exit(2);
            }
            if(mysqlrunning){
                boolean serverup = checkAMServerIsRunning();
                if(serverup){
                    System.out.println("Applications Manager is running. Kindly shutdown the server and reinitialize.");
                    System.exit(4);
                }else{                    
                    reInitializeDB("ALL");
                }
            }
            System.exit(0);
        }
        // Fewer than six words cannot hold the three flag and value pairs.
        if(args.length < 6){
            printUsage();
            System.exit(1);
        }
        // For example, -USER admin -PASS x -MODE DATA gives USER=admin, PASS=x, MODE=DATA and an
        // empty OTHERS list.
        Hashtable inputs = parseCmdParameters(args);
        if(inputs.get("USER") == null || inputs.get("PASS") == null || 
        inputs.get("MODE") == null ){
            printUsage();
            System.exit(1);
        }
        // MODE must match one of the three words exactly, case included.
        if( !((String)inputs.get("MODE")).equals("ALL") && 
            !((String)inputs.get("MODE")).equals("CONFIG") && 
            !((String)inputs.get("MODE")).equals("DATA") ){
            System.out.println("The options for MODE are " + " DATA" + " , CONFIG" + " or ALL");
            System.exit(1);
        }
        boolean mysqlrunning = checkMySql();
        if(!mysqlrunning){
            System.exit(2);
        }
        if(mysqlrunning){
            // The order matters: the server must be found stopped before credentials are checked
            // and anything is dropped.
            boolean serverup = checkAMServerIsRunning();
            if(serverup){
                System.out.println("Applications Manager is running. Kindly shutdown the server and reinitialize.");
                System.exit(4);
            }else{
                boolean authcheck = checkUserInfo((String)inputs.get("USER"),(String)inputs.get("PASS"));
                if(authcheck){
                    DropSchema dropschema = new DropSchema();
                    // Only the CONFIG branch uses the array, which is passed in flag and value
                    // form as {"MODE", "CONFIG"}.
                    String[] arr = {"MODE",(String)inputs.get("MODE")};
                    if( ((String)inputs.get("MODE")).equals("ALL") ){                        
                        reInitializeDB("ALL");
                    }else if(((String)inputs.get("MODE")).equals("DATA")){
                        reInitializeDB("DATA");
                    }else if(((String)inputs.get("MODE")).equals("CONFIG")){
                        try{
                            dropschema.doreinitialize(arr);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    System.out.println("Authentication details are wrong." + 
                        "Kindly check the username , password and type of the user." + 
                        " Only the Admin users can drop the data.");
                }
            }
        }
    }
    
    /**
     * Returns true only when a row matches this user with the MD5 of this password (or with a
     * bcrypt hash of it) and the user is in group ADMIN. toreturn starts true, so it stays true if no connection opens; it is
     * false if the query throws.
     */
    public static boolean checkUserInfo(String user ,String pass){
        Connection con = getConnection();
        boolean toreturn = true;
        if(con!=null){
            // The database computes the MD5 of the given password, so only the hash is compared.
            // Both values are bound as parameters.
            String query = "select * from AM_UserPasswordTable , AM_UserGroupTable where "+
                "AM_UserPasswordTable.USERNAME=? and AM_UserPasswordTable.PASSWORD=MD5(?"+
                ") and AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME "+
                "and AM_UserGroupTable.GROUPNAME='ADMIN'";
            try{
                PreparedStatement st = con.prepareStatement(query);
                st.setString(1, user);
                st.setString(2, pass);
                ResultSet rs = st.executeQuery();
                // Because of the short-circuit, the bcrypt check runs only when the MD5 match
                // finds no row.
                if(rs.next() || isBCryptPassword(con, user, pass)){
                    toreturn = true;
                }else{
                    System.out.println("Check whether the Username and Password is correct." + 
                        "Also check whether the User is an Admin user.");
                    toreturn = false;
                }
                st.close();
                rs.close();
                closeConnection(con);
            }catch(Exception e){
                e.printStackTrace();
                toreturn = false;
            }
        }
        return toreturn;
    }
        
    /**
     * Passwords kept as bcrypt hashes (ALGORITHM bcrypt, as the server stores them) are checked
     * with bcrypt: true when the admin user's hash matches the password.
     */
    private static boolean isBCryptPassword(Connection con, String user, String pass) throws Exception{
        PreparedStatement st = con.prepareStatement("select AM_UserPasswordTable.PASSWORD from AM_UserPasswordTable , AM_UserGroupTable where "+
            "AM_UserPasswordTable.USERNAME=? and AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME "+
            "and AM_UserGroupTable.GROUPNAME='ADMIN'");
        try{
            st.setString(1, user);
            ResultSet rs = st.executeQuery();
            // Every admin row for the user is tried, and the first matching bcrypt hash returns
            // true.
            while(rs.next()){
                String hash = rs.getString(1);
                // Only stored values that begin with "$2" are treated as bcrypt hashes. Others,
                // such as MD5 hex strings, are skipped.
                if(hash != null && hash.startsWith("$2") && org.mindrot.jbcrypt.BCrypt.checkpw(pass, hash)){
                    return true;
                }
            }
            return false;
        }finally{
            // The finally block closes the statement whether a match returns, no match returns
            // false, or an error is thrown.
            st.close();
        }
    }

    /**
     * Returns false only when the first BEFailOver row has SERVERROLE "SHUTDOWN". No connection,
     * no rows or any other role all count as running.
     */
    public static boolean checkAMServerIsRunning(){
        Connection con = getConnection();
        boolean toreturn = true;
        if(con!=null){
            String query = "select SERVERROLE from BEFailOver";         
            try{
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(query);
                if(rs.next()){
                    // Only the first row is read, so one server role decides the result.
                    if(rs.getString("SERVERROLE").equals("SHUTDOWN")){
                        toreturn = false;                    
                    } else {
                        toreturn = true;
                    }
                }
                st.close();
                rs.close();
                closeConnection(con);
            }catch(Exception e){
                System.out.println("Database is already reinitialized.");
                System.exit(3);
                toreturn = true;
            }
        }
        return toreturn;
    }
    
    /**
     * A word starting with "-" becomes a key without the dash, and the next word becomes its
     * value. A trailing flag with no value makes args[i] go past the end of the array and throws.
     */
    public static Hashtable parseCmdParameters( String args[] ){
        Hashtable h = new Hashtable();
        Vector v = new Vector();
        for(int i=0;i<args.length ;++i) {
            String arg = args[i];            
            if ( arg.startsWith( "-" ) ) {
                if ( arg.startsWith( "-" ) ) {
                    i++;
                    h.put( arg.substring( 1, arg.length() ), args[i] );
                } else {
                    h.put( arg.substring( 1, arg.length() ), "NOTGIVEN" );
                }
            } else {
                // The first word without a dash goes to OTHERS, and the inner loop uses up every
                // remaining word. Later flags only print the usage and are never parsed, so in
                // "-USER a extra -PASS b" PASS stays unset.
                v.add( arg );
                for ( i=i+1; i<args.length; i++ ) {
                    String arg1 = args[i];
                    if (arg1.startsWith( "-" ) ) {
                        printUsage();
                    }
                }
            }           
        }
        h.put( "OTHERS", v );
        return h;
    }
    
    /**
     * Only tells whether getConnection returns a connection for whatever driver the configuration
     * names. The test connection is closed right away.
     */
    public static boolean checkMySql(){
        Connection test = getConnection();
        if(test != null){
            closeConnection(test);
            return true;
        }else{
            return false;
        }
    }
    
    public static Connection getConnection() {
        DBParamsParser dbpp = null;
        try{
            // Every connection attempt waits three seconds first. A DATA or ALL run opens four
            // connections, so this adds about twelve seconds.
            Thread.sleep(3*(long)1000);
            dbpp = DBParamsParser.getInstance(new File("." + File.separator + "conf" + File.separator + "database_params.conf"));
        }
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
        String driverurl = dbpp.getURL();
        Connection con = null;
        Driver d = null;
        try{
            // The driver class named in conf/database_params.conf is made directly and connected
            // with user and password properties, bypassing DriverManager.
            d = (Driver) Class.forName(dbpp.getDriverName()).newInstance();
            Properties p = new Properties();
            p.put("user", dbpp.getUserName() );
            // The password is set only when the configuration has one, so connections without a
            // password still work.
            if (dbpp.getPassword() != null)
                p.put("password", dbpp.getPassword());
            con = d.connect(driverurl, p);
            return ( con );
        }catch(Exception e){
            return null;
        }
    }
    
    public final static void closeConnection(Connection con){
        try {
            if (con != null) {
                con.close();
            }
        } catch(Exception e) {
            System.out.println("Problem in Closing Connection");
        }
    }
    
    public static void printUsage(){        
        System.out.println( "Usage : "+" reinitialize.sh/bat -USER <username> -PASS <Password for user> -MODE <Options DATA" + " , ALL>");
        System.out.println( "Option : ALL\n\t means delete all the data stored by the Applications Manager");
        System.out.println( "Option : DATA\n\t means delete all the collected data and retain all the configuration details");
    }
    
    
    /**
     * ALL drops the AMDB database (on PostgreSQL, its public schema). DATA drops each table named in AM_DataCleanupInfo plus four
     * fixed event and downtime tables. Any other mode opens a connection and does nothing.
     */
    public static void reInitializeDB(String mode)    {

        Connection temp = null;
        Statement st = null;
        ResultSet result=null;
        try
        {
            temp = getConnection();

            if(temp != null)
            {
                st = temp.createStatement();

                ArrayList tableList = new ArrayList();
                // Modes are compared ignoring case here, unlike in main.
                if(mode.equalsIgnoreCase("ALL"))
                {                
                	// PostgreSQL does not drop the database of the connection: its schema is
                	// dropped and made empty instead.
                	if(temp.getMetaData().getDatabaseProductName().toLowerCase().contains("postgres"))
                	{
                		st.execute("DROP SCHEMA public CASCADE");
                		st.execute("CREATE SCHEMA public");
                	}
                	else
                	{
                		st.execute("DROP DATABASE AMDB");
                	}
                }
                if(mode.equalsIgnoreCase("DATA"))
                {
                	// Grouping by TABLENAME makes each listed table name appear only once.
                	result = st.executeQuery("SELECT TABLENAME FROM AM_DataCleanupInfo group by TABLENAME");
                	
                	while(result.next())
                	{                		
                	tableList.add(result.getString(1));
                	}
                	// These four tables are always added to the drop list, whatever
                	// AM_DataCleanupInfo holds.
                	tableList.add("Event");
                	tableList.add("Alert");
                    tableList.add("AM_EventHistoryData");
                    tableList.add("AM_MO_DowntimeData");
                	result.close();
                	 
                	for(int i=0;i<tableList.size();i++)
                	{
                		// Each drop has its own try, so a missing table is reported and the
                		// remaining drops still run.
                		try
                		{                  
                		   st.execute("drop table "+tableList.get(i));
                                   System.out.println("drop table "+tableList.get(i)+" Accomplished" );
                		}
                		catch(Exception e)
                		{
                		   System.out.println("drop table "+tableList.get(i)+" Failed or No such Table" );
                		}
                		
                	}                	                	     
                }                
                        
            }


        }
        catch(Exception e)
        {

            e.printStackTrace();
        }
        finally
        {
            // The statement and connection are closed here on every path. A failure while closing
            // is printed only.
            try
            {
                if(st!=null)
                st.close();
                if(temp!=null)
                temp.close();
            }
            catch(Exception e)
            {

                e.printStackTrace();
            }
        }

    }
}
