/*
 * An immutable wrapper around a non-null encoding name, created through of(), with equality and
 * hashing based on the name alone.
 */
package event;

public final class Encoding {
  private final String name;

  private Encoding(String name) {
    if (name == null) throw new NullPointerException("name is null");
    this.name = name;
  }

  public static Encoding of(String name) {
    return new Encoding(name);
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Encoding)) {
      return false;
    }
    Encoding that = (Encoding) o;
    return name.equals(that.name);
  }

  @Override
  public int hashCode() {
    // XORing with a constant keeps the hash a function of the name, so equal names give equal
    // hashes.
    return name.hashCode() ^ 1000003;
  }

  @Override
  public String toString() {
    return "Encoding{" +
      "name=\"" + name + "\"" +
    "}";
  }
}
