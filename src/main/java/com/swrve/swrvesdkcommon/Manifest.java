/*
 * Holds the C2D_MESSAGE permission name string for the common package.
 */
package com.swrve.swrvesdkcommon;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.evtetec.clubpenguinremix.permission.C2D_MESSAGE";
	}
}
