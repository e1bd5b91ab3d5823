/*
 * Encodes and decodes a protocol buffer message with nodeId, repoId, an enabled flag and repeated
 * receivedBy entries, using state held in PublishStatusEventBase. Field numbers 1 to 4 tie
 * mergeUnframed, serializedSizeUnframed and writeUnframed together, so a change to one must be
 * mirrored in the other two. The static parsers build a fresh instance, merge the input, then call
 * checktInitialized before returning it. Equality, hashing and toString go by presence, so unset
 * fields are skipped, and type() names the event kind.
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

public final class PublishStatusEvent extends PublishStatusEventBase<PublishStatusEvent>
                                      implements EventMessage<PublishStatusEvent> {

    /**
     * nodeId, repoId and enabled are all required; receivedBy may be absent, but each entry must
     * be initialized, and its missing names are prefixed with its position, such as receivedBy[0]
     * for the first entry.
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
        if (!hasEnabled()) {
            missingFields.add("enabled");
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

    /**
     * Runs the base reset, then each field's clear so all three presence flags go false and the
     * list reference is dropped.
     */
    @Override
    public void clear() {
        super.clear();
        clearNodeId();
        clearRepoId();
        clearEnabled();
        clearReceivedBy();
    }

    @Override
    public PublishStatusEvent clone() {
        return new PublishStatusEvent().mergeFrom(this);
    }

    /**
     * Fields set in other overwrite this message's values, including enabled set to false;
     * receivedBy entries are cloned and appended, so merging the same source twice doubles the
     * list. clone relies on this against an empty instance.
     */
    @Override
    public PublishStatusEvent mergeFrom(PublishStatusEvent other) {
        if (other.hasNodeId()) {
            setNodeId(other.getNodeId());
        }
        if (other.hasRepoId()) {
            setRepoId(other.getRepoId());
        }
        if (other.hasEnabled()) {
            setEnabled(other.getEnabled());
        }
        if (other.hasReceivedBy()) {
            for (ReceivedBy element : other.getReceivedByList()) {
                getReceivedByList().add(element.clone());
            }
        }
        return this;
    }

    /**
     * Reads in a message from the CodedInputStream
     */
    @Override
    public PublishStatusEvent mergeUnframed(CodedInputStream input) throws IOException {
        // Reads tags until readTag returns 0 at end of input or an end-group tag closes an
        // enclosing group.
        while (true) {
            int tag = input.readTag();
            if ((tag & WireFormat.TAG_TYPE_MASK) == WireFormat.WIRETYPE_END_GROUP) {
                return this;
            }
            // Each tag is the field number shifted left three bits ORed with the wire type: 10 and
            // 18 are fields 1 and 2 as length-delimited strings, 24 is field 3 as a varint bool,
            // and 34 is field 4 as a length-delimited nested message. Any other tag goes to
            // EventProtocol.skipField and the loop goes on.
            switch (tag) {
            case 0:
                return this;
            default:
                EventProtocol.skipField(input, tag);
                continue;
            case 10:
                // A repeated scalar tag overwrites the earlier value; the last one read wins.
                setNodeId(input.readString());
                break;
            case 18:
                setRepoId(input.readString());
                break;
            case 24:
                setEnabled(input.readBool());
                break;
            case 34:
                // Each occurrence appends a new entry, read with mergeFramed because a nested
                // message arrives with its length ahead of its bytes.
                getReceivedByList().add(new ReceivedBy().mergeFramed(input));
                break;
            }
        }
    }

    /**
     * Gets the number of bytes required to encode this message
     */
    public int serializedSizeUnframed() {
        // -1 marks the size as not yet computed; once computed it is returned as is.
        if (memoizedSerializedSize != -1) {
            return memoizedSerializedSize;
        }
        int size = 0;
        if (hasNodeId()) {
            // computeStringSize counts tag, length prefix and UTF-8 bytes: repoId "ab" would cost
            // 1 + 1 + 2 = 4 bytes.
            size += CodedOutputStream.computeStringSize(1, getNodeId());
        }
        if (hasRepoId()) {
            size += CodedOutputStream.computeStringSize(2, getRepoId());
        }
        if (hasEnabled()) {
            // A bool under field 3 costs one tag byte plus one value byte, 2 bytes whether true or
            // false.
            size += CodedOutputStream.computeBoolSize(3, getEnabled());
        }
        if (hasReceivedBy()) {
            for (ReceivedBy i : getReceivedByList()) {
                // receivedBy is field 4 here, so each entry is sized under field 4 once per
                // element.
                size += computeMessageSize(4, i);
            }
        }
        return memoizedSerializedSize=size;
    }

    /**
     * Serializes the message and writes it to the CodedOutputStream
     */
    public void writeUnframed(CodedOutputStream output) throws IOException {
        // Only present fields are written, in field-number order, giving the same bytes that
        // serializedSizeUnframed summed.
        if (hasNodeId()) {
            output.writeString(1, getNodeId());
        }
        if (hasRepoId()) {
            output.writeString(2, getRepoId());
        }
        if (hasEnabled()) {
            output.writeBool(3, getEnabled());
        }
        if (hasReceivedBy()) {
            for (ReceivedBy i : getReceivedByList()) {
                writeMessage(output, 4, i);
            }
        }
    }

    public static PublishStatusEvent parseUnframed(CodedInputStream data) throws InvalidProtocolBufferException, IOException {
        // Unframed parsers read to the end of the input; the framed ones go through mergeFramed,
        // the same call used for nested receivedBy entries.
        return new PublishStatusEvent().mergeUnframed(data).checktInitialized();
    }

    public static PublishStatusEvent parseUnframed(Buffer data) throws InvalidProtocolBufferException {
        return new PublishStatusEvent().mergeUnframed(data).checktInitialized();
    }

    public static PublishStatusEvent parseUnframed(byte[] data) throws InvalidProtocolBufferException {
        return new PublishStatusEvent().mergeUnframed(data).checktInitialized();
    }

    public static PublishStatusEvent parseUnframed(InputStream data) throws InvalidProtocolBufferException, IOException {
        return new PublishStatusEvent().mergeUnframed(data).checktInitialized();
    }

    public static PublishStatusEvent parseFramed(CodedInputStream data) throws InvalidProtocolBufferException, IOException {
        return new PublishStatusEvent().mergeFramed(data).checktInitialized();
    }

    public static PublishStatusEvent parseFramed(Buffer data) throws InvalidProtocolBufferException {
        return new PublishStatusEvent().mergeFramed(data).checktInitialized();
    }

    public static PublishStatusEvent parseFramed(byte[] data) throws InvalidProtocolBufferException {
        return new PublishStatusEvent().mergeFramed(data).checktInitialized();
    }

    public static PublishStatusEvent parseFramed(InputStream data) throws InvalidProtocolBufferException, IOException {
        return new PublishStatusEvent().mergeFramed(data).checktInitialized();
    }

    @Override
    public String toString() {
        return toString(new StringBuilder(), "").toString();
    }

    /**
     * Appends one "name: value" line per present field, enabled printed as true or false; each
     * receivedBy entry is wrapped in "receivedBy[i] {" and "}" lines with its fields indented two
     * extra spaces.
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
        if (hasEnabled()) {
            sb.append(prefix + "enabled: ");
            sb.append(getEnabled());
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
        return EventMessageType.PUBLISH_STATUS_EVENT;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // Only an object of exactly this class can be equal.
        if (obj == null || (obj.getClass() != PublishStatusEvent.class))
            return false;
        return equals((PublishStatusEvent) obj);
    }

    public boolean equals(PublishStatusEvent obj) {
        // The XOR rejects when exactly one side has the field; values are compared only when both
        // have it.
        if (hasNodeId() ^ obj.hasNodeId())
            return false;
        if (hasNodeId() && !getNodeId().equals(obj.getNodeId()))
            return false;
        if (hasRepoId() ^ obj.hasRepoId())
            return false;
        if (hasRepoId() && !getRepoId().equals(obj.getRepoId()))
            return false;
        if (hasEnabled() ^ obj.hasEnabled())
            return false;
        // enabled is a primitive, so it is compared with != rather than equals.
        if (hasEnabled() && getEnabled() != obj.getEnabled())
            return false;
        if (hasReceivedBy() ^ obj.hasReceivedBy())
            return false;
        // Presence for receivedBy means a non-empty list, so a null list and an empty list compare
        // equal.
        if (hasReceivedBy() && !getReceivedByList().equals(obj.getReceivedByList()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each present field XORs its own constant and its value's hash into rc; absent fields
        // leave rc unchanged, keeping hashCode in step with equals.
        int rc = -1552076455;
        if (hasNodeId()) {
            rc ^= 0x8b652add ^ getNodeId().hashCode();
        }
        if (hasRepoId()) {
            rc ^= 0x91b13c4d ^ getRepoId().hashCode();
        }
        if (hasEnabled()) {
            // true and false feed 3 and -3, so the two values give different hashes.
            rc ^= 0x3482321 ^ (getEnabled() ? 3 : -3);
        }
        if (hasReceivedBy()) {
            rc ^= 0x834ada38 ^ getReceivedByList().hashCode();
        }
        return rc;
    }

}
