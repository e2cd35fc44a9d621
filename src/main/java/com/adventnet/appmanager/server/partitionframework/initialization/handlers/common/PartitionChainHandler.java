package com.adventnet.appmanager.server.partitionframework.initialization.handlers.common;

import com.adventnet.appmanager.server.partitionframework.dto.PartitionMetaInfo;

/**
 * One step of making a table partitioned (schema, migration of its rows ...). The steps of a
 * table form a chain: handle() runs this step, then the next.
 */
public abstract class PartitionChainHandler {

    protected final PartitionMetaInfo partitionMetaInfo;
    private PartitionChainHandler next;

    protected PartitionChainHandler(PartitionMetaInfo partitionMetaInfo) {
        this.partitionMetaInfo = partitionMetaInfo;
    }

    /** @return the handler given, so that a chain can be written a.setNext(b).setNext(c) */
    public PartitionChainHandler setNext(PartitionChainHandler next) {
        this.next = next;
        return next;
    }

    public void handle() {
        execute();
        if (next != null) {
            next.handle();
        }
    }

    protected abstract void execute();
}
