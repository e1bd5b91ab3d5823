/*
 * Host stand-in: applies each plug-in LogConfigurationParticipant's Logback XML over the host's base
 * logging configuration at start.
 */
package host;

import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.nexus.log.LogConfigurationParticipant;

import static com.google.common.base.Preconditions.checkNotNull;

public class HostLogging
{
  private static final Logger log = LoggerFactory.getLogger(HostLogging.class);

  private final List<LogConfigurationParticipant> participants;

  @Inject
  public HostLogging(final List<LogConfigurationParticipant> participants) {
    this.participants = checkNotNull(participants);
  }

  public void apply() throws Exception {
    LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
    for (LogConfigurationParticipant participant : participants) {
      log.info("Logging configuration: {}", participant.getName());
      JoranConfigurator configurator = new JoranConfigurator();
      configurator.setContext(context);
      try (InputStream in = participant.getConfiguration()) {
        configurator.doConfigure(in);
      }
    }
  }
}
