package app.sequence;

/**
 * An IntRange that can also hand back a derived IntRange through drop.
 */
public abstract interface SliceableSequence
  extends IntRange
{
  public abstract IntRange drop(int paramInt);
}
