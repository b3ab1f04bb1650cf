package h4;

import s4.a_2;

public abstract class i_2
        extends k_2 {
    /**
     * Static factory that hands source straight to j_2.a.
     */
    public static h_2 a(a_2 source) {
        return j_2.a(source);
    }
}
