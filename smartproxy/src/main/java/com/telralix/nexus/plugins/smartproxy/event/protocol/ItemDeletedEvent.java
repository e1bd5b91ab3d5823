/*
 * Holds an item-deleted event as a protobuf message with the same fields as ItemCreatedEvent:
 * required nodeId, repoId and path strings and repeated ReceivedBy entries, inherited from
 * ItemDeletedEventBase. Encoding, size, merging, parsing, equality and printing use the same field
 * order and tags. It differs only in the type returned by type(), which EventProtocol writes as
 * the leading byte so that decode builds this class, and in its hashCode seed.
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
 * Item deleted event message.
 *
 * @see EventMessage
 */
public final class ItemDeletedEvent
    extends ItemDeletedEventBase<ItemDeletedEvent>
    implements ItemEventMessage<ItemDeletedEvent>
{
  /**
   * Adds the name of each required string field whose has-flag is false to the base class list;
   * presence is judged by the flag alone, not by a null value.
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
    // A failing entry adds its own missing names prefixed with receivedBy[i], and the scan
    // continues, so several incomplete entries are all reported.
    if (hasReceivedBy()) {
      List<ReceivedBy> l = getReceivedByList();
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
   * Built by merging into a new instance, which clones every ReceivedBy entry instead of sharing
   * them.
   */
  @Override
  public ItemDeletedEvent clone() {
    return new ItemDeletedEvent().mergeFrom(this);
  }

  /**
   * Set scalars in other replace these; entries from other are cloned and appended after the
   * existing ones, never deduplicated.
   */
  @Override
  public ItemDeletedEvent mergeFrom(ItemDeletedEvent other) {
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
      for (ReceivedBy element : other.getReceivedByList()) {
        getReceivedByList().add(element.clone());
      }
      return this;
    }
    return this;
  }

  /**
   * A memoizedSerializedSize of -1 means the size is not computed yet; the sum covers the same
   * fields, in the same order and under the same conditions, as writeUnframed.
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
      for (ReceivedBy i : getReceivedByList()) {
        size += computeMessageSize(4, i);
      }
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Reads until a zero tag at the end of input or an end-group tag. Known tags are field number
   * times 8 plus wire type 2, giving 10, 18, 26 and 34 for fields 1 to 4. Other tags go to
   * EventProtocol.skipField, so unknown fields are passed over.
   */
  @Override
  public ItemDeletedEvent mergeUnframed(CodedInputStream input)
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
          // Every tag 34 appends one entry read in framed form, so the list grows with each
          // occurrence.
          getReceivedByList().add(new ReceivedBy().mergeFramed(input));
      }

    }
  }

  /**
   * Emits only present fields, in field-number order, and one field-4 record per list entry.
   */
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
      for (ReceivedBy i : getReceivedByList()) {
        writeMessage(output, 4, i);
      }
      return;
    }
  }

  /**
   * Each parse variant merges into a new message and passes it to checktInitialized; the framed
   * forms read the length prefix that writeFramed writes.
   */
  public static ItemDeletedEvent parseUnframed(CodedInputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemDeletedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemDeletedEvent parseUnframed(Buffer data)
      throws InvalidProtocolBufferException
  {
    return new ItemDeletedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemDeletedEvent parseUnframed(byte[] data)
      throws InvalidProtocolBufferException
  {
    return new ItemDeletedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemDeletedEvent parseUnframed(InputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemDeletedEvent().mergeUnframed(data).checktInitialized();
  }

  public static ItemDeletedEvent parseFramed(CodedInputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemDeletedEvent().mergeFramed(data).checktInitialized();
  }

  public static ItemDeletedEvent parseFramed(Buffer data)
      throws InvalidProtocolBufferException
  {
    return new ItemDeletedEvent().mergeFramed(data).checktInitialized();
  }

  public static ItemDeletedEvent parseFramed(byte[] data)
      throws InvalidProtocolBufferException
  {
    return new ItemDeletedEvent().mergeFramed(data).checktInitialized();
  }

  public static ItemDeletedEvent parseFramed(InputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new ItemDeletedEvent().mergeFramed(data).checktInitialized();
  }

  @Override
  public String toString() {
    return toString(new StringBuilder(), "").toString();
  }

  /**
   * Prints present fields as name: value lines and nests each receivedBy entry in braces, with two
   * more spaces of prefix per level.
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
      List<ReceivedBy> l = getReceivedByList();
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
    return EventMessageType.ITEM_DELETED_EVENT;
  }

  /**
   * Only the exact class can be equal, so an ItemCreatedEvent with identical fields is not.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    else if (obj == null || obj.getClass() != ItemDeletedEvent.class) {
      return false;
    }
    else {
      return equals((ItemDeletedEvent) obj);
    }
  }

  /**
   * Checks presence first with XOR, then values; receivedBy uses List.equals, and a null list
   * matches an empty one since hasReceivedBy is false for both.
   */
  public boolean equals(ItemDeletedEvent obj) {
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
   * Uses the same per-field constants as ItemCreatedEvent but a different seed, so two events with
   * matching fields but different types usually hash differently; only present fields contribute.
   */
  @Override
  public int hashCode() {
    int rc = -1422227244;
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
