/*
 * Protocol-buffer message for a cache-cleared notification, encoded with hawtbuf, with fields
 * nodeId, repoId, path, type and a repeated ReceivedBy list numbered 1 to 5. Field storage and
 * presence flags live in CacheClearedEventBase; this class adds validation, merging, size
 * computation, wire reading and writing, text output, equality and hashing. Each parse method
 * merges the input into a fresh message, then rejects it unless all four scalar fields and every
 * ReceivedBy entry are complete. serializedSizeUnframed and writeUnframed must list the same
 * fields under the same numbers so the computed size matches the bytes written.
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

@SuppressWarnings("all")
public final class CacheClearedEvent extends CacheClearedEventBase<CacheClearedEvent> implements ItemEventMessage<CacheClearedEvent>{

    /**
     * Wire values for the type field: getNumber() is what gets written as field 4, and
     * valueOf(int) maps it back when reading.
     */
    public enum ClearType {
        ALL("ALL", 0),
        NFC("NFC", 1),
        PROXY("PROXY", 2);

        private final String name;
        private final int value;

        private ClearType(final String name, final int value) {
          this.name = name;
          this.value = value;
        }

        public final int getNumber() {
          return value;
        }

        @Override
        public final String toString() {
          return name;
        }

        /**
         * Returns null for any number other than 0, 1 or 2; mergeUnframed treats that as absent
         * and leaves type unset, so such a message then fails the required-field check.
         */
        public static ClearType valueOf(final int value) {
            switch (value) {
                case 0 : return ALL;
                case 1 : return NFC;
                case 2 : return PROXY;
                default : return null;
            }
        }
    }

    /**
     * nodeId, repoId, path and type are required; the ReceivedBy list may be empty, but each entry
     * present must itself be complete, and its missing names come back prefixed with its index,
     * e.g. receivedBy[1] for the second entry.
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
        if (!hasType()) {
            missingFields.add("type");
        }

        if (hasReceivedBy()) {
            List<ReceivedBy> l = getReceivedByList();
            for (int i = 0; i < l.size(); i++) {
                try {
                    l.get(i).assertInitialized();
                } catch (UninitializedMessageException e) {
                    missingFields.addAll(prefix(e.getMissingFields(), "receivedBy[" + i + "]"));
                }
            }
        }

        return missingFields;
    }

    @Override
    public void clear() {
        super.clear();
        clearNodeId();
        clearRepoId();
        clearPath();
        clearType();
        clearReceivedBy();
    }

    @Override
    public CacheClearedEvent clone() {
        // Merging into an empty message copies every set field and clones each ReceivedBy, so the
        // copy shares no entries with this one.
        return new CacheClearedEvent().mergeFrom(this);
    }

    /**
     * Set scalar fields of other overwrite ours and unset ones leave ours alone; ReceivedBy
     * entries are cloned and appended, so merging a message with one entry into one with two
     * yields three.
     */
    @Override
    public CacheClearedEvent mergeFrom(CacheClearedEvent other) {
        if (other.hasNodeId()) {
            setNodeId(other.getNodeId());
        }
        if (other.hasRepoId()) {
            setRepoId(other.getRepoId());
        }
        if (other.hasPath()) {
            setPath(other.getPath());
        }
        if (other.hasType()) {
            setType(other.getType());
        }
        if (other.hasReceivedBy()) {
            for (ReceivedBy element : other.getReceivedByList()) {
                getReceivedByList().add(element.clone());
            }
        }

        return this;
    }

    public int serializedSizeUnframed() {
        // -1 means no size has been cached yet; otherwise the stored value is returned without
        // recomputing.
        if (memoizedSerializedSize != -1)
            return memoizedSerializedSize;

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
        if (hasType()) {
            size += CodedOutputStream.computeEnumSize(4, getType().getNumber());
        }
        if (hasReceivedBy()) {
            for (ReceivedBy i : getReceivedByList()) {
                size += computeMessageSize(5, i);
            }
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public CacheClearedEvent mergeUnframed(CodedInputStream input) throws IOException {
        while (true) {
            // Reading stops at an end-group tag or at tag 0, which readTag returns when no bytes
            // remain.
            int tag = input.readTag();
            if ((tag & WireFormat.TAG_TYPE_MASK) == WireFormat.WIRETYPE_END_GROUP)
                return this;

            // Each case is the protobuf tag (field number << 3) | wire type: 10 = 1<<3|2 for
            // nodeId, 18 and 26 likewise for repoId and path, 32 = 4<<3|0 for the varint enum, and
            // 42 = 5<<3|2 for a nested ReceivedBy.
            switch (tag) {
                case 0:
                    return this;
                default:
                    // unknown fields are skipped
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
                case 32:
                    ClearType value = ClearType.valueOf(input.readEnum());
                    if (value != null) {
                        setType(value);
                    }
                    break;
                case 42:
                {
                    // Each ReceivedBy is read as a length-prefixed sub-message and appended, so
                    // repeated occurrences of field 5 accumulate in wire order.
                    getReceivedByList().add(new ReceivedBy().mergeFramed(input));
                    break;
                }
            }
        }
    }

    /**
     * Writes only set fields, in field-number order, producing exactly the byte count
     * serializedSizeUnframed() reports.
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
        if (hasType()) {
            output.writeEnum(4, getType().getNumber());
        }
        if (hasReceivedBy()) {
            for ( ReceivedBy i : getReceivedByList()) {
                writeMessage(output, 5, i);
            }
        }
    }

    public static CacheClearedEvent parseUnframed(final CodedInputStream data) throws InvalidProtocolBufferException, IOException {
        // checktInitialized makes input lacking a required field raise an exception instead of
        // returning a partly filled message.
        return new CacheClearedEvent().mergeUnframed(data).checktInitialized();
    }

    public static CacheClearedEvent parseUnframed(final Buffer data) throws InvalidProtocolBufferException {
        return new CacheClearedEvent().mergeUnframed(data).checktInitialized();
    }

    public static CacheClearedEvent parseUnframed(byte[]  data) throws InvalidProtocolBufferException {
        return new CacheClearedEvent().mergeUnframed(data).checktInitialized();
    }

    public static CacheClearedEvent parseUnframed(final InputStream data) throws InvalidProtocolBufferException, IOException {
        return new CacheClearedEvent().mergeUnframed(data).checktInitialized();
    }

    /**
     * Framed variants expect the message preceded by its length, the same form mergeUnframed reads
     * for nested ReceivedBy entries.
     */
    public static CacheClearedEvent parseFramed(final CodedInputStream data) throws InvalidProtocolBufferException, IOException {
        return new CacheClearedEvent().mergeFramed(data).checktInitialized();
    }

    public static CacheClearedEvent parseFramed(final Buffer data) throws InvalidProtocolBufferException {
        return new CacheClearedEvent().mergeFramed(data).checktInitialized();
    }

    public static CacheClearedEvent parseFramed(byte[]  data) throws InvalidProtocolBufferException {
        return new CacheClearedEvent().mergeFramed(data).checktInitialized();
    }

    public static CacheClearedEvent parseFramed(final InputStream data) throws InvalidProtocolBufferException, IOException {
        return new CacheClearedEvent().mergeFramed(data).checktInitialized();
    }

    @Override
    public String toString() {
        return toString(new StringBuilder(), "").toString();
    }

    /**
     * Appends one "name: value" line per set field, each starting with prefix, e.g. "type: NFC";
     * each ReceivedBy becomes a "receivedBy[i] {" block whose lines are indented two more spaces,
     * closed by "}".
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
        if (hasType()) {
            sb.append(prefix + "type: ");
            sb.append(getType());
            sb.append("\n");
        }
        if (hasReceivedBy()) {
            List<ReceivedBy> l = getReceivedByList();
            for (int i = 0; i < l.size(); i++) {
                sb.append(prefix + "receivedBy[" + i + "] {\n");
                l.get(i).toString(sb, prefix + "  ");
                sb.append(prefix + "}\n");
            }
        }

        return sb;
    }

    @Override
    public EventMessageType type() {
        return EventMessageType.CACHE_CLEARED_EVENT;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        // Exact class match, so only another CacheClearedEvent reaches the field-by-field
        // comparison.
        if (obj == null || obj.getClass() != CacheClearedEvent.class)
            return false;
        else
            return equals((CacheClearedEvent)obj);
    }

    /**
     * For each field, presence must agree (the XOR is true when exactly one side has it), and
     * values are compared only when both have it; hasReceivedBy() is false for both a null and an
     * empty list, so those two states compare equal.
     */
    public boolean equals(CacheClearedEvent obj) {
        return !(hasNodeId() ^ obj.hasNodeId())
             && (!hasNodeId() || getNodeId().equals(obj.getNodeId())) 
             && !(hasRepoId() ^ obj.hasRepoId())
             && (!hasRepoId() || getRepoId().equals(obj.getRepoId())) 
             && !(hasPath() ^ obj.hasPath())
             && (!hasPath() || getPath().equals(obj.getPath())) 
             && !(hasType() ^ obj.hasType())
             && (!hasType() || getType().equals(obj.getType())) 
             && !(hasReceivedBy() ^ obj.hasReceivedBy())
             && (!hasReceivedBy() || getReceivedByList().equals(obj.getReceivedByList()));
    }

    @Override
    public int hashCode() {
        // Each present field XORs in a per-field constant and its value's hash, and absent fields
        // add nothing, matching equals(), which also ignores unset values.
        int rc = 0x63049AD0;
        if (hasNodeId()) { rc ^= 0x8B652ADD ^ getNodeId().hashCode(); }
        if (hasRepoId()) { rc ^= 0x91B13C4D ^ getRepoId().hashCode(); }
        if (hasPath()) { rc ^= 0x25D845 ^ getPath().hashCode(); }
        if (hasType()) { rc ^= 0x28035A ^ getType().hashCode(); }
        if (hasReceivedBy()) { rc ^= 0x834ADA38 ^ getReceivedByList().hashCode(); }
        return rc;
    }
}
