package com.eldenia.utils.branches;

/**
 * hasPELTETRO returns true without loading or checking this class.
 */
public class PELTETRO 
{
}
