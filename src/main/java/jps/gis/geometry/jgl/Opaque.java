package jps.gis.geometry.jgl;

/**
* Interface implemented by objects that can return opaque data.
*/
public interface Opaque {
  /**
   * Returns the opaque data of this object.
   */
  Object opaqueData();
}
