/*
 * Stores the field state for a message with optional nodeId, repoId and path strings and a
 * repeated list of ReceivedBy entries, giving chainable setters typed as T for the concrete
 * subclass. Each string is paired with a boolean presence flag separate from its value, and every
 * setter and clear method first calls BaseMessage.loadAndClear().
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import org.fusesource.hawtbuf.proto.BaseMessage;

abstract class ItemUpdatedEventBase<T> extends BaseMessage<T> {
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
   * Stays null until a list is needed; hasReceivedBy() treats null and empty the same.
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
   * Lazily creates the list and hands out the live instance, so additions through it modify this
   * message.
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
   * Null when the list was never created; otherwise an invalid index throws
   * IndexOutOfBoundsException from List.get.
   */
  public ReceivedBy getReceivedBy(int index) {
    if( f_receivedBy==null ) {
      return null;
    }
    return f_receivedBy.get(index);
  }
  
  /**
   * If no list exists yet, an empty one is created and set() then throws for every index.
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
  
  /**
   * Replaces the list with null instead of emptying it, detaching any list previously returned by
   * getReceivedByList().
   */
  public void clearReceivedBy() {
    loadAndClear();
    f_receivedBy = null;
  }
}
