// Stand-in for the vendor utilities' command runner: the framework's runner of a command line
// (com.adventnet.nms.util.RunCmd) under the utilities' name.
package com.adventnet.utilities.os;

public class RunCmd extends com.adventnet.nms.util.RunCmd
{
    public RunCmd(String command)
    {
        super(command);
    }
}
