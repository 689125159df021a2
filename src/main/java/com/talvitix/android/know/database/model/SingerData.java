/*
 * Plain holder for an int id and five strings, _a through _e, each with a getter and setter that
 * store and return values unchecked.
 */
package com.talvitix.android.know.database.model;

public class SingerData 
{
	int _id;
	String _a;
	String _b;
	String _c;
	String _d;
	String _e;

	public SingerData() 
	{
	}
	
	/**
	 * Arguments are mapped by position: pName to _a, pSin to _b, pSec to _c, pUrl to _d, pIntro to
	 * _e. Because all five are Strings, swapping two still compiles.
	 */
	public SingerData(int pId, String pName, String pSin, String pSec, String pUrl, String pIntro) 
	{
		this._id = pId;
		this._a = pName;
		this._b = pSin;
		this._c = pSec;
		this._d = pUrl;
		this._e = pIntro;
	}

	/**
	 * Same mapping without an id, so _id stays 0 until setID.
	 */
	public SingerData(String pName, String pSin, String pSec, String pUrl, String pIntro) 
	{
		this._a = pName;
		this._b = pSin;
		this._c = pSec;
		this._d = pUrl;
		this._e = pIntro;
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

	public void setB(String region) 
	{
		this._b = region;
	}

	public String getC() 
	{
		return this._c;
	}

	public void setC(String genre) 
	{
		this._c = genre;
	}

	public String getD() 
	{
		return this._d;
	}

	public void setD(String avatarUrl) 
	{
		this._d = avatarUrl;
	}

	public String getE() 
	{
		return this._e;
	}

	public void setE(String intro) 
	{
		this._e = intro;
	}

	@Override
	public String toString() 
	{
		return "SingerInfo [a=" + _a + ", b=" + _b + ", c=" + _c + ", d=" + _d + ", e=" + _e + "]";
	}
}
