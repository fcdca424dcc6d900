/*
 * Robolectric tests that each key store plug-in creates a key once and keeps it when Generate is
 * called again. They also check that text round-trips through Encrypt and Decrypt. A fresh
 * MainActivity is launched before each test.
 */
package com.evtetec.mobilenetwork.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evtetec.mobilenetwork.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import platform.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreTest
{
	private Activity mActivity;

	@Before
	public void launch()
	{
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void androidKeyStoreKeepsItsKeyAndRoundTrips()
	{
		// on a device the platform installs this provider
		Security.addProvider(new AndroidKeyStoreProvider());

		assertTrue(AndroidKeyStore.Generate(mActivity));
		String cipherText = AndroidKeyStore.Encrypt("coins=120");
		assertEquals("coins=120", AndroidKeyStore.Decrypt(cipherText));

		// A second Generate must reuse the stored key, so the text encrypted earlier still
		// decrypts.
		assertTrue(AndroidKeyStore.Generate(mActivity));
		assertEquals("coins=120", AndroidKeyStore.Decrypt(cipherText));
		assertTrue(AndroidKeyStore.Exists(mActivity));
		// Text that Encrypt did not produce gives null from the Android store rather than an
		// exception, unlike the Bouncy Castle store below.
		assertNull(AndroidKeyStore.Decrypt("bm90IGEgY2lwaGVyIHRleHQ="));
	}

	@Test
	public void bouncyCastleKeyStoreKeepsItsKeyAndRoundTrips() throws Exception
	{
		// No Bouncy Castle key exists before the first Generate in this test.
		assertFalse(BouncyCastleKeyStore.Exists(mActivity));

		assertTrue(BouncyCastleKeyStore.Generate(mActivity));
		// the stored key comes from random bytes, not from the text of a byte array
		char[] password = BaseKeyStore.generateWord(ReflectionHelpers.<Integer>getStaticField(BouncyCastleKeyStore.class, "BKS_ID2")).toCharArray();
		byte[] stored = BaseKeyStore.keystore.getKey(BaseKeyStore.keystore.aliases().nextElement(), password).getEncoded();
		// A byte array's default toString begins with "[B@". Finding that prefix in the stored
		// key, read as UTF-16BE text, would mean the array's toString was stored instead of its
		// bytes.
		assertFalse(new String(stored, StandardCharsets.UTF_16BE).startsWith("[B@"));
		String cipherText = BouncyCastleKeyStore.Encrypt("coins=120");
		assertEquals("coins=120", BouncyCastleKeyStore.Decrypt(cipherText));

		assertTrue(BouncyCastleKeyStore.Generate(mActivity));
		assertEquals("coins=120", BouncyCastleKeyStore.Decrypt(cipherText));
		assertTrue(BouncyCastleKeyStore.Exists(mActivity));
		// Text that Encrypt did not produce makes this store throw a RuntimeException, where the
		// Android store returned null.
		assertThrows(RuntimeException.class, () -> BouncyCastleKeyStore.Decrypt("c2hvcnQ="));
	}
}
