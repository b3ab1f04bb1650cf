package app.sequence;

import java.util.Iterator;
import java.util.List;

import app.transform.SequenceProvider;
import app.transform.Transform;

/**
 * Static entry points, each forwarding its arguments unchanged to a single helper. Nothing is
 * checked here, so null ranges, negative counts and empty input behave exactly as the helper does.
 */
public abstract class SequenceOpsKt
  extends SequenceBuildersKt
{
  public static Iterable asIterable(IntRange paramIntRange)
  {
    return SequenceBuildersKt.asIterable(paramIntRange);
  }
  
  public static IntRange drop(IntRange paramIntRange, int paramInt)
  {
    return SequenceBuildersKt.drop(paramIntRange, paramInt);
  }
  
  public static IntRange fromIterator(Iterator paramIterator)
  {
    return SequencesKt.asSequence(paramIterator);
  }
  
  public static IntRange fromProvider(SequenceProvider paramSequenceProvider)
  {
    return ProviderSequence.fromProvider(paramSequenceProvider);
  }
  
  /**
   * All nine arguments, including the trailing int and Object, are passed through in the same
   * order.
   */
  public static String joinToString(IntRange paramIntRange, CharSequence paramCharSequence1, CharSequence paramCharSequence2, CharSequence paramCharSequence3, int paramInt, CharSequence paramCharSequence4, Transform paramTransform, int paramInt2, Object paramObject)
  {
    return SequenceBuildersKt.joinToString(paramIntRange, paramCharSequence1, paramCharSequence2, paramCharSequence3, paramInt, paramCharSequence4, paramTransform, paramInt2, paramObject);
  }
  
  public static IntRange map(IntRange paramIntRange, Transform paramTransform)
  {
    return SequenceBuildersKt.map(paramIntRange, paramTransform);
  }
  
  public static List toList(IntRange paramIntRange)
  {
    return SequenceBuildersKt.toList(paramIntRange);
  }
}
