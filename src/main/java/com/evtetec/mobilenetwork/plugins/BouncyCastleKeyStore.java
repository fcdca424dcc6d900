/*
 * Keeps an AES secret in a BKS keystore file in the app's private storage and uses it to encrypt
 * and decrypt strings. Generate loads the file into the keystore field shared with BaseKeyStore,
 * creating an empty store file on the first run. If the key entry is missing, it adds a
 * password-derived key and writes the file back. The store password is generateWord(BKS_ID1) and
 * the entry password is generateWord(BKS_ID2). Encrypt and Decrypt read the entry through the
 * keystore field, so Generate must run first. Cipher text is a 16-byte IV followed by AES-CBC
 * output, Base64-encoded.
 */
package com.evtetec.mobilenetwork.plugins;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class BouncyCastleKeyStore extends BaseKeyStore 
{
	/**
	 * Name of the secret-key entry inside the store.
	 */
	private static String KEY_NAME = "COM_DISNEY_MIX_KEY";
	/**
	 * File name inside the app's private files directory, read by Generate and Exists.
	 */
	private static String BKSFilePath = "com.evtetec.clubpenguinremix_goo.keystore";
	
	/**
	 * Passed to generateWord for the password of the store file.
	 */
	private static int BKS_ID1 = 9875432;
	/**
	 * Passed to generateWord for the password of the key entry.
	 */
	private static int BKS_ID2 = 1321457;
	
	public static boolean Generate(Context c)
	{
		Log("TMG", "== Generate And Store BKS Key - Start");
		
		boolean success = false;
		
		try
		{
			keystore = KeyStore.getInstance("BKS");
			
			FileInputStream instream = null;
			try
			{
				// On the first run the file is missing, and the FileNotFoundException leads to
				// creating it.
				instream = c.openFileInput(BKSFilePath);
			}
			catch (FileNotFoundException notFound)
			{
				// Loading with nulls makes an empty store that can be written out.
				keystore.load(null, null);
				
				try
				{
					FileOutputStream outstream = c.openFileOutput(BKSFilePath, c.MODE_PRIVATE);
					keystore.store(outstream, generateWord(BKS_ID1).toCharArray());
					outstream.close();
					// Reopens the file just written so the shared load below reads it like an
					// existing one.
					instream = c.openFileInput(BKSFilePath);
					
					keystore = KeyStore.getInstance("BKS");
				}
				catch (Exception outerEx)
				{
					Log("TMG", "== Generate And Store BKS Key - Failed");
					
					File file = c.getFileStreamPath(BKSFilePath);
					// Removes any half-written file so the next Generate takes the first-run path
					// again.
					file.delete();
					
					return false;
				}
			}
			
			keystore.load(instream, generateWord(BKS_ID1).toCharArray());
			instream.close();
			
			KeyStore.ProtectionParameter protection = new KeyStore.PasswordProtection(generateWord(BKS_ID2).toCharArray());
			// getEntry returns null when no entry has this name, which is the case for a new file.
			KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry)keystore.getEntry(KEY_NAME, protection);
			
			if (entry == null)
			{
				// Password-based factory using SHA-256 and 128-bit AES-CBC from the BC provider.
				SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHA256AND128BITAES-CBC-BC");
				// ISO-8859-1 turns each random byte into one char of the password.
				SecretKey key = factory.generateSecret(new PBEKeySpec(new String(generateKey(16), "ISO-8859-1").toCharArray()));
				
				entry = new KeyStore.SecretKeyEntry(key);
				
				keystore.setEntry(KEY_NAME, entry, new KeyStore.PasswordProtection(generateWord(BKS_ID2).toCharArray()));
				
				FileOutputStream outstream = c.openFileOutput(BKSFilePath, c.MODE_PRIVATE);
				// Writes the whole store back under the store password so the new entry survives
				// restarts.
				keystore.store(outstream, generateWord(BKS_ID1).toCharArray());
				outstream.close();
				
				Log("TMG", "== Generate And Store BKS Key - Passed");
			}
			else
			{
				Log("TMG", "== Generate And Store BKS Key - Entry Already Made - Passed");
			}
			
			success = true;
		}
		catch(Exception ex)
		{
			Log("TMG", "== Generate And Store BKS Key - Failed");
			File file = c.getFileStreamPath(BKSFilePath);
			// Deleting the file on any failure makes Exists report false afterwards.
			file.delete();
			
			return false;
		}
		
		return success;
	}
	
	public static String Encrypt(String aInput)
	{
		String output = null;
		
		try
		{
			byte bytesToEncrypt[]; 
			
			if (aInput != null)
			{
				bytesToEncrypt = aInput.getBytes("utf-8");
			}
			else
			{
				bytesToEncrypt = new byte[0];
			}
			
			KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keystore.getEntry(KEY_NAME, new KeyStore.PasswordProtection(generateWord(BKS_ID2).toCharArray()));
			
	        SecretKey secretKey = secretKeyEntry.getSecretKey();

			// AES key: the first 16 bytes of the stored secret
			byte[] keyBytes = new byte[16];
			byte[] encoded = secretKey.getEncoded();
			// Copies at most 16 bytes; a 10-byte encoding would leave the last 6 key bytes zero.
			System.arraycopy(encoded, 0, keyBytes, 0, encoded.length > keyBytes.length ? keyBytes.length : encoded.length);

	         // A new IV on each call makes equal inputs encrypt differently; Decrypt reads it back
	         // from the front.
	         byte[] iv = generateKey(16);
	         
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
			// PKCS5 padding rounds up to whole 16-byte blocks, so 5 bytes become 16 and 16 become
			// 32.
			byte[] encryptedBytes = cipher.doFinal(bytesToEncrypt);
			
			// output is the IV followed by the cipher text
			byte[] newBytes = new byte[encryptedBytes.length + 16];
			System.arraycopy(iv, 0, newBytes, 0, 16);
			System.arraycopy(encryptedBytes, 0, newBytes, 16, encryptedBytes.length);
			
			// NO_WRAP gives one line; a 5-byte input gives 16+16=32 bytes, or 44 Base64
			// characters.
			output = new String(Base64.encode(newBytes, Base64.NO_WRAP), "utf-8");
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Failed to Encrypt BKS: " + ex.toString());
		}
		return output;
	}
	
	public static String Decrypt(String aInput)
	{
		String output = null;
		
		try
		{
			byte bytesToDecrypt[];
			
			if (aInput != null)
			{
				bytesToDecrypt = Base64.decode(aInput, Base64.DEFAULT);
			}
			else
			{
				bytesToDecrypt = new byte[0];
			}

	         // the leading 16 bytes are the IV
			byte[] iv = new byte[16];
			// Decoded input under 16 bytes, a null input included, gives a negative size here,
			// which is rethrown below as a RuntimeException.
			byte[] bytes = new byte[bytesToDecrypt.length - 16];
			
			System.arraycopy(bytesToDecrypt, 0, iv, 0, iv.length);
			System.arraycopy(bytesToDecrypt, 16, bytes, 0, bytes.length);
			
			KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)keystore.getEntry(KEY_NAME, new KeyStore.PasswordProtection(generateWord(BKS_ID2).toCharArray()));

	        SecretKey secretKey = secretKeyEntry.getSecretKey();
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] keyBytes = new byte[16];
			byte[] encoded = secretKey.getEncoded();
			// Derives the key exactly as Encrypt does; the two must match for decryption to
			// succeed.
			System.arraycopy(encoded, 0, keyBytes, 0, encoded.length > keyBytes.length ? keyBytes.length : encoded.length);

			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
			byte[] decryptedBytes = cipher.doFinal(bytes);
			
			output = new String(decryptedBytes, "utf-8");
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Failed to Decrypt BKS: " + ex.toString());
		}
		
		return output;
	}
	
	public static boolean Exists(Context c)
	{
		boolean exist = false;

		File file = c.getFileStreamPath(BKSFilePath);
		// Checks only that the file is there, not that it loads or holds the key entry.
		exist = file.exists();

		if (exist)
			Log("TMG", "== Found BKS Keychain");
		
		return exist;
	}
}
