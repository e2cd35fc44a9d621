package com.adventnet.nms.startnms;

import com.adventnet.nms.protocol.NmsPDU;
import com.adventnet.nms.sas.NMSSAServer;
import com.adventnet.nms.startclient.rmi.RMICallbackInterface;
import com.adventnet.nms.startnms.rmi.MainSessionRemoteInterface;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.util.Queue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Acts as a mainsession between the BE and the FE. And creates other session objects.
  */

public class MainSocketSessionBE extends UnicastRemoteObject implements Runnable, MainSessionRemoteInterface {
	/*
	 * Using RMI
	 */
	private boolean RMI_MODE = false;

	/**
	 * Indicates whether the NMSBackEnd2 has to be started in the SingleJVM or in Distributed Mode.
	 */
	private boolean singleJVM = false;

	Socket sock = null;
	DataOutputStream outp = null;
	String ipadd = "";
    String ipname = "";
	Hashtable sessionTable = new Hashtable();
	Date clientKeepAliveTime;
	ClientKeepAlive clientSch;
	SendToClient stc;
	boolean clientsUp = false;

	SocketConnectionBE clientSocket = null;

	private Hashtable userNameHash = new Hashtable();

	private int sessionCreateId = 0;

	/**
	 * Updates a new clientSocketBE request to the global list.
	 * And sets the call-back for BE initialization.
	 *
	 * @param sock clientSocketBE
	 * @throws RemoteException if exporting this object fails.
	 */
	public MainSocketSessionBE(Socket sock) throws RemoteException{
		this.sock = sock;

		ipadd = this.sock.getInetAddress().getHostAddress();
		ipname = this.sock.getInetAddress().getHostName();


		/*
		 * Updating the global list.
		 */
		UpdateMaintainer.registerMssbe(this);

		clientSch = new ClientKeepAlive();
		stc = new SendToClient(this);
		stc.start();
		sessionCreateId = MainSocketServerBE.getSequenceId();

	}
	/**
	 * This updates singleJVM mode and clientSocketBE.
	 * Updates this object to the globaList and removes it from the list for singleSocket creation in future.
	 *
	 * @param clientSocket clientSocketBE
	 * @throws RemoteException if exporting this object fails.
	 */
	public MainSocketSessionBE(SocketConnectionBE clientSocket) throws RemoteException{
		/*
		 * Running in single JVM mode.
		 */
		singleJVM = true;
		this.clientSocket = clientSocket;
		/*
		 * updating the globalList.
		 */
		UpdateMaintainer.registerMssbe(this);

		/*
		 * Removing this object from the list for singleSocket creations so that
		 * only this time a singleSession will be launched.
		 */
		UpdateMaintainer.deRegisterSingleMssbe(this);

		stc = new SendToClient(this);
		stc.start();
		sessionCreateId = MainSocketServerBE.getSequenceId();

	}

	/**
	 * Registers SocketSessionconnectionBE
	 *
	 * @param sessionid sessionId
	 * @param sc socketsessionconnectionbe object of that session
	 * @return the sessionId it was registered with
	 */
	public String registerForResponses(SocketSessionConnectionBE sc,String sessionid) {
			sessionTable.put(sessionid, sc);
			return sessionid;
	}

	/*
	 * booleans used to determine whether the process is idle.
	 * If no keep alive has come for 10 mins while idle then cleaning up of the Session is done.
	 * That mean FEServer is down or some other problem.
	 */
	boolean waiting = true;
	boolean connected = true;

	/**
	 * Processes the requests queued from the FE in RMI mode until the session is closed.
	 * Errors while processing a request are logged.
	 */
	private void rmirun(){

		while(connected){

			/*
			 * All the input received from the client are put inside the Q and used.
			 * This is done in order to handle the multiple client requests effectively.
			 */
			while(dataFromClient.size() > 0){
				waiting = false;

				try {
					NmsPDU pdu = NmsPDU.deSerializeNmsPDU((byte[])dataFromClient.deQFirstElement());

					String uniqueID = pdu.uniqueID;
					receive(pdu.id, uniqueID, pdu.data);

				} catch (Exception e) {
					NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in MainSocketSessionBE while processing client requests.")+e, e);
				}
			}

			/*
			 * Poll the input Q again after a short sleep.
			 */
			try{Thread.sleep(100);}catch(Exception e){}
 			waiting = true;
		}
	}

