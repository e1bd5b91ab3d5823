/*
 * Holds the fields of a publish status message on top of hawtbuf's BaseMessage: three
 * single-valued fields, each with its own set flag, and a repeated receivedBy list. Every mutator
 * calls the inherited loadAndClear before it changes a field. Setters return this cast to T so
 * calls chain on the concrete subclass type, as ReceivedBy does with ReceivedByBase. Presence and
 * value are tracked apart, so test has... before trusting get....
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import org.fusesource.hawtbuf.proto.BaseMessage;

abstract class PublishStatusEventBase<T> extends BaseMessage<T> {

    private String nodeId = null;
    private boolean nodeIdSet;
    public boolean hasNodeId() {
        return nodeIdSet;
    }
    
    public String getNodeId() {
        return nodeId;
    }
    
    /**
     * Marks the field present even for a null argument, so setNodeId(null) gives hasNodeId() true
     * and getNodeId() null.
     */
    public T setNodeId(String nodeId) {
        this.loadAndClear();
        this.nodeIdSet = true;
        this.nodeId = nodeId;
        return (T)this;
    }
    
    public void clearNodeId() {
        this.loadAndClear();
        this.nodeIdSet = false;
        this.nodeId = null;
    }

    private String repoId = null;
    private boolean repoIdSet;
    public boolean hasRepoId() {
        return repoIdSet;
    }
    
    public String getRepoId() {
        return repoId;
    }
    
    public T setRepoId(String repoId) {
        this.loadAndClear();
        this.repoIdSet = true;
        this.repoId = repoId;
        return (T)this;
    }
    
    public void clearRepoId() {
        this.loadAndClear();
        this.repoIdSet = false;
        this.repoId = null;
    }

    private boolean enabled = false;
    private boolean enabledSet;
    public boolean hasEnabled() {
        return enabledSet;
    }
    
    /**
     * Returns false both when unset and when set to false; use hasEnabled to tell these apart.
     */
    public boolean getEnabled() {
        return enabled;
    }
    
    public T setEnabled(boolean enabled) {
        this.loadAndClear();
        this.enabledSet = true;
        this.enabled = enabled;
        return (T)this;
    }
    
    public void clearEnabled() {
        this.loadAndClear();
        this.enabledSet = false;
        this.enabled = false;
    }

    /**
     * Has no set flag: presence means the list is non-null and non-empty, so an empty list reads
     * as absent.
     */
    private java.util.List<ReceivedBy> receivedBy;
    public boolean hasReceivedBy() {
        return (this.receivedBy!=null && !this.receivedBy.isEmpty());
    }
    
    /**
     * Creates the list on first call without calling loadAndClear, so even a read leaves a
     * non-null list behind.
     */
    public java.util.List<ReceivedBy> getReceivedByList() {
        if( this.receivedBy == null ) {
            this.receivedBy = new java.util.ArrayList<ReceivedBy>();
        }
        return this.receivedBy;
    }
    
    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show in this
     * message.
     */
    public T setReceivedByList(java.util.List<ReceivedBy> receivedBy) {
        this.loadAndClear();
        this.receivedBy = receivedBy;
        return (T)this;
    }
    
    public int getReceivedByCount() {
        if( this.receivedBy == null ) {
            return 0;
        }
        return this.receivedBy.size();
    }
    
    /**
     * Returns null only when no list exists; an out-of-range index on an existing list throws.
     */
    public ReceivedBy getReceivedBy(int index) {
        if( this.receivedBy == null ) {
            return null;
        }
        return this.receivedBy.get(index);
    }
    
    public T setReceivedBy(int index, ReceivedBy value) {
        this.loadAndClear();
        this.getReceivedByList().set(index,value);
        return (T)this;
    }
    
    public T addReceivedBy(ReceivedBy value) {
        this.loadAndClear();
        this.getReceivedByList().add(value);
        return (T)this;
    }
    
    public T addAllReceivedBy(Iterable<? extends ReceivedBy> collection) {
        this.loadAndClear();
        addAll(collection, this.getReceivedByList());
        return (T)this;
    }
    
    public void clearReceivedBy() {
        this.loadAndClear();
        this.receivedBy = null;
    }

    
}
