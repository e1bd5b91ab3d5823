/*
 * Stand-in for the host's CapabilityEvent: posted on the event bus by the capability registry.
 */
package org.sonatype.nexus.plugins.capabilities;

public abstract class CapabilityEvent
{
  private final CapabilityReference reference;

  protected CapabilityEvent(final CapabilityReference reference) {
    this.reference = reference;
  }

  public CapabilityReference getReference() {
    return reference;
  }

  public static class AfterActivated
      extends CapabilityEvent
  {
    public AfterActivated(final CapabilityReference reference) {
      super(reference);
    }
  }

  /**
   * Posted when the capability no longer counts as active, before its onPassivate.
   */
  public static class BeforePassivated
      extends CapabilityEvent
  {
    public BeforePassivated(final CapabilityReference reference) {
      super(reference);
    }
  }

  public static class BeforeUpdate
      extends CapabilityEvent
  {
    public BeforeUpdate(final CapabilityReference reference) {
      super(reference);
    }
  }

  public static class AfterUpdate
      extends CapabilityEvent
  {
    public AfterUpdate(final CapabilityReference reference) {
      super(reference);
    }
  }
}
