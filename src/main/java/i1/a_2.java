package i1;

import androidx.recyclerview.widget.RecyclerView;

import k1.b_2;

public abstract class a_2
        extends RecyclerView.h_2
        implements b_2, k1.a_2 {

    /**
     * Each instance owns its own j1.b_2, built with this; c forwards to it.
     */
    public j1.b_2 a = new j1.b_2(this);

    public void c(l1.a_2 mode) {
        a.h(mode);
    }
}
