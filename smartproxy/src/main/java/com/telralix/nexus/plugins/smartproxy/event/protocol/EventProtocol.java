package com.telralix.nexus.plugins.smartproxy.event.protocol;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.camel.Exchange;
import org.apache.camel.spi.DataFormat;
import org.fusesource.hawtbuf.proto.CodedInputStream;
import org.fusesource.hawtbuf.proto.WireFormat;
import org.jetbrains.annotations.NonNls;
import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * Event message protocol handler.
 */
@Named
@Singleton
public class EventProtocol
    extends ComponentSupport
{
  /**
   * Tags these constants as protocol text that is not meant to be localized.
   */
  @NonNls
  public static final String PROTOCOL_NAME = "nexus.smartproxy.event";

  @NonNls
  public static final String PROTOCOL_VERSION = "1";

  @NonNls
  public static final String PROTOCOL_PROPERTY_KEY = "protocol";

  /**
   * Evaluates to "nexus.smartproxy.event/1", which the protocol header must carry exactly.
   */
  @NonNls
  public static final String PROTOCOL_PROPERTY_VALUE = String.format("%s/%s", PROTOCOL_NAME, PROTOCOL_VERSION);

  /**
   * Encode event message to stream.
   */
  public void encode(final EventMessage message, final OutputStream output) throws Exception {
    checkNotNull(message);
    checkNotNull(output);

    // One leading byte names the message type so decode knows which class to build. write(int)
    // keeps only the low 8 bits, so type numbers must stay within 0-255.
    output.write(message.type().getNumber());
    message.writeFramed(output);
  }

  /**
   * Decode event message from stream.
   *
   * @throws EventProtocolException Invalid message
   */
  public EventMessage decode(final InputStream input) throws Exception {
    checkNotNull(input);

    // read() returns -1 when the stream is already at its end.
    int typeId = input.read();
    EventMessageType type = EventMessageType.valueOf(typeId);

    if (type == null) {
      throw new EventProtocolException("Invalid message type id: " + typeId);
    }
    EventMessage event = (EventMessage) type.createMessage();
    // Framing marks where the message body ends, because the type byte and the body share one
    // stream.
    event.mergeFramed(input);
    return event;
  }

  /**
   * Skips a field of a message that this version does not know. A length-delimited one is read,
   * because {@link CodedInputStream#skipField} does not count the bytes it skips against the limit of
   * an embedded message.
   */
  static void skipField(final CodedInputStream input, final int tag) throws IOException {
    if (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
      input.readBytes();
    }
    else {
      input.skipField(tag);
    }
  }

  /**
   * Wrap up in a {@link DataFormat} for Camel integration.
   */
  private class DataFormatImpl
      implements DataFormat
  {
    @Override
    public void marshal(final Exchange exchange, final Object graph, final OutputStream stream) throws Exception {
      checkNotNull(exchange);
      // Anything other than an EventMessage fails here, before the header is set.
      checkArgument(graph instanceof EventMessage);
      checkNotNull(stream);

      // tag message with our protocol
      exchange.getOut().setHeader(PROTOCOL_PROPERTY_KEY, PROTOCOL_PROPERTY_VALUE);

      encode((EventMessage) graph, stream);
    }

    @Override
    public Object unmarshal(final Exchange exchange, final InputStream stream) throws Exception {
      checkNotNull(exchange);
      checkNotNull(stream);

      // verify protocol tag
      String version = exchange.getIn().getHeader(PROTOCOL_PROPERTY_KEY, String.class);
      if (version == null) {
        throw new EventProtocolException("Message missing protocol property");
      }

      // Only an exact match passes, so any other name or version, including a newer one, is
      // rejected.
      if (!PROTOCOL_PROPERTY_VALUE.equals(version)) {
        throw new EventProtocolException("Incompatible version: " + version);
      }

      return decode(stream);
    }
  }

  /**
   * Create a reusable {@link DataFormat} instance.
   */
  public DataFormat createDataFormat() {
    // Each call gives a new instance that uses this protocol's encode and decode.
    return new DataFormatImpl();
  }
}
