package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.AppManagerStartUpUtil;
import com.adventnet.appmanager.util.Constants;

/**
 * A default handler to handle the OutOfMemoryError.
 * This handler will be called only for the OutOfMemory error's. If any one try to call this method for exceptions than ,
 * this class will call e.printStackTrace() method.
 */
public class OOMExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static int oomErrorCount = 0 ;
    private static long firstErrorOccuranceTime = 0L;
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if(e instanceof OutOfMemoryError)
        {
            Constants.logDiagnosticInfo("Caught OutOfMemoryError with the following trace : " + e.getMessage());
            e.printStackTrace();
            boolean restart = false;
            synchronized (OOMExceptionHandler.class) {
                long currentTime = System.currentTimeMillis();
                //converting the time difference to minutes
                long diffInMinutes = (currentTime - firstErrorOccuranceTime) / (60 * 1000);
                if(firstErrorOccuranceTime == 0 || diffInMinutes > Constants.oomeDuration) {
                    firstErrorOccuranceTime = currentTime;
                    oomErrorCount = 0;
                }
                oomErrorCount++;
                restart = (oomErrorCount == Constants.oomeCount);
            }
            if(restart) {
                AppManagerStartUpUtil.getInstance().restartAppManagerServer();
            }
        }
        else
        {
            e.printStackTrace();
        }
    }
}
