/*
 * Holds a message's state on top of hawtbuf's BaseMessage: two string fields, nodeId and repoId,
 * each with its own presence flag, and a repeated list of ReceivedBy entries, whose presence is
 * its non-emptiness. Every setter and clearer calls loadAndClear before changing state, and
 * setters return the subclass type T so calls can be chained.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.util.ArrayList;
import java.util.List;

import org.fusesource.hawtbuf.proto.BaseMessage;

abstract class PrefixFileUnpublishedEventBase<T> extends BaseMessage<T> {

    private String f_nodeId = null;

    /**
     * Presence flag for f_nodeId, read alone by hasNodeId, so setNodeId(null) still counts as
     * present.
     */
    private boolean b_nodeId;

    public boolean hasNodeId() {
        return b_nodeId;
    }

    public String getNodeId() {
        return f_nodeId;
    }

    public T setNodeId(String nodeId) {
        loadAndClear();
        b_nodeId = true;
        this.f_nodeId = nodeId;
        // The unchecked cast holds because T is the class that extends this base.
        return (T) this;
    }

    public void clearNodeId() {
        loadAndClear();
        b_nodeId = false;
        this.f_nodeId = null;
    }

    private String f_repoId = null;

    private boolean b_repoId;

    public boolean hasRepoId() {
        return b_repoId;
    }

    public String getRepoId() {
        return f_repoId;
    }

    public T setRepoId(String repoId) {
        loadAndClear();
        b_repoId = true;
        this.f_repoId = repoId;
        return (T) this;
    }

    public void clearRepoId() {
        loadAndClear();
        b_repoId = false;
        this.f_repoId = null;
    }

    private List<ReceivedBy> f_receivedBy;

    /**
     * A list that exists but is empty reports false, so callers testing presence treat it like no
     * list.
     */
    public boolean hasReceivedBy() {
        if (f_receivedBy == null || f_receivedBy.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Creates the list on first call and hands back the live list, so changes made through it
     * change this message.
     */
    public List<ReceivedBy> getReceivedByList() {
        if (f_receivedBy == null) {
            f_receivedBy = new ArrayList<ReceivedBy>();
        }
        return f_receivedBy;
    }

    /**
     * Keeps the caller's list itself as the field; passing null returns the field to its
     * never-created state.
     */
    public T setReceivedByList(List<ReceivedBy> receivedBy) {
        loadAndClear();
        this.f_receivedBy = receivedBy;
        return (T) this;
    }

    public int getReceivedByCount() {
        if (f_receivedBy == null) {
            return 0;
        }
        return f_receivedBy.size();
    }

    /**
     * Returns null while no list exists, but an out-of-range index on an existing list throws from
     * List.get.
     */
    public ReceivedBy getReceivedBy(int index) {
        if (f_receivedBy == null) {
            return null;
        }
        return f_receivedBy.get(index);
    }

    public T setReceivedBy(int index, ReceivedBy value) {
        loadAndClear();
        getReceivedByList().set(index, value);
        return (T) this;
    }

    public T addReceivedBy(ReceivedBy value) {
        loadAndClear();
        getReceivedByList().add(value);
        return (T) this;
    }

    public T addAllReceivedBy(Iterable<? extends ReceivedBy> collection) {
        loadAndClear();
        BaseMessage.addAll(collection, getReceivedByList());
        return (T) this;
    }

    public void clearReceivedBy() {
        loadAndClear();
        // Dropping the reference rather than emptying the list detaches any list a caller got
        // earlier; the next getReceivedByList starts a new one.
        this.f_receivedBy = null;
    }

}
