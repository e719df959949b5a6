package jps.gis.geometry.jgl;

import java.io.Serializable;

/**
 * Extends Serializable, so implementing containers are expected to be serializable.
 */
public interface Container extends Cloneable, Serializable {
  long serialVersionUID = -3941254391136956618L;

  /**
   * Returns the size of this container.
   */
  int size();

  /**
   * Returns an iterator to the first element of this container.
   */
  ForwardIterator start();

}
