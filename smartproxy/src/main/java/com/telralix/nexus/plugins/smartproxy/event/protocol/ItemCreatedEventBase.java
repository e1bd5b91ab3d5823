/*
 * Stores the fields of ItemCreatedEvent. Each string field keeps its value plus a separate
 * has-flag, and the receivedBy list is created lazily. Each setter and clearer calls loadAndClear
 * before changing state, and setters return this cast to T so calls can chain.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.util.ArrayList;
import java.util.List;

import org.fusesource.hawtbuf.proto.BaseMessage;

/**
 * Base of the {@link ItemCreatedEvent} message.
 */
abstract class ItemCreatedEventBase<T>
    extends BaseMessage<T>
{
  /**
   * <code>required string nodeId = 1;</code>
   */
  private String f_nodeId = null;

  public boolean hasNodeId() {
    return b_nodeId;
  }

  /**
   * Presence is tracked apart from the value, so setNodeId(null) still makes hasNodeId true; only
   * clearNodeId turns it back to false.
   */
  private boolean b_nodeId;

  public String getNodeId() {
    return f_nodeId;
  }

  public T setNodeId(String nodeId) {
    loadAndClear();
    b_nodeId = true;
    this.f_nodeId = nodeId;
    return (T) this;
  }

  public void clearNodeId() {
    loadAndClear();
    b_nodeId = false;
    f_nodeId = null;
  }

  /**
   * <code>required string repoId = 2;</code>
   */
  private String f_repoId = null;

  public boolean hasRepoId() {
    return b_repoId;
  }

  private boolean b_repoId;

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
    f_repoId = null;
  }

  /**
   * <code>required string path = 3;</code>
   */
  private String f_path = null;

  public boolean hasPath() {
    return b_path;
  }

  private boolean b_path;

  public String getPath() {
    return f_path;
  }

  public T setPath(String path) {
    loadAndClear();
    b_path = true;
    this.f_path = path;
    return (T) this;
  }

  public void clearPath() {
    loadAndClear();
    b_path = false;
    f_path = null;
  }

  /**
   * <code>repeated .com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy receivedBy = 4;</code>
   */
  private List<ReceivedBy> f_receivedBy;

  /**
   * Is false both when the list was never created and when it is empty, so an emptied list looks
   * the same as a cleared one.
   */
  public boolean hasReceivedBy() {
    if (f_receivedBy == null) {
      return false;
    }
    return !f_receivedBy.isEmpty();
  }

  /**
   * Creates the list on first call and returns the live list, so adding to it changes this message
   * directly.
   */
  public List<com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy> getReceivedByList() {
    if (this.f_receivedBy == null) {
      f_receivedBy = new ArrayList<com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy>();
    }
    return this.f_receivedBy;
  }

  /**
   * Keeps the given list itself rather than a copy, so later changes by the caller show in this
   * message; passing null makes has and count act as after clearReceivedBy.
   */
  public T setReceivedByList(List<com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy> receivedBy) {
    loadAndClear();
    this.f_receivedBy = receivedBy;
    return (T) this;
  }

  public int getReceivedByCount() {
    if (this.f_receivedBy == null) {
      return 0;
    }
    else {
      return this.f_receivedBy.size();
    }
  }

  /**
   * Returns null when no list exists yet; otherwise an out-of-range index throws as List.get does.
   */
  public com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy getReceivedBy(int index) {
    if (this.f_receivedBy == null) {
      return null;
    }
    else {
      return this.f_receivedBy.get(index);
    }
  }

  public T setReceivedBy(int index, com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy value) {
    loadAndClear();
    getReceivedByList().set(index, value);
    return (T) this;
  }

  public T addReceivedBy(com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy value) {
    loadAndClear();
    getReceivedByList().add(value);
    return (T) this;
  }

  public T addAllReceivedBy(Iterable<? extends com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy> collection) {
    loadAndClear();
    BaseMessage.addAll(collection, getReceivedByList());
    return (T) this;
  }

  /**
   * Sets the list to null; getReceivedByList builds a fresh empty one on next use.
   */
  public void clearReceivedBy() {
    loadAndClear();
    this.f_receivedBy = null;
  }
}
