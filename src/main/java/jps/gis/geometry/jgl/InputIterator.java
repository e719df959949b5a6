package jps.gis.geometry.jgl;

import java.util.Enumeration;

/**
 * Extends raw Enumeration, so nextElement returns Object and callers must cast.
 */
public interface InputIterator extends Enumeration, Cloneable {
  /**
   * Returns the data associated with the current element of this iterator.
   */
  Object get();
}
