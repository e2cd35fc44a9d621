/*
 * Stand-in for the HTTPClient library (package HTTPClient): a name/value pair, used for
 * headers, form fields and user name/password answers.
 */
package HTTPClient;

public final class NVPair {
    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NVPair(NVPair p) {
        this(p.name, p.value);
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    public String toString() {
        return getClass().getName() + "[name=" + name + ",value=" + value + "]";
    }
}
