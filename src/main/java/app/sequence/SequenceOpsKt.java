/*
 * Static helpers over Kotlin Sequence objects: conversions to and from Iterable, Iterator and
 * SequenceProvider, plus drop, map, joinToString and toList.
 */
package app.sequence;

import java.util.Iterator;
import java.util.List;

import kotlin.sequences.Sequence;

import app.transform.SequenceProvider;
import app.transform.Transform;

/**
 * Static entry points, each forwarding its arguments unchanged to a single helper. Nothing is
 * checked here, so null sequences, negative counts and empty input behave exactly as the helper does.
 */
public abstract class SequenceOpsKt
  extends SequenceBuildersKt
{
  /**
   * The class extends SequenceBuildersKt, yet each wrapper names that class explicitly when it
   * delegates.
   */
  public static Iterable asIterable(Sequence sequence)
  {
    return SequenceBuildersKt.asIterable(sequence);
  }
  
  public static Sequence drop(Sequence sequence, int paramInt)
  {
    return SequenceBuildersKt.drop(sequence, paramInt);
  }
  
  /**
   * Unlike the other wrappers, this one delegates to SequencesKt.asSequence rather than to
   * SequenceBuildersKt.
   */
  public static Sequence fromIterator(Iterator paramIterator)
  {
    return SequencesKt.asSequence(paramIterator);
  }
  
  /**
   * The provider case goes to ProviderSequence, not to SequenceBuildersKt.
   */
  public static Sequence fromProvider(SequenceProvider paramSequenceProvider)
  {
    return ProviderSequence.fromProvider(paramSequenceProvider);
  }
  
  public static String joinToString(Sequence sequence, CharSequence paramCharSequence1, CharSequence paramCharSequence2, CharSequence paramCharSequence3, int paramInt, CharSequence paramCharSequence4, Transform paramTransform, int paramInt2, Object paramObject)
  {
    // All nine arguments pass through in the same order, and SequenceBuildersKt.joinToString alone
    // gives them their meaning.
    return SequenceBuildersKt.joinToString(sequence, paramCharSequence1, paramCharSequence2, paramCharSequence3, paramInt, paramCharSequence4, paramTransform, paramInt2, paramObject);
  }
  
  public static Sequence map(Sequence sequence, Transform paramTransform)
  {
    // Whether the transform runs right away or as items are read depends on
    // SequenceBuildersKt.map, not on this wrapper.
    return SequenceBuildersKt.map(sequence, paramTransform);
  }
  
  public static List toList(Sequence sequence)
  {
    return SequenceBuildersKt.toList(sequence);
  }
}
