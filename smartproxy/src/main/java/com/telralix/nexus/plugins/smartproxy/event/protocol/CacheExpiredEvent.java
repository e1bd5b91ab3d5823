/*
 * Carries a cache-expiration notice as a protocol-buffer message with three string fields (nodeId,
 * repoId, path), a repeated ExpireType list and a repeated list of nested ReceivedBy messages, and
 * it keeps its field storage in CacheExpiredEventBase. The static parseFramed and parseUnframed
 * methods fill a fresh instance through mergeUnframed or mergeFramed and then pass it through
 * checktInitialized, while writeUnframed turns the object back into bytes. serializedSizeUnframed
 * and writeUnframed walk the fields in the same order with the same field numbers, so a size
 * computed before writing matches what is written. type() ties the class to
 * EventMessageType.CACHE_EXPIRED_EVENT, and createMessage there returns a new instance of this
 * class.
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
 * A message sent from a node in the replication group to all of it's peers that notifies them that a
 * cache expiration has occurred on the sending node.
 * 
 */
public final class CacheExpiredEvent extends CacheExpiredEventBase<CacheExpiredEvent> implements ItemEventMessage<CacheExpiredEvent>
{

  @Override
  public ArrayList<String> missingFields()
  {
    // Starts from the superclass list and adds each of the three scalar fields that is not set;
    // types is not checked.
    ArrayList<String> missingFields = super.missingFields();
    if (!hasNodeId()) missingFields.add("nodeId");
    if (!hasRepoId()) missingFields.add("repoId");
    if (!hasPath()) missingFields.add("path");
    // Each ReceivedBy entry is checked on its own, and its missing fields are reported under its
    // index, with "receivedBy[2]" as the prefix for the third entry.
    if (hasReceivedBy())
    {
      List<ReceivedBy> l = getReceivedByList();
      for (int i = 0; i < l.size(); i++)
      {
        try
        {
          l.get(i).assertInitialized();
        }
        catch (UninitializedMessageException e)
        {
          missingFields.addAll(prefix(e.getMissingFields(), "receivedBy[" + i + "]"));
        }
      }
    }
    return missingFields;
  }

  @Override
  public void clear()
  {
    super.clear();
    clearNodeId();
    clearRepoId();
    clearPath();
    clearTypes();
    clearReceivedBy();
  }

  @Override
  public CacheExpiredEvent clone()
  {
    // Merging into an empty instance copies the strings and enum values and clones each
    // ReceivedBy, so editing a nested entry of the copy leaves this message unchanged.
    return new CacheExpiredEvent().mergeFrom(this);
  }

  @Override
  public CacheExpiredEvent mergeFrom(CacheExpiredEvent other)
  {
    // A scalar field is overwritten only when it is set on other, so fields unset there keep this
    // message's values.
    if (other.hasNodeId())
    {
      setNodeId(other.getNodeId());
    }

    if (other.hasRepoId())
    {
      setRepoId(other.getRepoId());
    }

    if (other.hasPath())
    {
      setPath(other.getPath());
    }

    if (other.hasTypes())
    {
      // Repeated fields are appended, not replaced: merging types [NFC] into a message holding
      // [PROXY] gives [PROXY, NFC].
      getTypesList().addAll(other.getTypesList());
    }

    if (other.hasReceivedBy())
    {
      for (ReceivedBy element : other.getReceivedByList())
      {
        getReceivedByList().add(element.clone());
      }

      return this;
    }

    return this;
  }

