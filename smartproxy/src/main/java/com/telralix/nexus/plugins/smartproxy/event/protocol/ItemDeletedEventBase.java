/*
 * Holds the field state for a message with three optional strings, nodeId, repoId and path, and a
 * repeated list of ReceivedBy entries, with setters typed as T so a concrete subclass gets itself
 * back for chaining. Each string's presence is tracked by its own boolean flag rather than by a
 * non-null value, and every setter and clear method calls BaseMessage.loadAndClear() before
 * touching state.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import org.fusesource.hawtbuf.proto.BaseMessage;

abstract class ItemDeletedEventBase<T> extends BaseMessage<T> {
  private String f_nodeId = null;
  private boolean b_nodeId;
  
  public boolean hasNodeId() {
    return b_nodeId;
  }
  
  public String getNodeId() {
    return f_nodeId;
  }
  
  public T setNodeId(String value) {
    loadAndClear();
    b_nodeId = true;
    f_nodeId = value;
    return (T)this;
  }
  
  public void clearNodeId() {
    loadAndClear();
    b_nodeId = false;
    f_nodeId = null;
  }
  
  private String f_repoId = null;
  private boolean b_repoId;
  
  public boolean hasRepoId() {
    return b_repoId;
  }
  
  public String getRepoId() {
    return f_repoId;
  }
  
  public T setRepoId(String value) {
    loadAndClear();
    b_repoId = true;
    f_repoId = value;
    return (T)this;
  }
  
  public void clearRepoId() {
    loadAndClear();
    b_repoId = false;
    f_repoId = null;
  }
  
  private String f_path = null;
  private boolean b_path;
  /**
   * Left null until first needed; a null list and an empty list both make hasReceivedBy() false.
   */
  private java.util.List<ReceivedBy> f_receivedBy;
  
  public boolean hasPath() {
    return b_path;
  }
  
  public String getPath() {
    return f_path;
  }
  
  public T setPath(String value) {
    loadAndClear();
    b_path = true;
    f_path = value;
    return (T)this;
  }
  
  public void clearPath() {
    loadAndClear();
    b_path = false;
    f_path = null;
  }
  
  public boolean hasReceivedBy() {
    if( f_receivedBy!=null && !f_receivedBy.isEmpty() )
      return true;
    return false;
  }
  
  /**
   * Creates the list on first call and returns the live list, so adding through it changes this
   * message directly.
   */
  public java.util.List<ReceivedBy> getReceivedByList() {
    if( f_receivedBy==null ) {
      f_receivedBy = new java.util.ArrayList<ReceivedBy>();
    }
    return f_receivedBy;
  }
  
  public T setReceivedByList(java.util.List<ReceivedBy> value) {
    loadAndClear();
    f_receivedBy = value;
    return (T)this;
  }
  
  public int getReceivedByCount() {
    if( f_receivedBy==null ) {
      return 0;
    }
    return f_receivedBy.size();
  }
  
  /**
   * Returns null when no list was ever created; otherwise List.get applies, so an out-of-range
   * index throws IndexOutOfBoundsException.
   */
  public ReceivedBy getReceivedBy(int index) {
    if( f_receivedBy==null ) {
      return null;
    }
    return f_receivedBy.get(index);
  }
  
  /**
   * With no list yet, an empty one is created and set() then throws for any index.
   */
  public T setReceivedBy(int index, ReceivedBy value) {
    loadAndClear();
    getReceivedByList().set(index,value);
    return (T)this;
  }
  
  public T addReceivedBy(ReceivedBy value) {
    loadAndClear();
    getReceivedByList().add(value);
    return (T)this;
  }
  
  public T addAllReceivedBy(java.lang.Iterable<? extends ReceivedBy> c) {
    loadAndClear();
    BaseMessage.addAll(c,getReceivedByList());
    return (T)this;
  }
  
  public void clearReceivedBy() {
    loadAndClear();
    // Sets the list to null rather than emptying it, so a list fetched earlier from
    // getReceivedByList() is detached from this message.
    f_receivedBy = null;
  }
}
