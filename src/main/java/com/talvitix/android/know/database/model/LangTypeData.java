/*
 * Plain holder for an int id and two strings, _a and _b, with getters and setters that store and
 * return values without checks.
 */
package com.talvitix.android.know.database.model;

public class LangTypeData 
{
	int _id;
	String _a;
	String _b;

	public LangTypeData() 
	{
	}

	public LangTypeData(int pId, String pName, String pCode) 
	{
		this._id = pId;
		this._a = pName;
		this._b = pCode;
	}

	/**
	 * Leaves _id at its default 0 until setID is called.
	 */
	public LangTypeData(String pName, String pCode) 
	{
		this._a = pName;
		this._b = pCode;
	}

	public int getID() 
	{
		return this._id;
	}

	public void setID(int id) 
	{
		this._id = id;
	}

	public String getA() 
	{
		return this._a;
	}

	public void setA(String name) 
	{
		this._a = name;
	}

	public String getB() 
	{
		return this._b;
	}

	public void setB(String code) 
	{
		this._b = code;
	}

	@Override
	public String toString() 
	{
		// The id is left out of the text.
		return "LangTypeInfo [a=" + _a + ", b=" + _b + "]";
	}
}
