/*
 * Plain holder for an int id and four strings, _a through _d, with getters and setters and no
 * validation.
 */
package com.talvitix.android.know.database.model;

public class SingerTypeData 
{
	int _id;
	String _a;
	String _b;
	String _c;
	String _d;

	public SingerTypeData() 
	{
	}

	/**
	 * Positional mapping: pName to _a, pCode to _b, pDesc to _c, pSO to _d. All four are Strings,
	 * so a swapped argument compiles unnoticed.
	 */
	public SingerTypeData(int pId, String pName, String pCode, String pDesc, String pSO) 
	{
		this._id = pId;
		this._a = pName;
		this._b = pCode;
		this._c = pDesc;
		this._d = pSO;
	}

	/**
	 * Without an id argument, _id keeps its default 0.
	 */
	public SingerTypeData(String pName, String pCode, String pDesc, String pSO) 
	{
		this._a = pName;
		this._b = pCode;
		this._c = pDesc;
		this._d = pSO;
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

	public String getC() 
	{
		return this._c;
	}

	public void setC(String description) 
	{
		this._c = description;
	}

	public String getD() 
	{
		return this._d;
	}

	public void setD(String sortOrder) 
	{
		this._d = sortOrder;
	}

	@Override
	public String toString() 
	{
		// The id is left out of the text.
		return "SingerTypeInfo [a=" + _a + ", b=" + _b + ", c=" + _c + ", d=" + _d + "]";
	}
}
