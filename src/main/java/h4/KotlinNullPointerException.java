/*
 * Unchecked exception carrying only a detail message; it adds no state or behaviour to its
 * superclass.
 */
package h4;

/**
 * Subclasses NullPointerException, so existing catch blocks for that exception also catch this.
 */
public class KotlinNullPointerException extends NullPointerException {
    /**
     * Constructs an instance with the specified detail message.
     *
     * @param msg the detail message.
     */
    public KotlinNullPointerException(String msg) {
        super(msg);
    }
}
