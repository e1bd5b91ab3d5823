/*
 * Applies Logback XML from the capability configuration to the process-wide logger context and
 * shows that context's status messages as HTML. On activation the stored XML is run through Joran
 * into the shared LoggerContext. The activation condition combines passivation during updates with
 * the reset condition from LoggingConditions, so a Logback reset drops and restores the condition
 * and gives the capability a chance to apply its XML again. renderStatus reads a copy of the same
 * context's status list, so it shows entries from every configuration run on that context, not
 * only this capability's.
 */
package com.telralix.nexus.plugins.smartproxy.internal.logging;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusManager;

import com.google.common.base.Preconditions;
import com.telralix.nexus.pluginkit.support.capability.CapabilitySupport;

import java.io.StringReader;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.LoggerFactory;
import org.sonatype.nexus.plugins.capabilities.Condition;
import org.sonatype.sisu.goodies.common.io.PrintBuffer;
import org.xml.sax.InputSource;

/**
 * {@link Capability} that applies logging configuration to Logback.
 */
@Named(LoggingCapabilityDescriptor.TYPE_ID)
public class LoggingCapability
  extends CapabilitySupport<LoggingCapabilityConfiguration>
{
  private final LoggingConditions loggingConditions;

  @Inject
  public LoggingCapability(final LoggingConditions loggingConditions) {
    this.loggingConditions = Preconditions.checkNotNull(loggingConditions);
  }

  @Override
  protected LoggingCapabilityConfiguration createConfig(final Map<String, String> properties) {
    return new LoggingCapabilityConfiguration(properties);
  }

  /**
   * The cast assumes SLF4J is bound to Logback; under another binding it throws
   * ClassCastException.
   */
  private LoggerContext getLoggerContext() {
    return (LoggerContext) LoggerFactory.getILoggerFactory();
  }

  @Override
  protected void onActivate(final LoggingCapabilityConfiguration config) throws Exception {
    LoggerContext lc = getLoggerContext();

    JoranConfigurator configurator = new JoranConfigurator();
    configurator.setContext(lc);

    String xml = config.getXml();
    log.trace("Configuring w/XML:\n{}", xml);
    InputSource input = new InputSource(new StringReader(xml));
    // Joran applies the XML on top of the current context, and problems it meets are recorded as
    // status entries that renderStatus displays.
    configurator.doConfigure(input);
  }

  @Override
  public Condition activationCondition() {
    return conditions().logical().and(
        // passivate while the capability is being updated
        conditions().capabilities().passivateCapabilityDuringUpdate(context().id()),
        // watch for logger resets
        loggingConditions.loggingIsReset()
    );
  }

  @Override
  protected String renderStatus() throws Exception {
    PrintBuffer buff = new PrintBuffer();
    buff.println("<div style='font-family: monospace;'>");

    LoggerContext lc = getLoggerContext();
    StatusManager statusManager = lc.getStatusManager();
    for (Status status : statusManager.getCopyOfStatusList()) {
      String style = null;
      // Only ERROR and WARN entries get highlighting; INFO and any other level leave style null
      // and are printed plainly.
      switch (status.getLevel()) {
        case Status.ERROR:
          style = "color:red; font-weight:bold;";
          break;

        case Status.WARN:
          style = "color:orange; font-weight:bold;";
          break;
      }

      if (style != null) {
        buff.formatln("<span style='%s'>%s</span><br/>", style, status);
      }
      else {
        buff.formatln("%s<br/>", status);
      }
    }

    buff.println("</div>");

    return buff.toString();
  }
}
