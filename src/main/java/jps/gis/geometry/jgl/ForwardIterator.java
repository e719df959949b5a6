package jps.gis.geometry.jgl;

/**
* Definition interface for forward iterators.
*/
public interface ForwardIterator extends InputIterator, Cloneable {
  /**
   * Advances this forward iterator by one or more element positions.
   */
  void advance(int jump);
}
