/* Stand-in for the native newmat/cslocalization libraries whose JNI functions are done in Java by the CSLocalizationJNI stand-in; an empty shared library so that System.loadLibrary finds them. */
