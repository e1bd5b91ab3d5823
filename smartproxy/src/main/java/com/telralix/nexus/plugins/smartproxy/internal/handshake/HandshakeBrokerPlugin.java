package com.telralix.nexus.plugins.smartproxy.internal.handshake;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Throwables;
import com.telralix.nexus.plugins.smartproxy.internal.messaging.broker.ExtBrokerPluginSupport;

import java.net.URI;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.Connector;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.command.ConnectionInfo;
import org.jetbrains.annotations.NonNls;
import javax.annotation.Nullable;

/**
 * Broker interceptor for the handshake.
 *
 */
@Named
public class HandshakeBrokerPlugin
    extends ExtBrokerPluginSupport
{
  /**
   * Placeholder prefix left open; the constructor appends ".adminAuthToken}" to close the
   * expression.
   */
  @NonNls
  private static final String CPREFIX = "${smartproxy.handshakeBrokerPlugin";

  /**
   * Scheme for vm:// connections.
   */
  @NonNls
  private static final String VM_SCHEME = "vm";

  /**
   * Scheme for tcp:// connections.
   */
  @NonNls
  private static final String TCP_SCHEME = "tcp";

  /**
   * User name prefix for admin connections.
   */
  @NonNls
  private static final String ADMIN_USER_PREFIX = "admin";

  private final Provider<HandshakeServer> serverProvider;

  private final String adminAuthToken;

  @Inject
  public HandshakeBrokerPlugin(final Provider<HandshakeServer> serverProvider,
                               final @Named(CPREFIX+".adminAuthToken}") @Nullable String adminAuthToken)
  {
    this.serverProvider = checkNotNull(serverProvider);
    // A null token turns off admin connections entirely: isAdminConnection then always returns
    // false.
    this.adminAuthToken = adminAuthToken;
    log.debug("Admin token configured: {}", (adminAuthToken != null));
  }

  //
  // Helpers
  //

  private boolean isConnectorUsingScheme(final Connector connector, final String scheme) {
    // Only a TransportConnector exposes a connect URI; any other connector matches no scheme.
    // Failures reading the URI are rethrown unchecked.
    if (connector instanceof TransportConnector) {
      TransportConnector transportConnector = (TransportConnector)connector;
      try {
        URI uri = transportConnector.getConnectUri();
        return uri.getScheme().equals(scheme);
      } catch (Exception e) {
        throw Throwables.propagate(e);
      }
    }
    return false;    
  }

  /**
   * Returns {@code true} if the connection for the given context is using the 'vm://' scheme.
   */
  private boolean isVmConnection(final ConnectionContext context) {
    return isConnectorUsingScheme(context.getConnector(), VM_SCHEME);
  }

  /**
   * Returns {@code true} if the connection for the given context is using the 'tcp://' scheme
   * and the username starts w/{@code admin}.
   */
  private boolean isAdminConnection(final ConnectionContext context) {
    if (adminAuthToken == null) {
      return false; // no tokens configured
    }
    if (isConnectorUsingScheme(context.getConnector(), TCP_SCHEME)) {
      String userName = context.getUserName();
      // A null user name is never treated as admin.
      if (userName != null && userName.startsWith(ADMIN_USER_PREFIX)) {
        return true;
      }
    }
    return false;
  }

  //
  // BrokerPlugin
  //

  @Override
  public void addConnection(final ConnectionContext context, final ConnectionInfo info) throws Exception {
    log.trace("Add connection w/context: {}, info: {}", context, info);
    HandshakeServer server = serverProvider.get();

    // The admin check runs first, so an admin tcp connection with the right token never reaches
    // server.login. vm connections skip login entirely.
    if (isAdminConnection(context)) {
      // admin connections require a valid token in the password
      if (!adminAuthToken.equals(info.getPassword())) {
        // throw an exception on auth failure
        throw new Exception("Invalid auth token");
      }
      log.info("Added admin connection: {}", info.getUserName());
    } else if (!isVmConnection(context)) {
      // NOTE: for now only perform this check if its *NOT* a vm:// connection

      // attempt to login
      server.login(info.getUserName(), info.getPassword());
    }
  }

  @Override
  public void removeConnection(final ConnectionContext context, final ConnectionInfo info, final Throwable error) throws Exception {
    log.trace("Remove connection w/context: {}, info: {}, error: {}", context, info, error);
    HandshakeServer server = serverProvider.get();

    // Uses the same classification as addConnection, so logout is attempted for the same
    // non-admin, non-vm connections that were logged in. Logout uses the context user name, not
    // info.
    if (isAdminConnection(context)) {
      // nothing to do for admin connections
      log.info("Admin connection removed");
    } else if (!isVmConnection(context)) {
      // NOTE: for now only perform this check if its *NOT* a vm:// connection

      // attempt to logout
      server.logout(context.getUserName());
    }
  }
}
