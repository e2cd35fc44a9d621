// Stand-in for the vendor's utility queue (com.adventnet.util): a first-in first-out queue
// shared between threads.
package com.adventnet.util;

import java.util.LinkedList;

public class Queue
{
    private final LinkedList items = new LinkedList();

    public synchronized void enQ(Object item)
    {
        items.addLast(item);
        notifyAll();
    }

    /**
     * @return the first element, removed from the queue; null when the queue is empty
     */
    public synchronized Object deQFirstElement()
    {
        return items.isEmpty() ? null : items.removeFirst();
    }

    public synchronized int size()
    {
        return items.size();
    }

    public synchronized void removeAllElements()
    {
        items.clear();
    }
}