	/**
	 * Reads the input stream from the clientSocket and process with it.
	 * possible errors :StreamCorruptedException, IOException and Exception.
	 * If any error caught, Performs a all resources cleanUp.
	 */
	public void run(){

		try {

			/*
			 * For RMI communication this has been given.
			 */
			if(RMI_MODE) {
				rmirun();
				return;
			}

			DataInputStream dis = new DataInputStream(sock.getInputStream());
			outp = new DataOutputStream(sock.getOutputStream());

			while(sock != null) {

				try {

					waiting = true;
					/*
					 * Blocks until data arrives or the stream ends.
					 */
					int sz = dis.readInt();
					byte [] ba = new byte[sz];

					dis.readFully(ba);

					NmsPDU pdu = NmsPDU.deSerializeNmsPDU(ba);

					String id = pdu.id;
					String uniqueID = pdu.uniqueID;
					clientKeepAliveTime = new Date();
					receive(id, uniqueID, pdu.data);
				}
	 			catch(StreamCorruptedException se) {
	 				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error in MainSocketSessionBE ")+se,null);
					sendReconnectRequestToFE();
	 			}
	 			catch(EOFException cwe) {
	 				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Error in MainSocketSessionBE ")+cwe,1);
	 				cleanUp();
	 			}
	 			catch(IOException sae) {
	 				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error in MainSocketSessionBE ")+sae,null);
	 				cleanUp();
	 			}
	 			catch(Exception generic){
	 				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception occured ")+generic,generic);
	 			}
 			}
		}
		catch(StreamCorruptedException se) {
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error in MainSocketSessionBE ")+se,null);
			sendReconnectRequestToFE();
		}
		catch(Exception generic){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error in MainSocketSessionBE ")+generic,null);
			cleanUp();
		}
	}

	/**
	 * Handles a packet received from the FE, passing it to the session registered for its type
	 * or processing the control types itself.
	 *
	 * @param type type of the packet
	 * @param sessionkey session key of the packet
	 * @param data data of the packet
	 */
	public void receive(String type,String sessionkey,byte []data){

			SocketSessionConnectionBE sc = (SocketSessionConnectionBE)sessionTable.get(type);
			if(sc != null){
				PureServerUtils.backUpInProcess_Session();
				waiting = false;
				sc.receive(sessionkey,data);
			}
			else {
				waiting = false;
				/*
				 * This type sent by by the mainSocketSessionFE as soon as it is launched.
				 */
				if(type.equals("READY")){

 					/*
					 * Displays the Socket information from which the FE Server has been connected.
					 */
					if(sock != null){
						int port = sock.getPort();
						if(ipadd.equals("127.0.0.1")){
							NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FE has connected through TCP from the localhost from the port ")+port, 1);
						}
						else{
							NmsLogMgr.MISCUSER.log(NmsUtil.GetString("FE has connected through TCP from the RemoteHost ")+ipname+" "+NmsUtil.GetString("From Remote Port ")+port, 1);
						}
					}

					/*
					 * Stores this information with the corresponding NMSFEServer IP address
					 */
					if(data.length > 0){
						Properties feProps = (Properties)CommonUtil.deSerializeObject(data);
						UpdateMaintainer.addToFEList(toString(),feProps);
						updateFEListToClients("0");
					}else{
						NmsLogMgr.MISCERR.log(NmsUtil.GetString("No information from FE server for FAILOVER support"), 1);
					}
					PureServerUtilsBE.serverSocketBE.createSessions(this);

				}
				else if(type.equals("FE_LIST")) {
					updateFEListToClients(sessionkey);
				}
				else if(type.equals("CLOSE_FE_SESSION")) {
					cleanUp();
					// update the FE list
					updateFEListToClients("0");
				}
				else if(type.equals("GENERIC_ID")){
					if(genericSession == null) new GenericSessionBE(this);
					genericSession.receive(sessionkey,data);
				}
				else if(type.equals("KEEP_ALIVE")){
		  			clientKeepAliveTime = new Date();
				}
				else if(type.equals("CLIENTS_UP_TRUE")){
					clientsUp = true;
					/*
					 * The MainSocketSessionBE is added to the list of FEs with clients.
					 */
					UpdateMaintainer.addToListOfFEsWithClients(this);
				}
				else if(type.equals("CLIENTS_UP_FALSE")){
					clientsUp = false;
					UpdateMaintainer.removeFromListOfFEsWithClients(this);
				}
				else if(type.equals("BROADCAST_FROM_CLIENT")){
					broadcastToAllClients(type,sessionkey,data);
				}
				else if(type.equals("USER_NAME")){
					String uName = new String(data);
					userNameHash.put(sessionCreateId+sessionkey,uName);
				}
				else if(type.equals("REMOVE_USER")){
					userNameHash.remove(sessionCreateId+sessionkey);
				}
				else if(type.equals("SAS_PORT") || type.equals("TAS_PORT") || type.equals( "GENERIC_SOCKET_PORT") ){
					sendPortInfoToFE(type,sessionkey);
				}
				else if(type.equals("LICENSE_OKAY")){
					sendLicenseResultToFE(sessionkey);
				}
				else if(type.equals("REFRESH_CLIENTCOUNT")){
					updateClientCount(data);
				}
				else if(type.equals("DECREMENT_CLIENTCOUNT")){
					decrementClientCount();
				}
				else{
					NmsLogMgr.MISCERR.fail(NmsUtil.GetString("unknown type received ")+type,null);
				}
			}
		}

