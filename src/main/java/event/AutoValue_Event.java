/*
 * AutoValue-style Event value holding only its payload, which must not be null. code() always
 * returns null and priority() always VERY_LOW, so the code and priority constructor arguments are
 * not kept. equals and hashCode compare code, payload and priority against any Event.
 */
package event;

final class AutoValue_Event extends Event {
  private final Object payload;

  AutoValue_Event(
      Integer code,
      Object payload,
      Priority priority) {
    // Rejecting null here lets equals and hashCode call the payload's methods without checks.
    if (payload == null)
      throw new NullPointerException("Null payload");
    this.payload = payload;
  }

  @Override
  public Object payload() {
    return this.payload;
  }

  @Override
  public Priority priority() {
    return Priority.VERY_LOW;
  }

  @Override
  public String toString() {
    return "Event{"
        + "code=" + code()
        + ", payload=" + payload
        + ", priority=" + priority()
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (o instanceof Event) {
      Event that = (Event) o;
      return ((this.code() == null) ? that.code() == null : this.code().equals(that.code()))
          && this.payload.equals(that.payload())
          && (this.priority().equals(that.priority()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each component is mixed in by multiplying by 1000003 and then XORing its hash; a null code
    // contributes 0.
    int h = 1;
    h *= 1000003;
    h ^= (this.code() == null)
          ? 0
          : this.code().hashCode();
    h *= 1000003;
    h ^= this.payload.hashCode();
    h *= 1000003;
    h ^= this.priority().hashCode();
    return h;
  }

  @Override
  public Integer code() {
    return null;
  }

}
