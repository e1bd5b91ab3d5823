/*
 * Holds the storage and accessors for the fields of CacheExpiredEvent, generic in T so that each
 * setter returns the concrete subclass for chaining. Each string field pairs its value with a
 * boolean presence flag, and each repeated field is a list created on first access. Every setter,
 * add and clear method calls loadAndClear from BaseMessage before it changes state.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.util.ArrayList;
import java.util.List;

import org.fusesource.hawtbuf.proto.BaseMessage;

abstract class CacheExpiredEventBase<T> extends BaseMessage<T>
{

  /**
   * Unique ID of the node in the group
   * 
   */
  private String f_nodeId = null;
  /**
   * Presence is tracked apart from the value: setNodeId(null) leaves hasNodeId true with a null
   * value, and the serializers test the flag, not the string.
   */
  private boolean b_nodeId;

  public boolean hasNodeId()
  {
    return b_nodeId;
  }

  public String getNodeId()
  {
    return f_nodeId;
  }

  public T setNodeId(String nodeId)
  {
    loadAndClear();
    this.b_nodeId = true;
    this.f_nodeId = nodeId;
    // The unchecked cast works because a subclass passes itself as T, as CacheExpiredEvent does.
    return (T) this;
  }

  public void clearNodeId()
  {
    loadAndClear();
    this.b_nodeId = false;
    this.f_nodeId = null;
  }

  /**
   * Repository ID of which to expire cache
   * 
   */
  private String f_repoId = null;
  private boolean b_repoId;

  public boolean hasRepoId()
  {
    return b_repoId;
  }

  public String getRepoId()
  {
    return f_repoId;
  }

  public T setRepoId(String repoId)
  {
    loadAndClear();
    this.b_repoId = true;
    this.f_repoId = repoId;
    return (T) this;
  }

  public void clearRepoId()
  {
    loadAndClear();
    this.b_repoId = false;
    this.f_repoId = null;
  }

  /**
   * Full path in the repo where to expire cache
   * 
   */
  private String f_path = null;
  private boolean b_path;

  public boolean hasPath()
  {
    return b_path;
  }

  public String getPath()
  {
    return f_path;
  }

  public T setPath(String path)
  {
    loadAndClear();
    this.b_path = true;
    this.f_path = path;
    return (T) this;
  }

  public void clearPath()
  {
    loadAndClear();
    this.b_path = false;
    this.f_path = null;
  }

  /**
   * Types of caches to expire
   * 
   */
  private List<CacheExpiredEvent.ExpireType> f_types;

  public boolean hasTypes()
  {
    // An empty list counts as absent, so a message with zero types writes nothing for field 4 and
    // compares equal to one whose list was never created.
    if (f_types != null && !f_types.isEmpty())
    {
      return true;
    }

    return false;
  }

  public java.util.List<CacheExpiredEvent.ExpireType> getTypesList()
  {
    if (f_types == null)
    {
      // The list is created without calling loadAndClear, and mergeUnframed adds to the returned
      // list directly.
      f_types = new ArrayList<>();
    }

    return f_types;
  }

  public T setTypesList(java.util.List<CacheExpiredEvent.ExpireType> types)
  {
    loadAndClear();
    // The caller's list is stored as it is, not copied, so later changes to it show up in this
    // message.
    this.f_types = types;
    return (T) this;
  }

  public int getTypesCount()
  {
    if (f_types == null) return 0;
    return f_types.size();
  }

  public CacheExpiredEvent.ExpireType getTypes(int index)
  {
    // Returns null when no list exists; otherwise an out-of-range index throws from List.get.
    if (f_types == null) return null;
    return f_types.get(index);
  }

  public T setTypes(int index, CacheExpiredEvent.ExpireType value)
  {
    loadAndClear();
    getTypesList().set(index, value);
    return (T) this;
  }

  public T addTypes(CacheExpiredEvent.ExpireType value)
  {
    loadAndClear();
    getTypesList().add(value);
    return (T) this;
  }

  public T addAllTypes(Iterable<? extends CacheExpiredEvent.ExpireType> collection)
  {
    loadAndClear();
    addAll(collection, getTypesList());
    return (T) this;
  }

  public void clearTypes()
  {
    loadAndClear();
    // Setting the field to null rather than emptying it leaves any list taken earlier from
    // getTypesList detached from this message.
    this.f_types = null;
  }

  /**
   * List of NodeIds of the nodes that have received the message
   * 
   */
  private List<ReceivedBy> f_receivedBy;

  public boolean hasReceivedBy()
  {
    if (f_receivedBy != null && !f_receivedBy.isEmpty())
    {
      return true;
    }

    return false;
  }

  public java.util.List<ReceivedBy> getReceivedByList()
  {
    if (f_receivedBy == null)
    {
      f_receivedBy = new ArrayList<>();
    }

    return f_receivedBy;
  }

  public T setReceivedByList(java.util.List<ReceivedBy> receivedBy)
  {
    loadAndClear();
    this.f_receivedBy = receivedBy;
    return (T) this;
  }

  public int getReceivedByCount()
  {
    if (f_receivedBy == null) return 0;
    return f_receivedBy.size();
  }

  public ReceivedBy getReceivedBy(int index)
  {
    if (f_receivedBy == null) return null;
    return f_receivedBy.get(index);
  }

  public T setReceivedBy(int index, ReceivedBy value)
  {
    loadAndClear();
    getReceivedByList().set(index, value);
    return (T) this;
  }

  public T addReceivedBy(ReceivedBy value)
  {
    loadAndClear();
    getReceivedByList().add(value);
    return (T) this;
  }

  public T addAllReceivedBy(Iterable<? extends ReceivedBy> collection)
  {
    loadAndClear();
    addAll(collection, getReceivedByList());
    return (T) this;
  }

  public void clearReceivedBy()
  {
    loadAndClear();
    this.f_receivedBy = null;
  }

}
