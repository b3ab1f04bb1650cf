package h4;

/**
 * Subclasses NullPointerException, so existing catch blocks for that exception also catch this.
 */
public class e_2 extends NullPointerException {
    /**
     * Constructs an instance with the specified detail message.
     *
     * @param msg the detail message.
     */
    public e_2(String msg) {
        super(msg);
    }
}
