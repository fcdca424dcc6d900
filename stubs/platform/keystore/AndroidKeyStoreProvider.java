// Stand-in for the device's "AndroidKeyStore" security provider, which the platform installs on a
// device and Robolectric lacks: an in-memory key store and an RSA key pair generator that stores
// each new pair under the alias of the KeyPairGeneratorSpec it was given. The host registers it
// with Security.addProvider.
package platform.keystore;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidKeyStoreProvider extends Provider
{
	/** The device's keys, by alias; they outlive every KeyStore instance. */
	private static final Map<String, KeyStore.PrivateKeyEntry> entries = new ConcurrentHashMap<>();

	public AndroidKeyStoreProvider()
	{
		super("AndroidKeyStore", "1.0", "Stand-in for the platform keystore");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
	}

	public static class Store extends KeyStoreSpi
	{
		@Override public void engineLoad(InputStream aStream, char[] aPassword) {}
		@Override public Enumeration<String> engineAliases() { return Collections.enumeration(entries.keySet()); }
		@Override public boolean engineContainsAlias(String aAlias) { return entries.containsKey(aAlias); }
		@Override public int engineSize() { return entries.size(); }
		@Override public boolean engineIsKeyEntry(String aAlias) { return entries.containsKey(aAlias); }
		@Override public boolean engineIsCertificateEntry(String aAlias) { return false; }
		@Override public void engineDeleteEntry(String aAlias) { entries.remove(aAlias); }

		@Override
		public KeyStore.Entry engineGetEntry(String aAlias, KeyStore.ProtectionParameter aProtection)
		{
			return entries.get(aAlias);
		}

		@Override
		public Key engineGetKey(String aAlias, char[] aPassword)
		{
			KeyStore.PrivateKeyEntry entry = entries.get(aAlias);
			return (entry != null) ? entry.getPrivateKey() : null;
		}

		@Override
		public Certificate engineGetCertificate(String aAlias)
		{
			KeyStore.PrivateKeyEntry entry = entries.get(aAlias);
			return (entry != null) ? entry.getCertificate() : null;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String aAlias)
		{
			KeyStore.PrivateKeyEntry entry = entries.get(aAlias);
			return (entry != null) ? entry.getCertificateChain() : null;
		}

		/**
		 * Throws here, while the platform keystore returns the date an entry was made.
		 */
		@Override public Date engineGetCreationDate(String aAlias) { throw new UnsupportedOperationException(); }
		@Override public void engineSetKeyEntry(String aAlias, Key aKey, char[] aPassword, Certificate[] aChain) { throw new UnsupportedOperationException(); }
		@Override public void engineSetKeyEntry(String aAlias, byte[] aKey, Certificate[] aChain) { throw new UnsupportedOperationException(); }
		@Override public void engineSetCertificateEntry(String aAlias, Certificate aCert) { throw new UnsupportedOperationException(); }
		@Override public String engineGetCertificateAlias(Certificate aCert) { throw new UnsupportedOperationException(); }
		@Override public void engineStore(OutputStream aStream, char[] aPassword) { throw new UnsupportedOperationException(); }
	}

	public static class RsaGenerator extends KeyPairGeneratorSpi
	{
		private String alias;

		@Override
		public void initialize(AlgorithmParameterSpec aSpec, SecureRandom aRandom)
		{
			alias = ((KeyPairGeneratorSpec) aSpec).getKeystoreAlias();
		}

		@Override
		public void initialize(int aKeySize, SecureRandom aRandom)
		{
			throw new UnsupportedOperationException("the alias comes with a KeyPairGeneratorSpec");
		}

		@Override
		public KeyPair generateKeyPair()
		{
			try
			{
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				// Always 2048 bits, whatever key size is asked for; the platform generator takes
				// the size from the KeyPairGeneratorSpec.
				generator.initialize(2048);
				KeyPair pair = generator.generateKeyPair();
				// Kept only in this static map, so the key is gone once the process ends, whereas
				// the platform keystore keeps it across launches. The platform also gives a
				// self-signed certificate built from the spec rather than this unsigned one.
				entries.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] { new KeyCertificate(pair.getPublic()) }));
				return pair;
			}
			catch (NoSuchAlgorithmException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
	}

	/** Carries the public key of a stored pair; nothing is signed, so nothing can be verified. */
	static class KeyCertificate extends Certificate
	{
		private final PublicKey key;

		KeyCertificate(PublicKey aKey)
		{
			super("X.509");
			key = aKey;
		}

		@Override public PublicKey getPublicKey() { return key; }
		@Override public byte[] getEncoded() { return key.getEncoded(); }
		@Override public void verify(PublicKey aKey) { throw new UnsupportedOperationException(); }
		@Override public void verify(PublicKey aKey, String aProvider) { throw new UnsupportedOperationException(); }
		@Override public String toString() { return "certificate of " + key; }
	}
}
