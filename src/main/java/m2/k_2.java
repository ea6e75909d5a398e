package m2;

/**
 * A transport context: the backend events go to and their priority. Equal when both are equal.
 */
public final class k_2 {
  private final String backendName;
  private final int priority;

  public k_2(String backendName, int priority) {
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
    return o instanceof k_2
        && backendName.equals(((k_2) o).backendName) && priority == ((k_2) o).priority;
  }

  @Override
  public int hashCode() {
    return backendName.hashCode() * 31 + priority;
  }
}
