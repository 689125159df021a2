/*
 * Plain holder for an int id and eleven strings, _a through _k, each exposed through a getter and
 * setter that neither checks nor converts its value. The fields have package access, so other
 * classes in this package can also read and write them directly without going through the
 * accessors.
 */
package com.talvitix.android.know.database.model;

public class SongData 
{
	int _id;
	String _a;
	String _b;
	String _c;
	String _d;
	String _e;
	String _f;
	String _g;
	String _h;
	String _i;
	String _j;
	String _k;

	public SongData() 
	{
	}

	/**
	 * Twelve positional arguments: pId goes to _id, and pA through pK go to _a through _k in
	 * order. Since every value after the id is a String, a shifted or swapped argument still
	 * compiles and lands in the wrong field.
	 */
	public SongData(int pId, String pA, String pB, String pC, String pD, String pE, String pF, String pG, String pH, String pI, String pJ, String pK) 
	{
		this._id = pId;
		this._a = pA;
		this._b = pB;
		this._c = pC;
		this._d = pD;
		this._e = pE;
		this._f = pF;
		this._g = pG;
		this._h = pH;
		this._i = pI;
		this._j = pJ;
		this._k = pK;
	}

	/**
	 * Same order without an id, so _id stays 0 until setID is called.
	 */
	public SongData(String pA, String pB, String pC, String pD, String pE, String pStrF, String pG, String pH, String pI, String pJ, String pK) 
	{
		this._a = pA;
		this._b = pB;
		this._c = pC;
		this._d = pD;
		this._e = pE;
		this._f = pStrF;
		this._g = pG;
		this._h = pH;
		this._i = pI;
		this._j = pJ;
		this._k = pK;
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

	public void setA(String pA) 
	{
		this._a = pA;
	}

	public String getB() 
	{
		return this._b;
	}

	public void setB(String pB) 
	{
		this._b = pB;
	}

	public String getC() 
	{
		return this._c;
	}

	public void setC(String pC) 
	{
		this._c = pC;
	}

	public String getD() 
	{
		return this._d;
	}

	public void setD(String pD) 
	{
		this._d = pD;
	}

	public String getE() 
	{
		return this._e;
	}

	public void setE(String pE) 
	{
		this._e = pE;
	}

	public String getF() 
	{
		return this._f;
	}

	public void setF(String pF) 
	{
		this._f = pF;
	}

	public String getG() 
	{
		return this._g;
	}

	public void setG(String pG) 
	{
		this._g = pG;
	}

	public String getH() 
	{
		return this._h;
	}

	public void setH(String pH) 
	{
		this._h = pH;
	}

	public String getI() 
	{
		return this._i;
	}

	public void setI(String pI) 
	{
		this._i = pI;
	}

	public String getJ() 
	{
		return this._j;
	}

	public void setJ(String pJ) 
	{
		this._j = pJ;
	}
	
	public String getK() 
	{
		return this._k;
	}

	public void setK(String pK) 
	{
		this._k = pK;
	}

	@Override
	public String toString() 
	{
		return "SingerInfo [a=" + _a + ", b=" + _b + ", c=" + _c + ", d=" + _d + ", e=" + _e + "]";
	}
}
