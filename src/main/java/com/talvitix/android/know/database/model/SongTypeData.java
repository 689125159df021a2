/*
 * Plain holder for an int id and three strings, _a, _b and _c, with getters and setters that do no
 * checking.
 */
package com.talvitix.android.know.database.model;

public class SongTypeData 
{
	int _id;
	String _a;
	String _b;
	String _c;

	public SongTypeData() 
	{
	}

	/**
	 * Stores pId, then maps pA, pB and pC to _a, _b and _c by position.
	 */
	public SongTypeData(int pId, String pA, String pB, String pC) 
	{
		this._id = pId;
		this._a = pA;
		this._b = pB;
		this._c = pC;
	}

	/**
	 * Takes pName, pStrCode and pDesc for _a, _b and _c, while _id stays 0 until setID.
	 */
	public SongTypeData(String pName, String pStrCode, String pDesc) 
	{
		this._a = pName;
		this._b = pStrCode;
		this._c = pDesc;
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

	public void setB(String pCode) 
	{
		this._b = pCode;
	}

	public String getC() 
	{
		return this._c;
	}

	public void setC(String description) 
	{
		this._c = description;
	}

	@Override
	public String toString() 
	{
		return "SongTypeInfo [a=" + _a + ", b=" + _b + ", c=" + _c + "]";
	}
}
