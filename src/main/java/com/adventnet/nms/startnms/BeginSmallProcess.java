package com.adventnet.nms.startnms;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Starts the server modules listed in rootDir/conf/&lt;confFile&gt; (NmsProcessesBE.conf).
 * <p>
 * Lines starting with '#' are comments. Each module is a line "PROCESS &lt;class name&gt;",
 * optionally followed by a line "ARGS &lt;arg&gt; ...": the arguments given to its callMain,
 * separated by blanks, a double-quoted argument may hold blanks; "ARGS NULL" or no ARGS line
 * gives no arguments. The class implements RunProcessInterface and has a no-argument
 * constructor (which may be private).
 * <p>
 * The modules are started in the order of the file, each in a thread of its own named after
 * the class, and are registered in NmsUtil.runProcessModules under the class name before their
 * callMain runs. Once all are started NmsUtil.webNMSModulesStarted is set.
 */
public class BeginSmallProcess
{
    private static Vector startOrder = new Vector();

    private final Vector processes = new Vector();
    private final Vector processArgs = new Vector();
    private final Vector started = new Vector();

    /**
     * Starts every module of the file.
     */
    public BeginSmallProcess(String confFile)
    {
        readConf(confFile);
        startProcesses(null);
        NmsUtil.webNMSModulesStarted = true;
    }

    /**
     * Starts only the modules named in hotStandbyProcesses; startRemainingProcesses starts the
     * others.
     */
    public BeginSmallProcess(String confFile, Vector hotStandbyProcesses)
    {
        readConf(confFile);
        startProcesses((hotStandbyProcesses != null) ? hotStandbyProcesses : new Vector());
    }

    /**
     * Starts the modules not started yet.
     */
    public void startRemainingProcesses()
    {
        startProcesses(null);
        NmsUtil.webNMSModulesStarted = true;
    }

    /**
     * @return the class names of the modules in the order they were started
     */
    public static Vector getStartOrder()
    {
        return (Vector) startOrder.clone();
    }

    private void readConf(String confFile)
    {
        File file = new File(confFile);
        if (!file.isAbsolute())
        {
            file = new File(PureUtils.rootDir + "conf" + File.separator + confFile);
        }
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new FileReader(file));
            String line;
            String[] emptyArgs = new String[0];
            while ((line = br.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                {
                    continue;
                }
                Vector tokens = tokenize(line);
                String key = ((String) tokens.elementAt(0)).toUpperCase();
                if (key.equals("PROCESS") && tokens.size() > 1)
                {
                    processes.addElement(tokens.elementAt(1));
                    processArgs.addElement(emptyArgs);
                }
                else if (key.equals("ARGS") && !processes.isEmpty())
                {
                    tokens.removeElementAt(0);
                    if (tokens.size() == 1 && ((String) tokens.elementAt(0)).equalsIgnoreCase("NULL"))
                    {
                        tokens.removeAllElements();
                    }
                    String[] args = new String[tokens.size()];
                    tokens.copyInto(args);
                    processArgs.setElementAt(args, processArgs.size() - 1);
                }
                else
                {
                    NmsLogMgr.MISCERR.log(NmsUtil.GetString("Unknown line in ") + file + " : " + line, 1);
                }
            }
        }
        catch (IOException e)
        {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not read ") + file, e);
            System.err.println(NmsUtil.GetString("Could not read ") + file + " : " + e.getMessage());
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    private static Vector tokenize(String line)
    {
        Vector tokens = new Vector();
        StringBuffer current = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '"')
            {
                quoted = !quoted;
                if (current == null)
                {
                    current = new StringBuffer();
                }
            }
            else if (Character.isWhitespace(c) && !quoted)
            {
                if (current != null)
                {
                    tokens.addElement(current.toString());
                    current = null;
                }
            }
            else
            {
                if (current == null)
                {
                    current = new StringBuffer();
                }
                current.append(c);
            }
        }
        if (current != null)
        {
            tokens.addElement(current.toString());
        }
        return tokens;
    }

    /**
     * @param only the class names to start, or null for all not started yet
     */
    private void startProcesses(Vector only)
    {
        for (int i = 0; i < processes.size(); i++)
        {
            final String className = (String) processes.elementAt(i);
            if (started.contains(className) || (only != null && !only.contains(className)))
            {
                continue;
            }
            started.addElement(className);
            final String[] args = (String[]) processArgs.elementAt(i);
            final RunProcessInterface module;
            try
            {
                // The no-argument constructor may be private (a singleton such as MGActionNotifier).
                java.lang.reflect.Constructor constructor = Class.forName(className).getDeclaredConstructor();
                constructor.setAccessible(true);
                module = (RunProcessInterface) constructor.newInstance();
            }
            catch (Throwable t)
            {
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Could not load the process ") + className, t);
                System.err.println(NmsUtil.GetString("Could not load the process ") + className + " : " + t);
                continue;
            }
            NmsUtil.runProcessModules.put(className, module);
            startOrder.addElement(className);
            Thread t = new Thread(className.substring(className.lastIndexOf('.') + 1))
            {
                public void run()
                {
                    try
                    {
                        module.callMain(args);
                    }
                    catch (Throwable e)
                    {
                        NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while starting the process ") + className, e);
                        e.printStackTrace();
                    }
                }
            };
            t.start();
        }
    }
}
