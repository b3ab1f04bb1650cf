package app.sequence;

import kotlin.sequences.Sequence;

/**
 * A Sequence that can also hand back a derived Sequence through drop.
 */
public abstract interface SliceableSequence
  extends Sequence
{
  public abstract Sequence drop(int paramInt);
}
