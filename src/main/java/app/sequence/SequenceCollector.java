/*
 * Connects a Sequence to coroutine-style collection. Subclasses supply collectIterator and emit,
 * and collect passes them the sequence's iterator while keeping the suspension result intact.
 */
package app.sequence;

import app.coroutines.Continuation;
import app.coroutines.CoroutineIntrinsics;
import app.util.Unit;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * Collects a sequence by handing its iterator to collectIterator.
 */
public abstract class SequenceCollector
{
  public abstract Object collectIterator(Iterator paramIterator, Continuation paramContinuation);
  
  public final Object collect(Sequence sequence, Continuation paramContinuation)
  {
    Object result = collectIterator(sequence.iterator(), paramContinuation);
    // A suspended result has to be returned as it is so the caller suspends too. Any other result
    // is replaced by Unit.INSTANCE, which signals that collection has finished.
    if (result == CoroutineIntrinsics.getCOROUTINE_SUSPENDED()) {
      return result;
    }
    return Unit.INSTANCE;
  }
  
  public abstract Object emit(Object paramObject, Continuation paramContinuation);
}