  public int serializedSizeUnframed()
  {
    // -1 means no size is cached yet; after the first call the stored size is returned without
    // walking the fields again.
    if (memoizedSerializedSize != -1) return memoizedSerializedSize;

    int size = 0;

    if (hasNodeId())
    {
      size += CodedOutputStream.computeStringSize(1, getNodeId());
    }

    if (hasRepoId())
    {
      size += CodedOutputStream.computeStringSize(2, getRepoId());
    }

    if (hasPath())
    {
      size += CodedOutputStream.computeStringSize(3, getPath());
    }

    if (hasTypes())
    {
      for (ExpireType i : getTypesList())
      {
        // Each enum value gets its own tag, so the list [NFC, PROXY] adds two entries of two bytes
        // each: one tag byte for field 4 and one varint byte for the value.
        size += CodedOutputStream.computeEnumSize(4, i.getNumber());
      }
    }

    if (hasReceivedBy())
    {
      for (ReceivedBy i : getReceivedByList())
      {
        size += computeMessageSize(5, i);
      }

      memoizedSerializedSize = size;
      return size;
    }

    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public CacheExpiredEvent mergeUnframed(CodedInputStream input) throws IOException
  {
    while (true)
    {
      // A tag is (field number << 3) | wire type, so 10 is field 1 length-delimited, 32 is field 4
      // varint and 42 is field 5 length-delimited.
      int tag = input.readTag();
      // An end-group tag stops the loop, so the message can also be read when it is embedded as a
      // group.
      if ((tag & WireFormat.TAG_TYPE_MASK) == WireFormat.WIRETYPE_END_GROUP) return this;

      switch (tag)
      {
        // readTag yields 0 at the end of input, which is how an unframed message normally ends.
        case 0:
          return this;
        default:
        {
          // Fields with unknown tags are read past and dropped, so input that carries extra fields
          // still parses.
          EventProtocol.skipField(input, tag);
          break;
        }
        case 10:
        {
          setNodeId(input.readString());
          break;
        }
        case 18:
        {
          setRepoId(input.readString());
          break;
        }
        case 26:
        {
          setPath(input.readString());
          break;
        }
        case 32:
        {
          ExpireType value = ExpireType.valueOf(input.readEnum());
          // valueOf gives null for any number outside 0..3, and such a value is discarded instead
          // of causing a parse error.
          if (value != null)
          {
            getTypesList().add(value);
          }
          break;
        }
        case 42:
        {
          // Each nested entry is length-prefixed, so mergeFramed reads exactly one ReceivedBy and
          // leaves the stream at the next tag.
          getReceivedByList().add(new ReceivedBy().mergeFramed(input));
          break;
        }
      }
    }
  }

  public void writeUnframed(CodedOutputStream output) throws IOException
  {
    // Writes only the fields that are present, in ascending field-number order, mirroring
    // serializedSizeUnframed so that its cached size fits the bytes written here.
    if (hasNodeId())
    {
      output.writeString(1, getNodeId());
    }

    if (hasRepoId())
    {
      output.writeString(2, getRepoId());
    }

    if (hasPath())
    {
      output.writeString(3, getPath());
    }

    if (hasTypes())
    {
      for (ExpireType i : getTypesList())
      {
        output.writeEnum(4, i.getNumber());
      }
    }

    if (hasReceivedBy())
    {
      for (ReceivedBy i : getReceivedByList())
      {
        writeMessage(output, 5, i);
      }

      return;
    }
  }

  public static CacheExpiredEvent parseUnframed(CodedInputStream data) throws InvalidProtocolBufferException, IOException
  {
    // Every parse variant merges into a fresh instance and then returns the result of
    // checktInitialized.
    return new CacheExpiredEvent().mergeUnframed(data).checktInitialized();
  }

  public static CacheExpiredEvent parseUnframed(Buffer data) throws InvalidProtocolBufferException
  {
    return new CacheExpiredEvent().mergeUnframed(data)
        .checktInitialized();
  }

  public static CacheExpiredEvent parseUnframed(byte[] data) throws InvalidProtocolBufferException
  {
    return new CacheExpiredEvent().mergeUnframed(data).checktInitialized();
  }

  public static CacheExpiredEvent parseUnframed(InputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new CacheExpiredEvent().mergeUnframed(data)
        .checktInitialized();
  }

  public static CacheExpiredEvent parseFramed(CodedInputStream data) throws InvalidProtocolBufferException,
      IOException
  {
    return new CacheExpiredEvent().mergeFramed(data).checktInitialized();
  }

  public static CacheExpiredEvent parseFramed(Buffer data) throws InvalidProtocolBufferException
  {
    return new CacheExpiredEvent().mergeFramed(data)
        .checktInitialized();
  }

  public static CacheExpiredEvent parseFramed(byte[] data) throws InvalidProtocolBufferException
  {
    return new CacheExpiredEvent().mergeFramed(data).checktInitialized();
  }

  public static CacheExpiredEvent parseFramed(InputStream data)
      throws InvalidProtocolBufferException, IOException
  {
    return new CacheExpiredEvent().mergeFramed(data)
        .checktInitialized();
  }

  @Override
  public String toString()
  {
    return toString(new StringBuilder(), "").toString();
  }

  /**
   * Writes one line per present field, each starting with prefix; a nested ReceivedBy is wrapped
   * in braces and printed with two more spaces of indentation.
   */
  public StringBuilder toString(StringBuilder sb, String prefix)
  {
    if (hasNodeId())
    {
      sb.append(prefix + "nodeId: ");
      sb.append(getNodeId());
      sb.append("\n");
    }

    if (hasRepoId())
    {
      sb.append(prefix + "repoId: ");
      sb.append(getRepoId());
      sb.append("\n");
    }

    if (hasPath())
    {
      sb.append(prefix + "path: ");
      sb.append(getPath());
      sb.append("\n");
    }

    if (hasTypes())
    {
      List<ExpireType> l = getTypesList();
      for (int i = 0; i < l.size(); i++)
      {
        sb.append(prefix + "types[" + i + "]: ");
        sb.append(l.get(i));
        sb.append("\n");
      }
    }

    if (hasReceivedBy())
    {
      List<ReceivedBy> l = getReceivedByList();
      for (int i = 0; i < l.size(); i++)
      {
        sb.append(prefix + "receivedBy[" + i + "] {\n");
        l.get(i).toString(sb, prefix + "  ");
        sb.append(prefix + "}\n");
      }

      return sb;
    }

    return sb;
  }

  /**
   * Cache Expiration type. NFC only, Proxy only, Metadata only, or All.
   * 
   */
  public static enum ExpireType
  {
    /**
     * The second argument is the number written on the wire, so changing one would make a peer
     * decode a different type.
     */
    ALL("ALL", 0), NFC("NFC", 1), PROXY("PROXY", 2), METADATA("METADATA", 3);

    private final String name;
    private final int value;

    ExpireType(String name, int value)
    {
      this.name = name;
      this.value = value;
    }

    public final int getNumber()
    {
      return value;
    }

    @Override
    public final String toString()
    {
      return name;
    }

    /**
     * Maps a number back to its constant and returns null for an unknown number instead of
     * throwing; mergeUnframed relies on this to skip such values.
     */
    public static ExpireType valueOf(int value)
    {
      switch (value)
      {
        case 0:
          return ALL;
        case 1:
          return NFC;
        case 2:
          return PROXY;
        case 3:
          return METADATA;
        default:
          return null;
      }
    }
  }

  @Override
  public EventMessageType type()
  {
    return EventMessageType.CACHE_EXPIRED_EVENT;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    // Only another CacheExpiredEvent is compared field by field; any other object is unequal.
    if (obj != null && obj.getClass() == CacheExpiredEvent.class) return equals((CacheExpiredEvent) obj);
    return false;
  }

  public boolean equals(CacheExpiredEvent obj)
  {
    // XOR rejects a field that is present on one side only; because hasTypes and hasReceivedBy are
    // false for empty lists, an empty list and a list never created count as equal.
    if (hasNodeId() ^ obj.hasNodeId()) return false;
    if (hasNodeId() && !getNodeId().equals(obj.getNodeId())) return false;
    if (hasRepoId() ^ obj.hasRepoId()) return false;
    if (hasRepoId() && !getRepoId().equals(obj.getRepoId())) return false;
    if (hasPath() ^ obj.hasPath()) return false;
    if (hasPath() && !getPath().equals(obj.getPath())) return false;
    if (hasTypes() ^ obj.hasTypes()) return false;
    // List equality depends on order, so [NFC, PROXY] and [PROXY, NFC] differ.
    if (hasTypes() && !getTypesList().equals(obj.getTypesList())) return false;
    if (hasReceivedBy() ^ obj.hasReceivedBy()) return false;
    if (hasReceivedBy() && !getReceivedByList().equals(obj.getReceivedByList())) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    // Each present field is mixed in with its own constant, so two messages that are equal by
    // equals also get equal hashes.
    int rc = -1905550601;
    if (hasNodeId()) rc ^= 0x8b652add ^ getNodeId().hashCode();
    if (hasRepoId()) rc ^= 0x91b13c4d ^ getRepoId().hashCode();
    if (hasPath()) rc ^= 0x25d845 ^ getPath().hashCode();
    if (hasTypes()) rc ^= 0x4d86859 ^ getTypesList().hashCode();
    if (hasReceivedBy()) rc ^= 0x834ada38 ^ getReceivedByList().hashCode();
    return rc;
  }

}
