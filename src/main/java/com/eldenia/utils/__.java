package com.eldenia.utils;

// a smart pointer class, any number of object containers could share one object
public class __ <E>
{
	public E ref;
	public __(E obj)
	{
		ref = obj;
	}
	public E g()
	{
		return ref;
	}
	public void s(E value)
	{
		ref = value;
	}
	@Override
	public String toString()
	{
		// Throws NullPointerException when ref is null.
		return ref.toString();
	}
}
