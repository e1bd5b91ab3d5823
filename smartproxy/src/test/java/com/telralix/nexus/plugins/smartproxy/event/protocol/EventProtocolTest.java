/*
 * Encodes events by hand with hawtbuf's CodedOutputStream, inserting field numbers the current
 * schema lacks, and frames each as one type byte, a varint body length, then the body, before
 * decoding with EventProtocol. Unknown fields are placed between known ones and inside the
 * embedded received-by message, with string and varint wire types.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.proto.CodedOutputStream;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A message from a peer with a newer schema decodes: the fields this version does not know are
 * skipped, in messages and in their embedded ones.
 */
public class EventProtocolTest
{
  @Test
  public void unknownFieldsAreSkipped() throws Exception {
    ByteArrayOutputStream receivedBy = new ByteArrayOutputStream();
    // The embedded received-by message: field 1 carries the node id, field 2 is unknown.
    CodedOutputStream by = new CodedOutputStream(receivedBy);
    by.writeString(1, "B");
    by.writeString(2, "newer");

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    CodedOutputStream updated = new CodedOutputStream(body);
    updated.writeString(1, "A");
    // Unknown field 9 sits between known fields, so decoding has to skip it by wire type and carry
    // on.
    updated.writeString(9, "newer");
    updated.writeString(2, "R");
    // The embedded message is written as length-delimited bytes under field 4, so the unknown
    // field inside it is skipped within that length.
    updated.writeBytes(4, new Buffer(receivedBy.toByteArray()));
    updated.writeString(3, "/a.txt");
    ItemUpdatedEvent item = (ItemUpdatedEvent) decode(EventMessageType.ITEM_UPDATED_EVENT, body);
    assertEquals("A R /a.txt B", item.getNodeId() + " " + item.getRepoId() + " " + item.getPath() + " "
        + item.getReceivedBy(0).getNodeId());

    body = new ByteArrayOutputStream();
    CodedOutputStream cleared = new CodedOutputStream(body);
    cleared.writeString(1, "A");
    // 300 encodes as the two varint bytes 0xAC 0x02, so skipping has to read a whole varint, not a
    // single byte.
    cleared.writeInt32(9, 300);
    cleared.writeString(3, "/b");
    CacheClearedEvent cache = (CacheClearedEvent) decode(EventMessageType.CACHE_CLEARED_EVENT, body);
    assertEquals("A /b", cache.getNodeId() + " " + cache.getPath());
  }

  private static EventMessage decode(final EventMessageType type, final ByteArrayOutputStream body) throws Exception {
    ByteArrayOutputStream message = new ByteArrayOutputStream();
    // write(int) emits only the low byte, so the type number has to fit in one byte.
    message.write(type.getNumber());
    new CodedOutputStream(message).writeRawVarint32(body.size());
    body.writeTo(message);
    return new EventProtocol().decode(new ByteArrayInputStream(message.toByteArray()));
  }
}
