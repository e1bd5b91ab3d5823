/*
 * Protocol-buffer message carrying nodeId and repoId strings plus repeated ReceivedBy entries,
 * with field storage from PrefixFilePublishedEventBase and framing helpers from hawtbuf's
 * BaseMessage. There is no path field, so receivedBy uses field number 3, and writeUnframed,
 * serializedSizeUnframed and mergeUnframed all share that numbering. The static parse methods
 * decode and then call checktInitialized, which depends on missingFields requiring nodeId and
 * repoId.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import org.fusesource.hawtbuf.proto.UninitializedMessageException;
import org.fusesource.hawtbuf.proto.WireFormat;

public final class PrefixFilePublishedEvent extends PrefixFilePublishedEventBase<PrefixFilePublishedEvent> implements EventMessage<PrefixFilePublishedEvent>
{
  /**
   * Reports absent required fields after those from BaseMessage; nodeId and repoId are required,
   * and each ReceivedBy is validated by its own assertInitialized with its missing names prefixed
   * by its list index.
   */
  public java.util.ArrayList<String> missingFields() {
    java.util.ArrayList<String> missingFields = super.missingFields();
    if( !hasNodeId() ) {
      missingFields.add("nodeId");
    }
    if( !hasRepoId() ) {
      missingFields.add("repoId");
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
   * Clears base state and each field, leaving receivedBy null.
   */
  public void clear() {
    super.clear();
    clearNodeId();
    clearRepoId();
    clearReceivedBy();
  }
  
  /**
   * Deep copy: a fresh instance merges in this one, cloning every ReceivedBy element.
   */
  public PrefixFilePublishedEvent clone() {
    return new PrefixFilePublishedEvent().mergeFrom(this);
  }
  
  /**
   * Present fields of other replace this message's values; absent ones leave them as they are.
   * ReceivedBy clones are appended, so one existing entry plus two merged gives three.
   */
  public PrefixFilePublishedEvent mergeFrom(PrefixFilePublishedEvent other) {
    if( other.hasNodeId() ) {
      setNodeId(other.getNodeId());
    }
    if( other.hasRepoId() ) {
      setRepoId(other.getRepoId());
    }
    if( other.hasReceivedBy() ) {
      for( ReceivedBy element:other.getReceivedByList() ) {
        getReceivedByList().add(element.clone());
      }
    }
    return this;
  }
  
  public int serializedSizeUnframed() {
    // A cached size other than -1 is returned without recounting.
    if( memoizedSerializedSize != -1 ) {
      return memoizedSerializedSize;
    }
    
    int size = 0;
    if( hasNodeId() ) {
      // Counts tag, length prefix and UTF-8 bytes; repoId "releases" gives 1 + 1 + 8 = 10.
      size += org.fusesource.hawtbuf.proto.CodedOutputStream.computeStringSize(1, getNodeId());
    }
    if( hasRepoId() ) {
      size += org.fusesource.hawtbuf.proto.CodedOutputStream.computeStringSize(2, getRepoId());
    }
    if( hasReceivedBy() ) {
      for( ReceivedBy i : getReceivedByList() ) {
        // Each entry adds its tag, its length prefix and its own encoded size.
        size += computeMessageSize(3, i);
      }
    }
    memoizedSerializedSize = size;
    return size;
  }
  
  /**
   * Reads tags until end of input or an end-group tag; a repeated string tag keeps the last value,
   * and each receivedBy tag appends one element.
   */
  public PrefixFilePublishedEvent mergeUnframed(org.fusesource.hawtbuf.proto.CodedInputStream input) throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      if ((tag & WireFormat.TAG_TYPE_MASK) == WireFormat.WIRETYPE_END_GROUP) {
        return this;
      }
      switch (tag) {
        // readTag yields 0 once input runs out, ending the message.
        case 0:
          return this;
        // Tag = field number * 8 + 2 for length-delimited data, so 10, 18 and 26 are fields 1, 2
        // and 3.
        case 10:
          setNodeId(input.readString());
          break;
        case 18:
          setRepoId(input.readString());
          break;
        case 26:
          // Tag 26 is receivedBy here because this message has no path field; each element is read
          // framed and bounded by its own length prefix.
          getReceivedByList().add(new ReceivedBy().mergeFramed(input));
          break;
        default:
          // Any other tag is passed to EventProtocol.skipField rather than failing the read.
          EventProtocol.skipField(input, tag);
          break;
      }
    }
  }
  
  /**
   * Emits only present fields in field-number order, the same set counted by
   * serializedSizeUnframed; an empty receivedBy list emits nothing.
   */
  public void writeUnframed(org.fusesource.hawtbuf.proto.CodedOutputStream output) throws java.io.IOException {
    if( hasNodeId() ) {
      output.writeString(1,getNodeId());
    }
    if( hasRepoId() ) {
      output.writeString(2,getRepoId());
    }
    if( hasReceivedBy() ) {
      for( ReceivedBy i : getReceivedByList() ) {
        writeMessage(output, 3, i);
      }
    }
  }
  
  /**
   * Decodes until the input ends, then checktInitialized validates required fields on the result.
   */
  public static PrefixFilePublishedEvent parseUnframed(org.fusesource.hawtbuf.proto.CodedInputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new PrefixFilePublishedEvent().mergeUnframed(data).checktInitialized();
  }
  
  public static PrefixFilePublishedEvent parseUnframed(org.fusesource.hawtbuf.Buffer data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new PrefixFilePublishedEvent().mergeUnframed(data).checktInitialized();
  }
  
  public static PrefixFilePublishedEvent parseUnframed(byte[] data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new PrefixFilePublishedEvent().mergeUnframed(data).checktInitialized();
  }
  
  public static PrefixFilePublishedEvent parseUnframed(java.io.InputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new PrefixFilePublishedEvent().mergeUnframed(data).checktInitialized();
  }
  
  /**
   * Uses mergeFramed, which expects a leading length before the fields.
   */
  public static PrefixFilePublishedEvent parseFramed(org.fusesource.hawtbuf.proto.CodedInputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new PrefixFilePublishedEvent().mergeFramed(data).checktInitialized();
  }
  
  public static PrefixFilePublishedEvent parseFramed(org.fusesource.hawtbuf.Buffer data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new PrefixFilePublishedEvent().mergeFramed(data).checktInitialized();
  }
  
  public static PrefixFilePublishedEvent parseFramed(byte[] data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
    return new PrefixFilePublishedEvent().mergeFramed(data).checktInitialized();
  }
  
  public static PrefixFilePublishedEvent parseFramed(java.io.InputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
    return new PrefixFilePublishedEvent().mergeFramed(data).checktInitialized();
  }
  
  public String toString() {
    return toString(new StringBuilder(), "").toString();
  }
  
  /**
   * Writes one line per present field after prefix, and each ReceivedBy as a numbered block
   * indented by two more spaces.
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
    return com.telralix.nexus.plugins.smartproxy.event.protocol.EventMessageType.PREFIX_FILE_PUBLISHED_EVENT;
  }
  
  public boolean equals(Object obj) {
    if( obj == this ) {
      return true;
    }
    // Requires the exact class, so an object of any other class is never equal.
    if( obj != null && obj.getClass() == PrefixFilePublishedEvent.class ) {
      return equals((PrefixFilePublishedEvent)obj);
    }
    return false;
  }
  
  /**
   * Fields must match in presence, checked by XOR of the has flags, and then in value; ReceivedBy
   * lists compare element by element in order.
   */
  public boolean equals(PrefixFilePublishedEvent obj) {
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
   * Starts from a class-specific seed and XORs in a per-field constant with each present value's
   * hash, so equal messages always hash alike.
   */
  public int hashCode() {
    int rc = -1514983366;
    if( hasNodeId() ) {
      rc ^= 0x8b652add ^ getNodeId().hashCode();
    }
    if( hasRepoId() ) {
      rc ^= 0x91b13c4d ^ getRepoId().hashCode();
    }
    if( hasReceivedBy() ) {
      rc ^= 0x834ada38 ^ getReceivedByList().hashCode();
    }
    return rc;
  }
}