	private void updateFEListToClients(String sessionkey){
		UpdateMaintainer.send("FE_LIST", sessionkey, CommonUtil.serializeObject(UpdateMaintainer.getFEList()));
	}

	private ClientLicenseReader clr = ClientLicenseReader.getSingletonInstance();
	private void sendLicenseResultToFE(String sessionId){
		send("LICENSE_OKAY",sessionId,CommonUtil.serializeObject(clr.checkClientConnection(this)));
	}
	private void updateClientCount(byte [] data){
		String message = "-1";

		try{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			ObjectInputStream ois = new ObjectInputStream(bais) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if(!String.class.getName().equals(desc.getName())){
						throw new InvalidClassException(desc.getName(), "Unexpected class in client count data");
					}
					return super.resolveClass(desc);
				}
			};

			message = (String) ois.readObject();

			ois.close();

		}catch(Exception ex){

			System.err.println(" Exception while deserializing client count result"+ex.getMessage());
			ex.printStackTrace();
		}

		//update individual FE count
		clr.updateFEClientCount(this, message);
	}

	private void decrementClientCount(){
		clr.decrementClientCount(this);
	}

	/**
	 * This calls update maintainer to send the data to all the clients.
	 *
	 * @param type type of the packet
	 * @param data data of the packet
	 */
	public void broadcastToAllClients(String type,String sessionId,byte[] data){
		UpdateMaintainer.send(type,sessionId,data);
	}

	Queue dataToClient = new Queue();
	Queue dataFromClient = new Queue();

	/**
	 * Queues the data that is created from the arguments for sending to the client.
	 *
	 * @param type type of the packet
	 * @param data data of the packet
	 * @return false if no clients are up and the sessionId carries no "+" prefix,
	 *          true if the data was queued
	 */
	public boolean send(String type,String sessionId,byte[] data){

		if(!clientsUp && (sessionId.indexOf("+") <= 0)){
			return false;
		}

		NmsPDU pdu = new NmsPDU(type,sessionId,data);

		dataToClient.enQ(pdu);
		if(dataToClient.size() > 200)
			NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Queue for sending data to FE Server growing :Current size =")+dataToClient.size(),1);

		return true;
	}

	/**
	 * Sends the data in NmsPdu format.
	 *
	 * @param type type of the message sent.
	 * @param sessionkey session key of the message sent.
	 * @param data data of the message sent.
	 *
	 * @return true if sending is success otherwise false.
	 */
	public synchronized boolean scheduleSend(String type,String sessionkey,byte[] data){
		if(!singleJVM){

			if(!connected){
				return false;
			}

			if(RMI_MODE){
				return rmiSend(type,sessionkey,data);
			}

			try{
				byte [] ba = NmsPDU.serializeNmsPDU(new NmsPDU(type,sessionkey,data));
				int sz = ba.length;
				outp.writeInt(sz);
				outp.write(ba,0,sz);
				outp.flush();
			}catch(Exception se) {NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in send request ")+se,null);
			cleanUp();
			return false;}
		}
		else {
			// wait until the client socket is ready
			while(true) {
				if(clientSocket.isInitialized()) {
					break;
				}
			}
			clientSocket.receive(type,sessionkey,data);
			return true;
		}
		return true;
	}

