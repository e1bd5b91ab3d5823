/*
 * Times selected smartproxy event-handling methods with Java Simon stopwatches. Each of the three
 * around-advice methods passes the intercepted call and a fixed stopwatch name to time, which
 * wraps the call in a split. The constructor installs callbacks on the global SimonManager. One
 * registers Simons as JMX MBeans under the plugin's object names. Only when TIMING trace logging
 * is on at construction, a second callback logs a stopwatch's summary on every 25th stop.
 */
package com.telralix.nexus.plugins.smartproxy.internal;

import com.telralix.nexus.plugins.smartproxy.SmartProxyPlugin;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.javasimon.Simon;
import org.javasimon.SimonManager;
import org.javasimon.Split;
import org.javasimon.Stopwatch;
import org.javasimon.callback.CallbackSkeleton;
import org.javasimon.jmx.JmxRegisterCallback;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

@Aspect
public class TimingAspect {
  @NonNls
  private static final Marker TIMING = MarkerFactory.getMarker("TIMING");

  @NonNls
  private static final Logger log = LoggerFactory.getLogger(TimingAspect.class);

  /**
   * Sampling interval for trace output: with 25, a stopwatch is logged when its counter is 25, 50,
   * 75 and so on, rather than on every stop.
   */
  private final int frequency = 25;

  private static boolean isEnabled() {
    return true;
  }

  public TimingAspect() {
    SimonManager.callback().addCallback(new JmxRegisterCallback(SmartProxyPlugin.GROUP_ID)
    {
      // The object name is built from the domain given to the constructor, the plugin artifact id,
      // the Simon's type and the Simon's name.
      @Override
      protected String constructObjectName(final Simon simon) {
        // For example, "com.telralix.nexus.plugin:plugin=nexus-smartproxy-plugin,type=<simon
        // type>,name=event.eventPoster.post".
        return String.format("%s:plugin=%s,type=%s,name=%s", domain, SmartProxyPlugin.ARTIFACT_ID, simonType(simon), simon.getName());
      }

      @Override
      public void warning(final String warning, final Exception cause) {
        log.warn(TIMING, warning, cause);
      }

      @Override
      public void message(final String message) {
        log.debug(TIMING, message);
      }
    });

    // This is checked only once, here, so turning on TIMING trace logging later does not add this
    // callback.
    if (log.isTraceEnabled(TIMING)) {
      SimonManager.callback().addCallback(new CallbackSkeleton()
      {
        @Override
        public void stopwatchStop(final Split split) {
          if (isEnabled()) {
            Stopwatch watch = split.getStopwatch();
            if ((watch.getCounter() % frequency) == 0) {
              log.trace(TIMING, "{}", watch);
            }
          }
        }

        @Override
        public void warning(final String warning, final Exception cause) {
          log.warn(TIMING, warning, cause);
        }

        @Override
        public void message(final String message) {
          log.debug(TIMING, message);
        }
      });
    }
  }

  /**
   * Looks up the named stopwatch from SimonManager and starts a split before proceeding; the
   * finally block stops the split whether the call returns or throws, so failed calls are timed
   * too.
   */
  Object time(final ProceedingJoinPoint joinPoint, final @NonNls String name) throws Throwable {
    if (isEnabled()) {
      Stopwatch watch = SimonManager.getStopwatch(name);
      Split split = watch.start();
      try {
        return joinPoint.proceed();
      }
      finally {
        split.stop();
      }
    }

    return joinPoint.proceed();
  }

  @Around("execution(* com.telralix.nexus.plugins.smartproxy.event.internal.EventPublisherImpl.publish(..))")
  public void time_EventPublisher_publish(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    time(thisJoinPoint, "event.eventPublisher.publish");
  }

  @Around("execution(* com.telralix.nexus.plugins.smartproxy.event.internal.PublishEventInspector.inspect(..))")
  public void time_PublishEventInspector_inspect(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    time(thisJoinPoint, "event.publishEventInspector.inspect");
  }

  @Around("execution(* com.telralix.nexus.plugins.smartproxy.event.internal.EventPoster.post(..))")
  public void time_EventPoster_post(final ProceedingJoinPoint thisJoinPoint) throws Throwable {
    time(thisJoinPoint, "event.eventPoster.post");
  }
}
