/*
 * Gives each synch handler the shared pending-synch source, stored by the constructor for
 * subclasses to use.
 */
package com.teltevio.androidapp.synch;

import com.teltevio.androidapp.data.SynchPendingSource;

public abstract class BaseSynchHandler {

    protected SynchPendingSource deletedEntities;

    public BaseSynchHandler(SynchPendingSource deletedEntitiesDAO) {
        this.deletedEntities = deletedEntitiesDAO;
    }
}
