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

  public static class AfterPassivated
      extends CapabilityEvent
  {
    public AfterPassivated(final CapabilityReference reference) {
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
