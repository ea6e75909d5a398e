package m2;

/**
 * A transport context: the backend events go to and their priority. Equal when both are equal.
 */
public final class TransportContext {
  private final String backendName;
  private final int priority;

  public TransportContext(String backendName, int priority) {
    this.backendName = backendName;
    this.priority = priority;
  }

  public String getBackendName() {
    return backendName;
  }

  public int getPriority() {
    return priority;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TransportContext
        && backendName.equals(((TransportContext) o).backendName)
        && priority == ((TransportContext) o).priority;
  }

  @Override
  public int hashCode() {
    return backendName.hashCode() * 31 + priority;
  }
}
