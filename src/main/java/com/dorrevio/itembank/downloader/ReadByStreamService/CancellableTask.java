/*
 * Runnable base with a cancel flag that subclasses check in their own loops so they can stop
 * early.
 */
package com.dorrevio.itembank.downloader.ReadByStreamService;

public abstract class CancellableTask implements Runnable {

    private boolean cancelled = false;

    /**
     * Only sets the flag; a running task stops when its loop next checks isCancelled.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
