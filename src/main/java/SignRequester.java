import java.security.MessageDigest;

/**
 * Makes the digest that signs the score-upload SMS, with only the MessageDigest calls that the J2ME
 * SATSA subset also has.
 */
public final class SignRequester
{
  /** The MD5 digest of the payload as 32 lower-case hex characters, or "" where MD5 can't be had. */
  public String request(String payload)
  {
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] data = payload.getBytes();
      md.update(data, 0, data.length);
      // An MD5 digest is always 16 bytes.
      byte[] hash = new byte[16];
      md.digest(hash, 0, hash.length);
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < hash.length; i++) {
        // Or-ing in 0x100 gives three hex digits, so substring(1) keeps a leading zero: 0x0a gives
        // "10a", then "0a".
        hex.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1));
      }
      return hex.toString();
    }
    catch (Exception e)
    {
      return "";
    }
  }
}