/**********************************Communication through Rmi Steps******************************************/

	Vector rmiClients = new Vector(10);

	/**
	 * Constructor for the MainSessionBE. Used in case of RMI communication.
	 * @throws RemoteException exception through RMI
	 */
	public MainSocketSessionBE() throws RemoteException {
		RMI_MODE = true;
		try{
		 ipname = RemoteServer.getClientHost();
		}
		catch(ServerNotActiveException se){System.out.println(NmsUtil.GetString("Not able to get the client host name in RMI mode ")+se);}

		UpdateMaintainer.registerMssbe(this);
		clientSch = new ClientKeepAlive();
		stc = new SendToClient(this);
		stc.start();
		sessionCreateId = MainSocketServerBE.getSequenceId();
	}

	/**
	 * send data from the FEServer to the BEServer.
	 *
	 * @param data data of the process
	 */
	public boolean sendData(byte [] data)throws RemoteException{
		return receiveData(data);
	}

	/**
	 * This associates the client callback to the list of clients.
	 * For sending messages from the BEServers to FEServers
	 *
	 * @param ru handle to FE Server callback
	 */
	public void addRMICallback(RMICallbackInterface ru)throws RemoteException
	{
		rmiClients.addElement(ru);
    }

	/**
	 * Receives messages from FEServers.
	 *
	 * @param data data of the process
	 */
	private boolean receiveData(byte []data)
	{
		NmsPDU pdu = null;
		try{
			pdu = NmsPDU.deSerializeNmsPDU(data);
		}
		catch(Exception e){
			NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in MainSocketSessionBE while processing client requests.")+e, e);
			return false;
		}

		String id       = pdu.id;
		String uniqueID = pdu.uniqueID;
		byte[] dat      = pdu.data;

		/*
		 * Calls to Clients are not instantaneous.
		 * This causes the main thread to wait till the call from the FE comes back.
		 * To overcome this event an Input Q is introduced from which data is picked up.
		 * From the events we filter out and process them.
		 */
		 /*
	 	  * Keep alive sent from FE
	 	  */
		if(id.equals("KEEP_ALIVE")){
		  	clientKeepAliveTime = new Date();
		 }
		 else if(id.equals("CLIENTS_UP_TRUE")){
			clientsUp = true;
			UpdateMaintainer.addToListOfFEsWithClients(this);
		}
		else if(id.equals("CLIENTS_UP_FALSE")){
			clientsUp = false;
			UpdateMaintainer.removeFromListOfFEsWithClients(this);
		}
		else if(id.equals("USER_NAME")){
			String uName = new String(dat);
			userNameHash.put(sessionCreateId+uniqueID,uName);
		}
		 else if(id.equals("BROADCAST_FROM_CLIENT")){
			broadcastToAllClients(id,uniqueID,dat);
		}
		else{
			dataFromClient.enQ(data);
		}
		return true;
	}

	/**
	 * calls all connected clients with send
	 */
	private synchronized boolean rmiSend(String type,String sessionkey,byte []data)
	{
		NmsPDU pdu = new NmsPDU(type,sessionkey,data);
		byte [] pduData = null;
		try{pduData = NmsPDU.serializeNmsPDU(pdu);}catch(Exception e){}

		RMICallbackInterface ru ;
		Enumeration clients=rmiClients.elements();
		while(clients.hasMoreElements())
		{
			ru= (RMICallbackInterface) clients.nextElement();
			try
			{
				ru.receiveServerData(pduData);
			}
			catch(RemoteException eException)
			{
				NmsLogMgr.MISCERR.fail(NmsUtil.GetString("MainSocketSessionBE Exception while calling client callback ")+eException,null);
				return false;
			}

		}
		return true;
	}

	/*******************************************Comm throuugh RMI Ends***********************************/

	/**
	 * Used to remove the RMI callback registered.
	 */
	public void removeRMICallback(RMICallbackInterface switchObject)
	{
	}


	/**
	 * Closes all the resources allocated to this Session Object.
	 */
	private synchronized void cleanUp(){
		clr.removeFESessionFromHash(this);
		if(!connected) return;

		NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Closing All sessions  to client  ")+ipadd,null);

		connected = false;

		try{

			//Try to close all the objects corresponding to the session.
			Enumeration enumerates = sessionTable.elements();
			while(enumerates.hasMoreElements()){
				SocketSessionConnectionBE sc = (SocketSessionConnectionBE)enumerates.nextElement();
				if(sc != null){
					try{sc.close();}
					catch(Exception se) {
						NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in MainSocketSessionBE while cleaning resources occupied by Sessions ")+se,se);
					}
				}
			}

			if(sock != null) sock.close();
			/*
			 * Removing itself from the global list.
			 */
			UpdateMaintainer.deRegisterMssbe(this);
			UpdateMaintainer.removeFromFEList(toString());
			if(clientsUp) UpdateMaintainer.removeFromListOfFEsWithClients(this);
		}catch(Exception e) { NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error closing socket in MainSocketSessionBE ")+e,null);}

		ipadd = null;
		ipname = null;
		clientKeepAliveTime = null;
		clientSch = null;
		stc = null;
		sessionTable = null;
		sessionTable = new Hashtable();
		sock = null;
		outp = null;

		dataToClient.removeAllElements();
		dataFromClient.removeAllElements();

		connected = false;

		genericSession = null;

		try{
			UnicastRemoteObject.unexportObject(this,true);
		}
		catch(NoSuchObjectException se){
			NmsLogMgr.MISCERR.log("Error While unexporting MainSocketSessionBE during cleanup "+se.getMessage(), 3);
		}
	}
	public String getHostName() {
		return ipname;

	}
	public int getPort() {
		if(sock == null) {
			return -1;
		}
		return sock.getPort();

	}

	class ClientKeepAlive implements Runnable{
		ClientKeepAlive(){
			schedule();
		}
		public void run(){
			if(!connected){ return;}

			if((clientKeepAliveTime != null) && (new Date().after(new Date(clientKeepAliveTime.getTime()+(10*60*1000)))) && (waiting)){
				NmsLogMgr.MISCUSER.log(NmsUtil.GetString("No keep alive from FE ")+" "+ipname+" "+NmsUtil.GetString("cleaning up"),1);
				cleanUp();
			}else{
				schedule();
			}
		}
		void schedule(){
			Date now = new Date();
			Date notifyAt = new Date(now.getTime() + (60*1000));
			NmsUtil.scheduler.scheduleTask(this,notifyAt);

		}
	}


	static class SendToClient extends Thread{
		private final MainSocketSessionBE owner;
		SendToClient(MainSocketSessionBE om){
			owner = om;
		}
		public void run(){
			while(owner.connected){
				while(owner.dataToClient.size() > 0){
					try{
						NmsPDU pdu = (NmsPDU)owner.dataToClient.deQFirstElement();
						owner.scheduleSend(pdu.id,pdu.uniqueID,pdu.data);
					}catch(Exception e){
						NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception thrown in MainSocketSessionBE$SendToClient run method"),e);
					}
				}

				try{Thread.sleep(100);}catch(Exception e){NmsLogMgr.MISCERR.fail("",e);}
			}
		}

	}

	/**
	 * For generic comm. through sockets.
	 * Used by the clients for transferring files.
	 */
 	SocketSessionConnectionBE genericSession = null;

	/**
	 * Sets the generic SessionObject for the MassSession created by different clients.
	 * If any client wants to transfer a file, then its request is sent through here.
	 *
	 * @param session generic sessionConnectionObject.
	 */
	public void setGenericSession(SocketSessionConnectionBE session){
		genericSession = session;
	}


	/**
	 * Returns the SessionObject registered with the MassSession.
	 * @return generic sessionConnectionObject.
	 */
	public SocketSessionConnectionBE getGenericSession(){
		return genericSession;
	}

	/**
	 * Returns the particular session registered with the type.
	 * @param type type of the session returned
	 * @return returns the session
	 */
	public SocketSessionConnectionBE getSession(String type){
		return (SocketSessionConnectionBE)sessionTable.get(type);
	}

	/**
	 * Used for sending initialization information for the FEServer.
	 */
 	private void sendPortInfoToFE(String type, String key){
 		ByteArrayOutputStream bos = new ByteArrayOutputStream();
 		DataOutputStream dos = new DataOutputStream(bos);
 		int port = 0;

 		try{
 			if(type.equals("GENERIC_SOCKET_PORT")){
 				port = PureServerUtilsBE.genericServerSocketBE.getLocalPort();
 				dos.writeInt(port);
 			}
 			else if(type.equals("SAS_PORT")){
 				port = NMSSAServer.getNmsSasPort();
 				dos.writeInt(port);
 			}
 			else if(type.equals("TAS_PORT")){
 			}
			dos.flush();
		}catch(IOException ie){
		}
		byte []data = bos.toByteArray();
		scheduleSend(type,key,data);
	}

	/*
	 * In case when an exception occurs BackEnd sends RECONNECT request.
	 * This object cleans up after sending this.
	 */
	private void sendReconnectRequestToFE(){
		scheduleSend("RECONNECT","0",new byte[0]);
		cleanUp();
	}

	/*************************************************************************************************
	 *Methods to check authorization for UserName and functionality.
	 */

	/**
 	 * Returns true if action is allowed for that key.
 	 *1. Gets the userName corresponding to that key.
 	 *2. Calls the checkAuthorization method of the NmsUtil which returns the boolean.
	 *@param actionName     actionName whose permissions has to be checked.
 	 *@param uniqueID       uniqueID. this should be prefixed with the sessionCreateID. For getting userName.
	 *@return               checkAuthorization(userName,actionName) has been callde and returned.
 	 */
 	public boolean checkAuthorization(String uniqueID,String actionName) {
		return checkAuthorization(uniqueID,actionName,null);
 	}

	/**
	 * Returns true if action is allowed for that key.
	 * Gets the userName and calls Nms.checkAuthorization(userName,actionName,pageInfo) and returns its value.
	 *
 	 *@param actionName     actionName whose permissions has to be checked.
 	 *@param uniqueID      uniqueID. this should be prefixed with the sessionCreateID. For getting userName.
	 *@param pageInfo      pageInfo passed on to NmsUtil.checkAuthorization.
	 *@return              checkAuthorization(userName,actionName) has been callde and returned.
 	 */
 	public boolean checkAuthorization(String uniqueID,String actionName,Properties pageInfo) {
		return NmsUtil.checkAuthorization(getUserNameForSession(uniqueID),actionName,pageInfo);
 	}

 	/**
	 * gets the userName for a prefixed sessionId.
	 *@return UserName associated with this ID.
	 */
 	public String getUserNameForSession(String uniqueID) {
		if(uniqueID != null){
			int pos = uniqueID.indexOf("+");
			if(pos != -1){
				return (String)userNameHash.get(sessionCreateId+uniqueID.substring(pos+1));
			}
		}
		return null;
 	}
}
