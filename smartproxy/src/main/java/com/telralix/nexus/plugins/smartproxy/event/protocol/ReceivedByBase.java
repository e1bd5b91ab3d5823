/*
 * Holds the required nodeId string field of a hawtbuf message beside a presence flag. Each setter
 * and clearer first calls BaseMessage.loadAndClear(), then changes the field.
 */
package com.telralix.nexus.plugins.smartproxy.event.protocol;

import org.fusesource.hawtbuf.proto.BaseMessage;

/**
 * Base of the {@link ReceivedBy} message.
 */
abstract class ReceivedByBase<T>
    extends BaseMessage<T>
{
  /**
   * <code>required string nodeId = 1;</code>
   */
  private String f_nodeId = null;

  /**
   * Set by setNodeId even when the value is null, and reset only by clearNodeId.
   */
  private boolean b_nodeId;

  public boolean hasNodeId() {
    return b_nodeId;
  }

  public String getNodeId() {
    return f_nodeId;
  }

  public T setNodeId(final String nodeId) {
    loadAndClear();
    b_nodeId = true;
    this.f_nodeId = nodeId;
    return (T) this;
  }

  public void clearNodeId() {
    loadAndClear();
    b_nodeId = false;
    f_nodeId = null;
  }
}
