package h4;

final class g_2 {
    public static final g_2 a = new g_2();

    public static final f_2 a() { return new f_2(1, 9, 20); }

    /**
     * Private constructor; the field a is the only instance.
     */
    private g_2() {
    }
}
