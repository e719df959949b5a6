/*
 * Reports whether optional classes in this package are present by loading each one by name and
 * instantiating it through reflection. Each result is cached in a matching public static int,
 * where -1 means not checked, 1 present and 0 absent, so reflection runs once per flag unless the
 * probe throws something uncaught. hasIMU, hasMAPBOX and hasPELTETRO return true without any
 * probe, and hasOpenGLMap probes and caches but returns true either way. There is no locking, so
 * concurrent first calls may each run the probe.
 */
package com.eldenia.utils.branches;

public class JMTBranches 
{
	public static int _hasJMATE = -1;
	public static int _hasTS = -1;
	public static int _hasOpenGLMap = -1;
	public static int _hasInclinationInController = -1;
	public static int _hasVOICECONTROL = -1;
	public static int _hasS910 = -1;
	public static int _hasRTPK = -1;
	public static int _hasIMU = -1;
	public static int _hasFirebase = -1;
	public static int _hasMAPBOX = -1;
	public static int _hasPELTETRO = -1;


	public static boolean hasFirebase() 
    {
    	if(_hasFirebase == -1) // not checked yet
    	{
    		try 
    		{
				// Instantiation is required, not only loading, so a class that is abstract or
				// lacks an accessible no-argument constructor counts as absent, the same as one
				// missing from the build.
				Class<?> classname = Class.forName("com.eldenia.utils.branches.Firebase");
				classname.newInstance();
				_hasFirebase = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				// Only these three exceptions are caught; anything else, such as a LinkageError or
				// an exception from the constructor, propagates and leaves the flag at -1, so the
				// next call probes again.
				_hasFirebase = 0;
			}
    	}
    	// Only a cached value of 1 gives true; a cached 0 gives false on every later call without
    	// reflection.
    	if(_hasFirebase == 1) return true; 
    	return false;
    }
	
	

	public static boolean hasIMU() 
    {
    	// Returns true without probing, and _hasIMU is not consulted.
    	return true;
    }

	
	
    public static boolean hasRTPK() 
    {
    	// Follows the same probe-and-cache steps as hasFirebase for RTPK, and the S910, JMATE, TS,
    	// inclination and voice methods below repeat them.
    	if(_hasRTPK == -1) // not checked yet
    	{
    		try 
    		{
				Class<?> classname = Class.forName("com.eldenia.utils.branches.RTPK");
				classname.newInstance();
				_hasRTPK = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				_hasRTPK = 0;
			}
    	}
    	if(_hasRTPK == 1) return true; 
    	return false;
    }

	
    public static boolean hasS910() 
    {
    	if(_hasS910 == -1) // not checked yet
    	{
    		try 
    		{
				Class<?> classname = Class.forName("com.eldenia.utils.branches.S910");
				classname.newInstance();
				_hasS910 = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				_hasS910 = 0;
			}
    	}
    	if(_hasS910 == 1) return true; 
    	return false;
    }

	
	
    public static boolean hasJMATE() 
    {
    	if(_hasJMATE == -1) // not checked yet
    	{
    		try 
    		{
				Class<?> classname = Class.forName("com.eldenia.utils.branches.JMATE");
				classname.newInstance();
				_hasJMATE = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				_hasJMATE = 0;
			}
    	}
    	if(_hasJMATE == 1) return true; 
    	return false;
    }
    public static boolean hasOpenGLMap() 
    {
    	if(_hasOpenGLMap == -1) // not checked yet
    	{
    		try 
    		{
				Class<?> classname = Class.forName("com.eldenia.utils.branches.OpenGLMap");
				classname.newInstance();
				_hasOpenGLMap = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				_hasOpenGLMap = 0;
			}
    	}
    	// The probe above only sets _hasOpenGLMap, and this result does not depend on it, so read
    	// the field to learn the outcome.
    	return true; // always true
    }
	public static boolean hasTS() 
	{
    	if(_hasTS == -1) // not checked yet
    	{
    		try 
    		{
				Class<?> classname = Class.forName("com.eldenia.utils.branches.TS");
				classname.newInstance();
				_hasTS = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				_hasTS = 0;
			}
    	}
    	if(_hasTS == 1) return true; 
    	return false;
	}

	public static boolean hasInclinationInController() 
	{
    	if(_hasInclinationInController == -1) // not checked yet
    	{
    		try 
    		{
				Class<?> classname = Class.forName("com.eldenia.utils.branches.InclinationInController");
				classname.newInstance();
				_hasInclinationInController = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				_hasInclinationInController = 0;
			}
    	}
    	if(_hasInclinationInController == 1) return true; 
    	return false;
	}

	public static boolean hasVOICECONTROL() 
	{
    	if(_hasVOICECONTROL == -1) // not checked yet
    	{
    		try 
    		{
				Class<?> classname = Class.forName("com.eldenia.utils.branches.VOICECONTROL");
				classname.newInstance();
				_hasVOICECONTROL = 1;
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) 
    		{
				_hasVOICECONTROL = 0;
			}
    	}
    	if(_hasVOICECONTROL == 1) return true; 
    	return false;
	}
	


	/**
	 * Neither this method nor hasPELTETRO probes a class; both always return true.
	 */
	public static boolean hasMAPBOX() 
	{
    	return true;
	}
	public static boolean hasPELTETRO() {
		return true;
	}

}
