/*
 * Protocol-buffer message carrying nodeId, repoId and path strings plus repeated ReceivedBy
 * entries, using ItemUpdatedEventBase for field storage and hawtbuf's BaseMessage for framing and
 * helpers. writeUnframed emits fields 1 to 4 in order, serializedSizeUnframed counts and caches
 * the matching byte total, and mergeUnframed decodes them back. The static parse methods decode
 * and then call checktInitialized, which relies on missingFields to find absent required fields.
 * equals, hashCode, clone and toString consider only fields whose presence is set.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import org.fusesource.hawtbuf.proto.UninitializedMessageException;
import org.fusesource.hawtbuf.proto.WireFormat;

public final class ItemUpdatedEvent extends ItemUpdatedEventBase<ItemUpdatedEvent> implements ItemEventMessage<ItemUpdatedEvent>
{
  /**
   * Adds to what BaseMessage reports the names of absent required fields; an empty result means
   * the message is complete. Each ReceivedBy is checked with its own assertInitialized, and its
   * missing names are prefixed with its index so nested gaps can be told apart.
   */
  public java.util.ArrayList<String> missingFields() {
    java.util.ArrayList<String> missingFields = super.missingFields();
    if( !hasNodeId() ) {
      missingFields.add("nodeId");
    }
    if( !hasRepoId() ) {
      missingFields.add("repoId");
    }
    if( !hasPath() ) {
      missingFields.add("path");
    }
    if( hasReceivedBy() ) {
      java.util.List<ReceivedBy> l = getReceivedByList();
      for( int i=0; i < l.size(); i++ ) {
        try {
          l.get(i).assertInitialized();
        } catch (UninitializedMessageException e) {
          missingFields.addAll(prefix(e.getMissingFields(), "receivedBy["+i+"]"));
        }
      }
    }
    return missingFields;
  }
  
  /**
   * Resets base state, then every field, leaving all has methods false and receivedBy null.
   */
  public void clear() {
    super.clear();
    clearNodeId();
    clearRepoId();
    clearPath();
    clearReceivedBy();
  }
  
  public ItemUpdatedEvent clone() {
    return new ItemUpdatedEvent().mergeFrom(this);
  }
  
  /**
   * Only fields present in other overwrite this one; ReceivedBy entries are appended as clones, so
   * merging two entries into a message holding one leaves three.
   */
  public ItemUpdatedEvent mergeFrom(ItemUpdatedEvent other) {
    if( other.hasNodeId() ) {
      setNodeId(other.getNodeId());
    }
    if( other.hasRepoId() ) {
      setRepoId(other.getRepoId());
    }
    if( other.hasPath() ) {
      setPath(other.getPath());
    }
    if( other.hasReceivedBy() ) {
      for( ReceivedBy element:other.getReceivedByList() ) {
        getReceivedByList().add(element.clone());
      }
    }
    return this;
  }
  
  public int serializedSizeUnframed() {
    // -1 marks no cached size; any other value is returned unchanged.
    if( memoizedSerializedSize != -1 ) {
      return memoizedSerializedSize;
    }
    
    int size = 0;
    if( hasNodeId() ) {
      // computeStringSize counts tag, length prefix and UTF-8 bytes: nodeId "abc" gives 1 + 1 + 3
      // = 5.
      size += org.fusesource.hawtbuf.proto.CodedOutputStream.computeStringSize(1, getNodeId());
    }
    if( hasRepoId() ) {
      size += org.fusesource.hawtbuf.proto.CodedOutputStream.computeStringSize(2, getRepoId());
    }
    if( hasPath() ) {
      size += org.fusesource.hawtbuf.proto.CodedOutputStream.computeStringSize(3, getPath());
    }
    if( hasReceivedBy() ) {
      for( ReceivedBy i : getReceivedByList() ) {
        size += computeMessageSize(4, i);
      }
    }
    memoizedSerializedSize = size;
    return size;
  }
  
  /**
   * Loops over tags until the input ends; a repeated string tag overwrites the earlier value,
   * while each receivedBy tag appends a new element.
   */
  public ItemUpdatedEvent mergeUnframed(org.fusesource.hawtbuf.proto.CodedInputStream input) throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // An end-group tag ends this message when it is embedded as a group.
      if ((tag & WireFormat.TAG_TYPE_MASK) == WireFormat.WIRETYPE_END_GROUP) {
        return this;
      }
      switch (tag) {
        // readTag yields 0 at end of input, which ends an unframed message.
        case 0:
          return this;
        // A tag is field number * 8 + 2 for length-delimited data: field 1 gives 10, 2 gives 18, 3
        // gives 26, 4 gives 34.
        case 10:
          setNodeId(input.readString());
          break;
        case 18:
          setRepoId(input.readString());
          break;
        case 26:
          setPath(input.readString());
          break;
        case 34:
          // Each ReceivedBy is read framed, so its own length prefix bounds the bytes it consumes.
          getReceivedByList().add(new ReceivedBy().mergeFramed(input));
          break;
        default:
          // Tags not listed above are passed to EventProtocol.skipField rather than failing the
          // read.
          EventProtocol.skipField(input, tag);
          break;
      }
    }
  }
  
  /**
   * Writes present fields only, in field-number order, matching serializedSizeUnframed; an empty
   * receivedBy list writes nothing.
   */
  public void writeUnframed(org.fusesource.hawtbuf.proto.CodedOutputStream output) throws java.io.IOException {
    if( hasNodeId() ) {
      output.writeString(1,getNodeId());
    }
    if( hasRepoId() ) {
      output.writeString(2,getRepoId());
    }
    if( hasPath() ) {
      output.writeString(3,getPath());
    }
    if( hasReceivedBy() ) {
      for( ReceivedBy i : getReceivedByList() ) {
        writeMessage(output, 4, i);
      }
    }
  }
  
  public static ItemUpdatedEvent parseUnframed(org.fusesource.hawtbuf.proto.CodedInputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new ItemUpdatedEvent().mergeUnframed(data).checktInitialized();
  }
  
  public static ItemUpdatedEvent parseUnframed(org.fusesource.hawtbuf.Buffer data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new ItemUpdatedEvent().mergeUnframed(data).checktInitialized();
  }
  
  public static ItemUpdatedEvent parseUnframed(byte[] data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new ItemUpdatedEvent().mergeUnframed(data).checktInitialized();
  }
  
  public static ItemUpdatedEvent parseUnframed(java.io.InputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new ItemUpdatedEvent().mergeUnframed(data).checktInitialized();
  }
  
  /**
   * Framed variants go through mergeFramed, which expects a leading length before the fields.
   */
  public static ItemUpdatedEvent parseFramed(org.fusesource.hawtbuf.proto.CodedInputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new ItemUpdatedEvent().mergeFramed(data).checktInitialized();
  }
  
  public static ItemUpdatedEvent parseFramed(org.fusesource.hawtbuf.Buffer data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new ItemUpdatedEvent().mergeFramed(data).checktInitialized();
  }
  
  public static ItemUpdatedEvent parseFramed(byte[] data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new ItemUpdatedEvent().mergeFramed(data).checktInitialized();
  }
  
  public static ItemUpdatedEvent parseFramed(java.io.InputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new ItemUpdatedEvent().mergeFramed(data).checktInitialized();
  }
  
  public String toString() {
    return toString(new StringBuilder(), "").toString();
  }
  
  /**
   * Prints one "name: value" line per present field after prefix; each ReceivedBy becomes a
   * numbered block printed with two extra spaces of indent.
   */
  public StringBuilder toString(StringBuilder sb, String prefix) {
    if( hasNodeId() ) {
      sb.append(prefix).append("nodeId: ");
      sb.append(getNodeId());
      sb.append("\n");
    }
    if( hasRepoId() ) {
      sb.append(prefix).append("repoId: ");
      sb.append(getRepoId());
      sb.append("\n");
    }
    if( hasPath() ) {
      sb.append(prefix).append("path: ");
      sb.append(getPath());
      sb.append("\n");
    }
    if( hasReceivedBy() ) {
      java.util.List<ReceivedBy> l = getReceivedByList();
      for( int i=0; i < l.size(); i++ ) {
        sb.append(prefix).append("receivedBy["+i+"] {\n");
        l.get(i).toString(sb, prefix+"  ");
        sb.append(prefix).append("}\n");
      }
    }
    return sb;
  }
  
  public com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessageType type() {
    return com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessageType.ITEM_UPDATED_EVENT;
  }
  
  public boolean equals(Object obj) {
    if( obj == this ) {
      return true;
    }
    if( obj != null && obj.getClass() == ItemUpdatedEvent.class ) {
      return equals((ItemUpdatedEvent)obj);
    }
    return false;
  }
  
  /**
   * Equal only when every field has the same presence on both sides and the same value where
   * present; XOR on the has flags catches a field set on one side only. ReceivedBy lists compare
   * element by element in order.
   */
  public boolean equals(ItemUpdatedEvent obj) {
    if( hasNodeId() ^ obj.hasNodeId() ) {
      return false;
    }
    if( hasNodeId() ) {
      if( !getNodeId().equals(obj.getNodeId()) )
        return false;
    }
    if( hasRepoId() ^ obj.hasRepoId() ) {
      return false;
    }
    if( hasRepoId() ) {
      if( !getRepoId().equals(obj.getRepoId()) )
        return false;
    }
    if( hasPath() ^ obj.hasPath() ) {
      return false;
    }
    if( hasPath() ) {
      if( !getPath().equals(obj.getPath()) )
        return false;
    }
    if( hasReceivedBy() ^ obj.hasReceivedBy() ) {
      return false;
    }
    if( hasReceivedBy() ) {
      if( !getReceivedByList().equals(obj.getReceivedByList()) )
        return false;
    }
    return true;
  }
  
  /**
   * XORs a class seed with, for each present field, a per-field constant and the value's hash, so
   * messages equal under equals hash alike.
   */
  public int hashCode() {
    int rc = -1602425486;
    if( hasNodeId() ) {
      rc ^= 0x8b652add ^ getNodeId().hashCode();
    }
    if( hasRepoId() ) {
      rc ^= 0x91b13c4d ^ getRepoId().hashCode();
    }
    if( hasPath() ) {
      rc ^= 0x25d845 ^ getPath().hashCode();
    }
    if( hasReceivedBy() ) {
      rc ^= 0x834ada38 ^ getReceivedByList().hashCode();
    }
    return rc;
  }
}
