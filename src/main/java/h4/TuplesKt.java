package h4;

public abstract class q_2 {
    /**
     * Each call allocates a new m_2 built from k and v.
     */
    public static final m_2 a(Object k, Object v) {
        return new m_2(k, v);
    }
}
