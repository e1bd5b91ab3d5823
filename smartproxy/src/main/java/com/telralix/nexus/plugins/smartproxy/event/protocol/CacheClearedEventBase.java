/*
 * Holds the field values of CacheClearedEvent, pairing each scalar with a boolean presence flag so
 * an unset field is distinct from a set one, and keeping the repeated ReceivedBy field as a lazily
 * created list. Every mutator calls loadAndClear() from BaseMessage before changing state, and
 * most return this cast to T so calls can be chained.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.util.ArrayList;
import java.util.List;

import org.fusesource.hawtbuf.proto.BaseMessage;

@SuppressWarnings("all")
abstract class CacheClearedEventBase<T> extends BaseMessage<T> {

    private String f_nodeId = null;
    /**
     * Presence comes from this flag, not from f_nodeId being null: setNodeId(null) still marks the
     * field as set.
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
        this.b_nodeId = true;
        this.f_nodeId = nodeId;
        return (T) this;
    }

    public void clearNodeId() {
         loadAndClear();
        this.b_nodeId = false;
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
        this.b_repoId = true;
        this.f_repoId = repoId;
        return (T) this;
    }

    public void clearRepoId() {
         loadAndClear();
        this.b_repoId = false;
        this.f_repoId = null;
    }

    private String f_path = null;
    private boolean b_path;

    public boolean hasPath() {
        return b_path;
    }

    public String getPath() {
        return f_path;
    }

    public T setPath(String path) {
        loadAndClear();
        this.b_path = true;
        this.f_path = path;
        return (T) this;
    }

    public void clearPath() {
         loadAndClear();
        this.b_path = false;
        this.f_path = null;
    }

    private CacheClearedEvent.ClearType f_type = null;
    private boolean b_type;

    public boolean hasType() {
        return b_type;
    }

    public CacheClearedEvent.ClearType getType() {
        return f_type;
    }

    public T setType(CacheClearedEvent.ClearType type) {
        loadAndClear();
        this.b_type = true;
        this.f_type = type;
        return (T) this;
    }

    public void clearType() {
         loadAndClear();
        this.b_type = false;
        this.f_type = null;
    }

    /**
     * No presence flag here: the list counts as present only when it exists and is non-empty, so
     * an empty list is neither written nor reported by hasReceivedBy().
     */
    private List<ReceivedBy> f_receivedBy;

    public boolean hasReceivedBy() {
        if ((f_receivedBy == null) || f_receivedBy.isEmpty()) {
            return false;
        }
        return true;
    }

    public List<ReceivedBy> getReceivedByList() {
        // Creates the list on first access and returns the live list, which mergeFrom and
        // mergeUnframed append to directly.
        if (f_receivedBy == null) {
            f_receivedBy = new ArrayList<ReceivedBy>();
        }
        return f_receivedBy;
    }

    public T setReceivedByList( List<ReceivedBy> receivedBy) {
        loadAndClear();
        // Stores the caller's list itself, so later changes made through that reference show up in
        // this message.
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
     * Returns null if the list was never created; otherwise an out-of-range index throws from
     * List.get, as setReceivedBy does for an index not yet present.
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

    public T addAllReceivedBy( Iterable<? extends ReceivedBy> collection) {
        loadAndClear();
        addAll(collection, getReceivedByList());
        return (T) this;
    }

    public void clearReceivedBy() {
         loadAndClear();
        // Dropping the list rather than emptying it leaves getReceivedByCount() at 0, and the next
        // getReceivedByList() call creates a new list.
        this.f_receivedBy = null;
    }

}
