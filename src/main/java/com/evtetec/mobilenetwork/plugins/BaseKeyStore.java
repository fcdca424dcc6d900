package com.evtetec.mobilenetwork.plugins;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Shared by the key stores: the store in use, logging, and the words and random bytes they need.
 */
public class BaseKeyStore
{
	private static final int WORD_LENGTH = 16;
	
	protected static KeyStore keystore = null;
	
	protected static void Log(String aTag, String aMessage)
	{
		android.util.Log.i(aTag, aMessage);
	}
	
	/**
	 * The same word of letters and digits every time for the same number, so an alias or password
	 * made from it is found again on the next launch.
	 */
	protected static String generateWord(int aSeed)
	{
		final String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random = new Random(aSeed);
		StringBuilder word = new StringBuilder();
		for (int i = 0; i < WORD_LENGTH; i++)
			word.append(letters.charAt(random.nextInt(letters.length())));
		return word.toString();
	}
	
	protected static byte[] generateKey(int aLength)
	{
		byte[] key = new byte[aLength];
		new SecureRandom().nextBytes(key);
		return key;
	}
}
