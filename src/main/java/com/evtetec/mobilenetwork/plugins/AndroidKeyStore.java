/*
 * Keeps one RSA key pair in the platform AndroidKeyStore and uses it to encrypt and decrypt
 * strings. The pair's alias is generateWord(ANDROID_ID). Generate loads the store into the
 * keystore field inherited from BaseKeyStore and creates the pair only when that alias is missing.
 * Encrypt and Decrypt read that field, so Generate has to succeed before they are called. Exists
 * checks for the alias through its own store instance and leaves the field alone. Plain text is
 * UTF-8 and cipher text is Base64.
 */
package com.evtetec.mobilenetwork.plugins;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Calendar;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class AndroidKeyStore extends BaseKeyStore 
{
	/**
	 * Passed to generateWord to form the key alias that every method here uses.
	 */
	private static int ANDROID_ID = 3311983;
	
	public static boolean Generate(Context c)
	{
		boolean success = false;
		
		try
		{
			Log("TMG", "== Generate And Store Android Key - Start");

			keystore = KeyStore.getInstance("AndroidKeyStore");
			// The AndroidKeyStore takes no stream or password, so it is loaded with null.
			keystore.load(null);
			
			String alias = GetAlias(keystore);
			
			if (alias == null)
			{
				Log("TMG", "== Generate And Store Key - No Alias");
				
				KeyPairGeneratorSpec spec;
				
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// The self-signed certificate stays valid for 50 years from now.
				end.add(Calendar.YEAR, 50);
				
				spec = new KeyPairGeneratorSpec.Builder(c)
				.setAlias(generateWord(ANDROID_ID))
				.setSubject(new X500Principal("CN=Example Studio, O=Android Authority"))
				.setSerialNumber(BigInteger.ONE)
				.setStartDate(start.getTime())
				.setEndDate(end.getTime())
				.build();
				
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
				generator.initialize(spec);
				// The provider saves the new pair under the spec's alias itself, so the returned
				// pair is not kept.
				generator.generateKeyPair();
			}
			
			// Also reached when the alias already exists, so an existing key counts as success.
			success = true;
			
			Log("TMG", "== Generate And Store Android Key - Passed");
		}
		catch (Exception ex)
		{
			Log("TMG", "== Generate And Store Android Key - Failed, Trying to Generate BKS Keystore");
		}
		
		return success;
	}
	
	public static String Encrypt(String aInput)
	{
		String output = null;
		
		try
		{
			byte[] bytesToEncrypt;
			
			if (aInput != null)
			{
				bytesToEncrypt = aInput.getBytes("utf-8");
			}
			else
			{
				// A null input encrypts as an empty byte array.
				bytesToEncrypt = new byte[0];
			}
			
			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keystore.getEntry(generateWord(ANDROID_ID), null);
			
			Cipher inCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			
			// Encrypts with the certificate's public key; only Decrypt uses the private key.
			inCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
			byte[] encryptedBytes = inCipher.doFinal(bytesToEncrypt);
			
			// Base64.DEFAULT adds line breaks, and Decrypt's DEFAULT decode accepts them.
			output = new String(Base64.encode(encryptedBytes, Base64.DEFAULT), "utf-8");
		}
		catch (Exception ex)
		{
			// Any failure, including a missing entry when Generate has not run, surfaces as a
			// RuntimeException that carries the cause's text.
			throw new RuntimeException("Failed to Encrypt Android: " + ex.toString());
		}
		
		return output;
	}
	
	public static String Decrypt(String aInput)
	{
		String output = null;
		
		try
		{
			byte[] bytesToDecrypt;
			
			if (aInput != null)
			{
				bytesToDecrypt = Base64.decode(aInput, Base64.DEFAULT);
			}
			else
			{
				bytesToDecrypt = new byte[0];
			}
			
			KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keystore.getEntry(generateWord(ANDROID_ID), null);
			
			Cipher outCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			outCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
			byte[] bytes = outCipher.doFinal(bytesToDecrypt);
			
			output = new String(bytes, "utf-8");
		}
		catch (Exception ex)
		{
			
		}
		
		// Stays null when any step above throws, so a failed Decrypt returns null where Encrypt
		// would throw.
		return output;
	}
	
	public static boolean Exists(Context c)
	{
		try
		{
			KeyStore store = KeyStore.getInstance("AndroidKeyStore");
			store.load(null);
			
			// True only when the expected alias is present; other entries are ignored.
			if (GetAlias(store) != null)
			{
				Log("TMG", "== Found Android Keychain");
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	private static String GetAlias(KeyStore aKeychain)
	{
		Enumeration<String> aliases;
		String alias = null;

		try 
		{
			aliases = aKeychain.aliases();
			while(aliases.hasMoreElements())
			{
				alias = aliases.nextElement();
				
				// Returns the first alias equal to the generated one; a store without it yields
				// null.
				if (alias.equals(generateWord(ANDROID_ID)))
				{
					return alias;
				}
			}
			return null;
		} 
		catch (KeyStoreException e) 
		{
			e.printStackTrace();
			return null;
		}
	}
}
