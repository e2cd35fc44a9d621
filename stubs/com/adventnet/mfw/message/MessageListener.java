// Stand-in for the vendor framework's message listener: told about messages of the topics it
// subscribed to.
package com.adventnet.mfw.message;

public interface MessageListener
{
    void onMessage(String topic, Object message);
}
