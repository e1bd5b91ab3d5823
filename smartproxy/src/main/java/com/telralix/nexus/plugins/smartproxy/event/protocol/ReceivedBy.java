/*
 * Encodes and decodes a message with one required string field, nodeId, in protocol buffer wire
 * format using hawtbuf. Parsing goes through mergeUnframed, which reads tags until end of input or
 * an end-group tag, while serializedSizeUnframed and writeUnframed emit the same single field.
 * missingFields reports nodeId when unset, and each static parse method ends with
 * checktInitialized on the freshly merged instance. equals, hashCode and toString look only at
 * nodeId and its set flag.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.util.ArrayList;

import org.fusesource.hawtbuf.proto.WireFormat;

public final class ReceivedBy extends ReceivedByBase<ReceivedBy> {
    
    @Override
    public ArrayList<String> missingFields() {
        ArrayList<String> missingFields = super.missingFields();
        
        // check for missing required property fields ...
        if( !hasNodeId() ) {
            missingFields.add("nodeId");
        }
        
        return missingFields;
    }
    
    @Override
    public void clear() {
        super.clear();
        clearNodeId();
    }
    
    @Override
    public ReceivedBy clone() {
    	return new ReceivedBy().mergeFrom(this);
    }

    /**
     * Copies nodeId only when the other message has it set, so merging an empty message changes
     * nothing; clone relies on this to copy into a fresh instance.
     */
    @Override
    public ReceivedBy mergeFrom(ReceivedBy other) {
        if (other.hasNodeId()) {
            setNodeId(other.getNodeId());
        }
        return this;
    }
    
    @Override
    public int serializedSizeUnframed() {
        // A memoizedSerializedSize of -1 means not yet computed; any other value is returned as
        // cached.
        if (memoizedSerializedSize != -1)
            return memoizedSerializedSize;
    
        int size = 0;
        if (hasNodeId()) {
            // Size is tag plus length prefix plus UTF-8 bytes: for nodeId "n1" that is 1 + 1 + 2 =
            // 4.
            size += org.fusesource.hawtbuf.proto.CodedOutputStream.computeStringSize(1, getNodeId());
        }
        memoizedSerializedSize = size;
        return size;
    }
    
    @Override
    public ReceivedBy mergeUnframed(org.fusesource.hawtbuf.proto.CodedInputStream input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            if ((tag & WireFormat.TAG_TYPE_MASK) == WireFormat.WIRETYPE_END_GROUP) {
                return this;
            }
            switch (tag) {
                // readTag yields 0 at end of input, which ends the merge normally.
                case 0:
                    return this;
                default: {
                    // Unknown fields are handed to EventProtocol.skipField rather than failing the
                    // parse.
                    EventProtocol.skipField(input, tag);
                    break;
                }
                // Tag 10 is field number 1 shifted left three bits combined with wire type 2,
                // length-delimited: (1 << 3) | 2 = 10.
                case 10: {
                    setNodeId(input.readString());
                    break;
                }
            }
        }
    }
    
    @Override
    public void writeUnframed(org.fusesource.hawtbuf.proto.CodedOutputStream output) throws java.io.IOException {
        if( hasNodeId() ) {
            output.writeString(1, getNodeId());
        }
    }
    
    
    
    public static ReceivedBy parseUnframed(org.fusesource.hawtbuf.proto.CodedInputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
        return new ReceivedBy().mergeUnframed(data).checktInitialized();
    }
    public static ReceivedBy parseUnframed(org.fusesource.hawtbuf.Buffer data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
        return new ReceivedBy().mergeUnframed(data).checktInitialized();
    }
    public static ReceivedBy parseUnframed(byte[] data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
        return new ReceivedBy().mergeUnframed(data).checktInitialized();
    }
    public static ReceivedBy parseUnframed(java.io.InputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
        return new ReceivedBy().mergeUnframed(data).checktInitialized();
    }
    
    public static ReceivedBy parseFramed(org.fusesource.hawtbuf.proto.CodedInputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
        return new ReceivedBy().mergeFramed(data).checktInitialized();
    }
    public static ReceivedBy parseFramed(org.fusesource.hawtbuf.Buffer data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
        return new ReceivedBy().mergeFramed(data).checktInitialized();
    }
    public static ReceivedBy parseFramed(byte[] data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException {
        return new ReceivedBy().mergeFramed(data).checktInitialized();
    }
    public static ReceivedBy parseFramed(java.io.InputStream data) throws org.fusesource.hawtbuf.proto.InvalidProtocolBufferException, java.io.IOException {
        return new ReceivedBy().mergeFramed(data).checktInitialized();
    }

    @Override
    public String toString() {
        return toString(new StringBuilder(), "").toString();
    }

    /**
     * Appends one "nodeId: value" line with the prefix when set and nothing otherwise, so an unset
     * message prints as an empty string.
     */
    public StringBuilder toString(StringBuilder sb, String prefix) {
        if( hasNodeId() ) {
            sb.append(prefix).append("nodeId: ");
            sb.append(getNodeId());
            sb.append("\n");
        }
        return sb;
    }
    
    @Override
    public boolean equals(Object obj) {
        if( obj == this )
            return true;
        // Requires the exact class, not just any instance, before the field comparison.
        if (obj == null || obj.getClass() != ReceivedBy.class)
            return false;
        return equals((ReceivedBy) obj);
    }
    
    public boolean equals(ReceivedBy obj) {
        // XOR is true when exactly one side has nodeId set, which makes them unequal whatever the
        // values.
        if (hasNodeId() ^ obj.hasNodeId())
            return false;
        if (hasNodeId() && !getNodeId().equals(obj.getNodeId()))
            return false;
        return true;
    }
    
    @Override
    public int hashCode() {
        int rc = 0x834ada38;
        if( hasNodeId() ) {
            // The field constant is mixed in only when nodeId is set, so two unset messages share
            // the starting hash, matching equals.
            rc ^= 0x8b652add ^ getNodeId().hashCode();
        }
        return rc;
    }
    



}
