/*
 * Checked exception that carries the name of an FRS property that could not be found.
 */
package com.cydezo.dodonpa.frs;

public class FrsPropertyNotFound extends Exception
{
	private static final long serialVersionUID = 1605016600043694412L;
	private final String propName_;
	
	public FrsPropertyNotFound( String propName )
	{
		propName_ = propName;
	}
	
	public String getPropName()
	{
		return propName_;
	}
}
