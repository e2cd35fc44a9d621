// Stand-in for the vendor framework's connection-break callback: told when a pool loses its
// database connection.
package com.adventnet.management.transaction;

public interface ConnectionBreakHandler
{
    void handleConnectionFail();
}
