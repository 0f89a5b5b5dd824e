package utils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.Locale;

public class MathematicUtlis {

	/** The useful string used for authentication. */
	private static final String usefulString = "<AUTH_SECRET>";
	
	private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
	
	public static float round(float number)
	{
		BigDecimal tmp = new BigDecimal(Float.toString(number));
		// Rounds half up, so 2.5 gives 3 and -2.5 gives -3.
		// Float.toString keeps the short decimal form, not the binary expansion.
		return tmp.setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
	public static String roundStr(float number)
	{
		// Math.round rounds halves upward (-2.5 gives -2); US grouping turns 1234.6 into "1,235".
		return numberFormat.format(Math.round(number));
	}
	
	public static String roundStr(double number)
	{
		// The cast to float loses precision for large doubles.
		return numberFormat.format(Math.round((float) number));
	}

	/**
	 * Gets the authentication token: SHA-256 of timestamp, secret and the
	 * given number.
	 *
	 * @param len the number appended to the hashed string
	 * @param timestmp the time stamp
	 * @return the authentication token, or an empty string on failure
	 */
	public static String getAuth(final int len, final long timestmp) {
		try {
			// The parts are joined with no separator, so the order timestamp, secret, len must
			// match the other side.
			String res = timestmp + usefulString + len;
			return hash256(res);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Hashing with SHA-256.
	 *
	 * @param base the base
	 * @return the hash 256
	 * @throws NoSuchAlgorithmException the no such algorithm exception
	 */
	private static String hash256(final String base) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// Uses the platform default charset.
		digest.update(base.getBytes());
		byte[] hash = digest.digest();
		return bytesToHex(hash); // make it printable
	}

	/**
	 * see {@code hash256}.
	 *
	 * @param hash the hash
	 * @return the string
	 */
	private static String bytesToHex(final byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Adding 0x100 then dropping the first digit keeps leading zeros: byte 0x0a becomes
			// "10a", then "0a". The result is 64 lowercase hex characters.
			hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
		}
		return hexString.toString();
	}
}
