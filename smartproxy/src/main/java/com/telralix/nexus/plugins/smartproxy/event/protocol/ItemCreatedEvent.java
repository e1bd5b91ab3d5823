/*
 * Holds an item-created event as a protobuf message. It has required nodeId, repoId and path
 * strings and a repeated list of ReceivedBy entries, stored in ItemCreatedEventBase and encoded
 * here. EventProtocol.encode writes the number from type() as a leading byte and then the framed
 * message. EventProtocol.decode reads that byte to choose the class, then calls mergeFramed.
 * writeUnframed and serializedSizeUnframed walk fields 1 to 4 in the same order, mergeUnframed
 * reads them back by tag, and missingFields reports absent required fields, including those inside
 * nested entries.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.proto.CodedInputStream;
import org.fusesource.hawtbuf.proto.CodedOutputStream;
import org.fusesource.hawtbuf.proto.InvalidProtocolBufferException;
import org.fusesource.hawtbuf.proto.UninitializedMessageException;
import org.fusesource.hawtbuf.proto.WireFormat;

/**
 * Item created event message.
 *
 * @see EventMessage
 */
public final class ItemCreatedEvent
    extends ItemCreatedEventBase<ItemCreatedEvent>
    implements ItemEventMessage<ItemCreatedEvent>
{
  /**
   * Starts from the base class list, then names each required string field whose has-flag is
   * false; a field set to null still counts as present because only the flag is tested.
   */
  @Override
  public ArrayList<String> missingFields() {
    ArrayList<String> missingFields = super.missingFields();
    if (!hasNodeId()) {
      missingFields.add("nodeId");
    }
    if (!hasRepoId()) {
      missingFields.add("repoId");
    }
    if (!hasPath()) {
      missingFields.add("path");
    }
    // Checks every nested entry without stopping at the first failure; an entry's own missing
    // names are added under a receivedBy[i] prefix, so a gap in the second entry is reported under
    // receivedBy[1].
    if (hasReceivedBy()) {
      List<com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy> l = getReceivedByList();
      for (int i = 0; i < l.size(); i++) {
        try {
          l.get(i).assertInitialized();
        }
        catch (UninitializedMessageException e) {
          missingFields.addAll(prefix(e.getMissingFields(), "receivedBy[" + i + "]"));
        }
      }
      return missingFields;
    }
    return missingFields;
  }

  @Override
  public void clear() {
    super.clear();
    clearNodeId();
    clearRepoId();
    clearPath();
    clearReceivedBy();
  }

  /**
   * Merges into a fresh instance, so each ReceivedBy entry is cloned too and the copy shares no
   * list with this message.
   */
  @Override
  public ItemCreatedEvent clone() {
    return new ItemCreatedEvent().mergeFrom(this);
  }

  /**
   * Scalars are overwritten only when set on other, while receivedBy entries are appended as
   * clones; merging two entries into a message holding one leaves three.
   */
  @Override
  public ItemCreatedEvent mergeFrom(ItemCreatedEvent other) {
    if (other.hasNodeId()) {
      setNodeId(other.getNodeId());
    }
    if (other.hasRepoId()) {
      setRepoId(other.getRepoId());
    }
    if (other.hasPath()) {
      setPath(other.getPath());
    }
    if (other.hasReceivedBy()) {
      for (com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy element : other.getReceivedByList()) {
        getReceivedByList().add(element.clone());
      }
      return this;
    }
    return this;
  }

  /**
   * Cached in memoizedSerializedSize, where -1 means not yet computed; the sum must match exactly
   * what writeUnframed emits, under the same conditions and in the same order.
   */
  public int serializedSizeUnframed() {
    if (memoizedSerializedSize != -1) {
      return memoizedSerializedSize;
    }

    int size = 0;
    if (hasNodeId()) {
      size += CodedOutputStream.computeStringSize(1, getNodeId());
    }
    if (hasRepoId()) {
      size += CodedOutputStream.computeStringSize(2, getRepoId());
    }
    if (hasPath()) {
      size += CodedOutputStream.computeStringSize(3, getPath());
    }
    if (hasReceivedBy()) {
      for (com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy i : getReceivedByList()) {
        size += computeMessageSize(4, i);
      }
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Loops until readTag gives 0 at the end of input, or an end-group tag. A tag packs field number
   * times 8 plus wire type 2, so nodeId is 1*8+2=10, repoId 18, path 26 and receivedBy 34. Any
   * other tag is skipped rather than rejected, so unknown fields do not stop the read.
   */
  @Override
  public ItemCreatedEvent mergeUnframed(CodedInputStream input)
      throws IOException
  {
    while (true) {
      int tag = input.readTag();
      if ((tag & WireFormat.TAG_TYPE_MASK) == WireFormat.WIRETYPE_END_GROUP) {
        return this;
      }
      switch (tag) {
        case 0:
          return this;
        default:
          EventProtocol.skipField(input, tag);
          break;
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
          // Each tag 34 appends one more entry, so repeated occurrences accumulate instead of
          // replacing.
          getReceivedByList().add(new com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy().mergeFramed(input));
      }

    }
  }

  public void writeUnframed(CodedOutputStream output) throws IOException {
    if (hasNodeId()) {
      output.writeString(1, getNodeId());
    }
    if (hasRepoId()) {
      output.writeString(2, getRepoId());
    }
    if (hasPath()) {
      output.writeString(3, getPath());
    }
    if (hasReceivedBy()) {
      for (com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy i : getReceivedByList()) {
        writeMessage(output, 4, i);
      }
      return;
    }
  }

  /**
   * Every parse variant merges the input into a new message and passes the result to
   * checktInitialized; the framed ones expect the length-prefixed form that writeFramed produces.
   */
  public static ItemCreatedEvent parseUnframed(CodedInputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemCreatedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemCreatedEvent parseUnframed(Buffer data)
      throws InvalidProtocolBufferException
  {
    return new ItemCreatedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemCreatedEvent parseUnframed(byte[] data)
      throws InvalidProtocolBufferException
  {
    return new ItemCreatedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemCreatedEvent parseUnframed(InputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemCreatedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemCreatedEvent parseFramed(CodedInputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemCreatedEvent().mergeFramed(data).checktInitialized();
  }

  public static ItemCreatedEvent parseFramed(Buffer data)
      throws InvalidProtocolBufferException
  {
    return new ItemCreatedEvent().mergeFramed(data).checktInitialized();
  }

  public static ItemCreatedEvent parseFramed(byte[] data)
      throws InvalidProtocolBufferException
  {
    return new ItemCreatedEvent().mergeFramed(data).checktInitialized();
  }

  public static ItemCreatedEvent parseFramed(InputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemCreatedEvent().mergeFramed(data).checktInitialized();
  }

  @Override
  public String toString() {
    return toString(new StringBuilder(), "").toString();
  }

  /**
   * Writes one name: value line per present field; each receivedBy entry is wrapped in braces and
   * printed by its own toString with the prefix widened by two spaces, so deeper levels indent
   * further.
   */
  public StringBuilder toString(StringBuilder sb, String prefix) {
    if (hasNodeId()) {
      sb.append(prefix + "nodeId: ");
      sb.append(getNodeId());
      sb.append("\n");
    }
    if (hasRepoId()) {
      sb.append(prefix + "repoId: ");
      sb.append(getRepoId());
      sb.append("\n");
    }
    if (hasPath()) {
      sb.append(prefix + "path: ");
      sb.append(getPath());
      sb.append("\n");
    }
    if (hasReceivedBy()) {
      List<com.telralix.nexus.plugins.smartproxy.event.protocol.ReceivedBy> l = getReceivedByList();
      for (int i = 0; i < l.size(); i++) {
        sb.append(prefix + "receivedBy[" + i + "] {\n");
        l.get(i).toString(sb, prefix + "  ");
        sb.append(prefix + "}\n");
      }
      return sb;
    }
    return sb;
  }

  @Override
  public EventMessageType type() {
    return EventMessageType.ITEM_CREATED_EVENT;
  }

  /**
   * Requires the exact class, so another event type never compares equal even when its fields
   * match.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    else if (obj == null || obj.getClass() != ItemCreatedEvent.class) {
      return false;
    }
    else {
      return equals((ItemCreatedEvent) obj);
    }
  }

  /**
   * Compares presence before value, so an absent field matches only an absent one; receivedBy
   * relies on List.equals and so on ReceivedBy.equals, and a null list equals an empty one because
   * hasReceivedBy is false for both.
   */
  public boolean equals(ItemCreatedEvent obj) {
    if (hasNodeId() ^ obj.hasNodeId()) {
      return false;
    }

    if ((hasNodeId()) && (!getNodeId().equals(obj.getNodeId()))) {
      return false;
    }

    if (hasRepoId() ^ obj.hasRepoId()) {
      return false;
    }

    if ((hasRepoId()) && (!getRepoId().equals(obj.getRepoId()))) {
      return false;
    }

    if (hasPath() ^ obj.hasPath()) {
      return false;
    }

    if ((hasPath()) && (!getPath().equals(obj.getPath()))) {
      return false;
    }

    if (hasReceivedBy() ^ obj.hasReceivedBy()) {
      return false;
    }

    if ((hasReceivedBy()) && (!getReceivedByList().equals(obj.getReceivedByList()))) {
      return false;
    }

    return true;
  }

  /**
   * XORs a per-field constant with each present field's hash into a fixed seed; absent fields add
   * nothing, which keeps it consistent with equals, so a null and an empty receivedBy list hash
   * alike.
   */
  @Override
  public int hashCode() {
    int rc = 873603941;
    if (hasNodeId()) {
      rc ^= (0x8B652ADD ^ getNodeId().hashCode());
    }
    if (hasRepoId()) {
      rc ^= (0x91B13C4D ^ getRepoId().hashCode());
    }
    if (hasPath()) {
      rc ^= (0x25D845 ^ getPath().hashCode());
    }
    if (hasReceivedBy()) {
      rc ^= (0x834ADA38 ^ getReceivedByList().hashCode());
    }
    return rc;
  }
}
