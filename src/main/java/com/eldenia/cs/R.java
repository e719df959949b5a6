package com.eldenia.cs;

public final class R
{
	private R()
	{
	}

	public static final class drawable
	{
		private drawable()
		{
		}

		public static final int ic_launcher = 2131231228;
	}

}
