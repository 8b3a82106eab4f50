package android.support.v4.util;

/**
 * Stand-in for the support library's SparseArrayCompat (not served): the framework's own SparseArray does the work.
 */
public class SparseArrayCompat<E> extends android.util.SparseArray<E> {
}
