package com.adventnet.appmanager.util;

public class MyThreadLocal
{
    private static ThreadLocal tLocal=new ThreadLocal();
    private static ThreadLocal tLocal2=new ThreadLocal();

    public static void set(String eventType)
    {
        tLocal.set(eventType);
    }

    public static String get()
    {
        return (String)tLocal.get();
    }

    public static void setSource(String source)
    {
    	tLocal2.set(source);
    } 
    public static String getSource()
    {
    	return (String) tLocal2.get();
    }

}
