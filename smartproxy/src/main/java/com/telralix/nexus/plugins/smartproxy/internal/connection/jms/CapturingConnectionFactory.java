/*
 * Wraps a JMS ConnectionFactory so that every connection it creates is also recorded in a weakly
 * referenced map. Callers can later ask for a snapshot of the connections that are still
 * reachable. Both createConnection overloads pass straight through to the delegate and send the
 * result through capture before returning it. getConnections copies the live key set, so callers
 * never iterate a view that shrinks as connections are collected.
 */
package com.telralix.nexus.plugins.smartproxy.internal.connection.jms;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;

import org.sonatype.sisu.goodies.common.ComponentSupport;

/**
 * {@link ConnectionFactory} decorator which captures {@link Connection}s.
 *
 * Connections are retained with weak references, to allow connections to be garbage collected.
 *
 */
public class CapturingConnectionFactory
    extends ComponentSupport
    implements ConnectionFactory
{
  private final ConnectionFactory delegate;

  /**
   * Simple wrapper for connections to minimize MapMaker generics scare.
   */
  private static class WeakConnectionSet
  {
    /**
     * Guava's weakKeys also makes the map compare keys by identity (==) rather than equals, so two
     * distinct connections never collapse into one entry.
     */
    private final Map<Connection, Connection> backing = new MapMaker().weakKeys().weakValues().makeMap();

    public void add(final Connection connection) {
      // Key and value are the same object, so the map acts as a set, and an entry disappears once
      // the connection is otherwise unreachable.
      backing.put(connection, connection);
    }

    public Set<Connection> list() {
      return backing.keySet();
    }
  }

  private final WeakConnectionSet connections = new WeakConnectionSet();

  public CapturingConnectionFactory(final ConnectionFactory delegate) {
    this.delegate = checkNotNull(delegate);
  }

  private Connection capture(final Connection connection) {
    connections.add(connection);
    return connection;
  }

  /**
   * Returns the connections which were created.
   */
  public Set<Connection> getConnections() {
    // The copy freezes the current contents; later captures or collections do not change the
    // returned set.
    return ImmutableSet.copyOf(connections.list());
  }

  @Override
  public Connection createConnection() throws JMSException {
    // If the delegate throws, the exception propagates and nothing is captured.
    return capture(delegate.createConnection());
  }

  @Override
  public Connection createConnection(final String userName, final String password) throws JMSException {
    return capture(delegate.createConnection(userName, password));
  }
}
