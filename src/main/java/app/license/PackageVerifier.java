/*
 * Computes hashes and checks signatures for license and package data. getPackageSignatures looks
 * up package information by reflection, using names held encoded in memberNames that decodeName
 * turns back by Base64 decoding and reversing. It returns the Base64 SHA-256 of each signature
 * entry, or a short marker string when a lookup fails. isBlockedSignature compares those hashes
 * with the decoded blockedNames, and hashArgs gives the SHA-512 value that PrefsHelper stores
 * beside state strings.
 */
package app.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import us.evveno.android.arithm.R;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public class PackageVerifier {
	/**
	 * Null until initPublicKey runs, and getPublicKey parses it on every call.
	 */
	private static String publicKeyText;
	/**
	 * Each entry is passed through decodeName before comparison.
	 */
	private static final String[] blockedNames = {
		"PT1RRjRlZXFVNU50bFFCbDFQc2hNQmw3RW5EY0pZUDc1ZjhGdnAzSUxqWkR6bG1Jejh3X1A2a1RCazNiYm9nZjI2Ul9IT01yMU5nUDlWS1hFQjE3dWpZcA",
		"PT13dGV2UVFCNFNON0NJWFJKa0txaEgtRUdEOUZDTkNYZHVRaUFwcDhVd0taTDlLeDl2TjVDVzJnLUZlbnBpYWprc1FyQkhaTWhYT3NLS1J5NUJ5UG84Vw",
		"PT1nWTlfb3FGeTJuTnQzczdDbW1sc1VlaURhdDRuelk4Y090MWh5UlM1Wm1IdmxkR3F5Y24wR1QzbnJReDktNnp6eDhpVUIxd0l2NEgtYS1kazEzcDZwUg",
		"d0E4Rk5qVU9OS3Q4LTl4SkdCYWlBMzY3RExpOE1kVHJSWnB4QmhreDFIOA",
		"a29UcUI5RUJhaWlhZGZKeVdxbGhXMHd5eF92c0lIaW9jM3hTdnRTd3dUUw",
		"STktcEp6S3p6eDhodVhlRVVwWkhRNHpOVmFEbE9xUFFHcU5ITDU2c21aMA",
		"UUNwdzF5bHJVNG9QNGFBQTYzaS9pZ2hKMmsxR0d5SmFwVE94ZlJTMjNwWQ"};
	/**
	 * Looked up by position in getPackageInfo, getPackageField and invokeNoArg, so entries must
	 * keep their order.
	 */
	private static final String[] memberNames = {
		"cmVnYW5hTWVnYWtjYVB0ZWc",
		"b2ZuSWVnYWtjYVB0ZWc",
		"c2VydXRhbmdpcw",
		"b2ZuSWduaW5naXM",
		"eWFyckFldHlCb3Q",
		"c3JlbmdpU2VscGl0bHVNc2Fo",
		"c3JlbmdpU3N0bmV0bm9Da3BBdGVn",
		"eXJvdHNpSGV0YWNpZml0cmVDZ25pbmdpU3RlZw",
	};

	/**
	 * Arrays.toString renders the arguments as "[a, b]", with null elements as "null"; the UTF-8
	 * bytes of that text are hashed with SHA-512 and then encoded by toBase64.
	 */
	public static String hashArgs(String... args) {
		return toBase64(sha512(Arrays.toString(args).getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] sha512(byte[] data) {
		byte[] digest;
		// A null input gives an empty digest instead of throwing.
		if (data == null) {
			return new byte[0];
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			digest = md.digest(data);
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		return digest;
	}

	private static byte[] sha256(byte[] data) {
		byte[] digest;
		if (data == null) {
			return new byte[0];
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			digest = md.digest(data);
		} catch (NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		return digest;
	}

	/**
	 * Expects Base64 text of an X.509-encoded RSA public key; decode and key-spec errors are
	 * logged and rethrown as IllegalArgumentException.
	 */
	private static PublicKey parsePublicKey(String keyText) {
		try {
			byte[] keyBytes = Base64Util.decode(keyText);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePublic(new X509EncodedKeySpec(keyBytes));
		} catch (java.security.NoSuchAlgorithmException ex) {
			throw new RuntimeException(ex);
		} catch (Base64DecodeException e) {
			Log.e("KeyUtil", "Could not decode from Base64.");
			throw new IllegalArgumentException(e);
		} catch (InvalidKeySpecException e) {
			Log.e("KeyUtil", "Invalid key specification.");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Returns null on any reflection failure, including an unknown package, and callers treat null
	 * as not found.
	 */
	private static Object getPackageInfo(Object context, String packageName, int flags) {
		try {
			// Index 0 names the no-argument method called on the context, and index 1 names the
			// (String, int) method called on its result.
			Object packageManager = invokeNoArg(context, 0);
			Method getPackageInfo = packageManager.getClass().getMethod(decodeName(memberNames[1]), String.class, int.class);
			return getPackageInfo.invoke(packageManager, packageName, flags);
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressLint("PackageManagerGetSignatures")
	public static String[] getPackageSignatures(Context context, String packageName) {
		Object packageInfo = null;
		// On API 28 and later another flag value is used, a field of the returned info is read,
		// and a boolean method on it chooses between two arrays. Older versions read one field
		// directly.
		if (Build.VERSION.SDK_INT >= 28) {
			packageInfo = getPackageInfo(context, packageName, 0x8000000);
			if (packageInfo == null) {
				// The "NF(...)" marker carries the caller's own package name, not the one
				// requested.
				return new String[] {"NF(" + context.getPackageName() + ")"};
			}
			Object signingInfo = getPackageField(packageInfo, 3);
			if (signingInfo == null) {
				return new String[]{"NS"};
			}
			// Boolean.TRUE.equals treats a null or failed call as false, so index 7 is used then.
			if (Boolean.TRUE.equals(invokeNoArg(signingInfo, 5))) {
				return hashSignatures(invokeNoArg(signingInfo, 6));
			}
			return hashSignatures(invokeNoArg(signingInfo, 7));
		}
		packageInfo = getPackageInfo(context, packageName, 64);
		if (packageInfo == null) {
			return new String[] {"NF(" + context.getPackageName() + ")"};
		}
		return hashSignatures(getPackageField(packageInfo, 2));
	}

	/**
	 * Gives "NE" for a missing array and "NL" for each null entry. Other entries have their byte
	 * array from method index 4 hashed with SHA-256; a failed call returns null, sha256 turns that
	 * into an empty digest, and the result is an empty encoding.
	 */
	private static String[] hashSignatures(Object signatures) {
		if (signatures == null) {
			return new String[] {"NE"};
		}
		// java.lang.reflect.Array works on any array type, so the element class need not be known
		// here.
		int len = Array.getLength(signatures);
		String[] result = new String[len];
		for (int i = 0; i < len; ++i) {
			Object signature = Array.get(signatures, i);
			if (signature == null) {
				result[i] = "NL";
			} else {
				result[i] = Base64Util.encode(sha256((byte[])invokeNoArg(signature, 4)), false);
			}
		}
		return result;
	}

	/**
	 * True when any decoded blocked entry equals any given hash; null input or AppFlags.skipChecks
	 * gives false.
	 */
	public static boolean isBlockedSignature(String[] signatures) {
		if (signatures != null && !AppFlags.skipChecks) {
			for (String name : blockedNames) {
				for (String signature : signatures) {
					if (decodeName(name).equals(signature)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isSignatureValid() {
		PublicKey key = getPublicKey();
		String data = "data";
		String signature = Base64Util.encode("signature".getBytes());
		return verifySignature(key, data, signature);
	}

	/**
	 * Decodes the Base64, builds a String with the platform charset and reverses its characters; a
	 * decode error is logged and rethrown as IllegalArgumentException, which the reflection
	 * helpers swallow.
	 */
	public static String decodeName(String name) {
		try {
			return new StringBuilder(new String(Base64Util.decodeBytes(name))).reverse().toString();
		} catch (Base64DecodeException e) {
			Log.e("KeyUtil", "Could not decode from Base64.");
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Uses SHA1withRSA over the platform-charset bytes of data; every failure, including bad
	 * Base64, yields false instead of throwing.
	 */
	private static boolean verifySignature(Object pub, String data, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify((PublicKey)pub);
			sig.update(data.getBytes());
			if (!sig.verify(Base64Util.decode(signature))) {
				return false;
			}
		} catch (NoSuchAlgorithmException er) {
			Log.e("KeyUtil", "NoSuchAlgorithmException.");
			return false;
		} catch (InvalidKeyException er) {
			Log.e("KeyUtil", "Invalid key specification.");
			return false;
		} catch (SignatureException er) {
			Log.e("KeyUtil", "Signature exception.");
			return false;
		} catch (Base64DecodeException | IllegalArgumentException er) {
			Log.e("KeyUtil", "Base64 decoding failed.");
			return false;
		}
		return true;
	}

	public static String toBase64(byte[] bytes) {
		return Base64Util.encode(bytes, false);
	}

	/**
	 * getField finds public fields only; any failure gives null.
	 */
	private static Object getPackageField(Object packageInfo, int index) {
		try {
			return packageInfo.getClass().getField(decodeName(memberNames[index])).get(packageInfo);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPublicKeyText() {
		return publicKeyText;
	}

	public static PublicKey getPublicKey() {
		return parsePublicKey(getPublicKeyText());
	}

	/**
	 * getMethod finds public methods only, and a missing method or a throwing call gives null.
	 */
	private static Object invokeNoArg(Object object, int index) {
		try {
			Method method = object.getClass().getMethod(decodeName(memberNames[index]));
			return method.invoke(object);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Must run before getPublicKey.
	 */
	public static void initPublicKey(Context context) {
		publicKeyText = context.getResources().getString(R.string.publicKey);
	}

}
