/*
 * Carries out the server shutdown, locally or over RMI, through a lazily created singleton.
 * shutDownNMSServer claims the shutdown under the class lock. It orders the registered modules by
 * the start order and shuts them down last-started first. Then it calls each shutdown observer,
 * closes the back-end server socket and suspends the scheduler. Each failure is logged, and the
 * last one is rethrown unless the JVM is about to exit.
 */
package com.adventnet.nms.admin;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.nms.util.ShutDownObserver;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * Shuts the server down: the modules of NmsProcessesBE.conf in the reverse order of their start,
 * then the registered shutdown observers, then the JVM. The work is done once; later calls only
 * exit.
 */
public class ShutDownAPIImpl extends UnicastRemoteObject implements ShutDownAPI
{
    /**
     * Stays null when the remote object cannot be created. getInstance then returns null and tries
     * again on the next call.
     */
    private static ShutDownAPIImpl instance = null;
    /**
     * Guarded by the class lock. Once true, it stays true for the life of the JVM.
     */
    private static boolean shutDownDone = false;

    private ShutDownAPIImpl() throws RemoteException
    {
        super();
    }

    public static synchronized ShutDownAPIImpl getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new ShutDownAPIImpl();
            }
            catch (RemoteException e)
            {
                // The error is only printed, so callers of getInstance must cope with a null
                // result.
                System.err.println("Error while instantiating ShutDownAPIImpl : " + e);
            }
        }
        return instance;
    }

    /**
     * @param exit whether to end the JVM afterwards; it is not ended while the shutdown hook is
     * running (ShutDownHook.exitJVM cleared)
     */
    public void shutDownNMSServer(boolean exit) throws ShutDownException
    {
        boolean first;
        synchronized (ShutDownAPIImpl.class)
        {
            // The test and the set happen together under the lock, so of two concurrent calls
            // exactly one sees first as true.
            first = !shutDownDone;
            shutDownDone = true;
        }
        if (first)
        {
            // A proper shutdown: the hook run by the exit below has nothing left to do.
            ShutDownHook.properShutDown = true;
            SystemUtil.cout.println(NmsUtil.GetString("Shutting down the server ..."));
            NmsLogMgr.MISCUSER.log(NmsUtil.GetString("Shutting down the server"), 1);
            Throwable failure = null;
            // Starts from every registered module name, in the iteration order of the key set.
            Vector names = new Vector(NmsUtil.runProcessModules.keySet());
            Vector order = com.adventnet.nms.startnms.BeginSmallProcess.getStartOrder();
            // Each started module is moved to the end. Modules missing from the start order stay
            // at the front, followed by the rest in start order. For example, registered [C,A,B]
            // with start order [A,B] becomes [C,B,A] after A, then [C,A,B] after B. The reverse
            // loop below then shuts down B, then A, then C.
            for (int i = 0; i < order.size(); i++)
            {
                Object name = order.elementAt(i);
                if (names.contains(name))
                {
                    names.removeElement(name);
                    names.addElement(name);
                }
            }
            for (int i = names.size() - 1; i >= 0; i--)
            {
                String name = (String) names.elementAt(i);
                RunProcessInterface module = (RunProcessInterface) NmsUtil.runProcessModules.get(name);
                try
                {
                    // A failing module does not stop the others. Only the last failure is kept for
                    // the exception below.
                    module.shutDown();
                }
                catch (Throwable t)
                {
                    failure = t;
                    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while shutting down the module ") + name, t);
                }
            }
            // Observers run after all modules, in the order the vector holds them.
            Vector observers = PureServerUtils.getShutDownObservers();
            for (int i = 0; i < observers.size(); i++)
            {
                try
                {
                    ((ShutDownObserver) observers.elementAt(i)).shutDown();
                }
                catch (Throwable t)
                {
                    failure = t;
                    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Error while shutting down ") + observers.elementAt(i), t);
                }
            }
            if (PureServerUtilsBE.serverSocketBE != null)
            {
                PureServerUtilsBE.serverSocketBE.close();
            }
            Scheduler.suspendAll();
            SystemUtil.cout.println(NmsUtil.GetString("Server shut down."));
            // When exit is requested and ShutDownHook.exitJVM allows it, the JVM ends next. In
            // that case failures stay logged and are not thrown.
            if (failure != null && !(exit && ShutDownHook.exitJVM))
            {
                throw new ShutDownException(failure.toString(), failure);
            }
        }
        // Repeat calls also reach this line: they skip the work but still exit when asked. With
        // ShutDownHook.exitJVM cleared, nothing here ends the JVM.
        if (exit && ShutDownHook.exitJVM)
        {
            System.exit(0);
        }
    }
}
