package iaik.security.dh;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.utils.InternalErrorException;
import iaik.x509.PublicKeyInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.spec.DHParameterSpec;

/**
 * This class represents a public ESDH key.
 * <p>
 * The <code>ESDHPublicKey</code> can be generated either from a simple
 * byte array or from a <code>SubjectPublicKeyInfo</code> object that is
 * parsed to retrieve the key bytes.
 * <p>
 * <i>Attention:</i> The constructors of this class do not validate
 * the sanity of the key. Use {@link #validatePublicKey(ESDHPublicKey)}
 * to check the public value.
 *
 */
public class ESDHPublicKey extends PublicKeyInfo implements javax.crypto.interfaces.DHPublicKey {

  /**
   * For serialization.
   *
   */
  private static final long serialVersionUID = -6611022487229363575L;

  /**
   * The ASN.1 encoding of the public key.
   *
   */
  private transient ASN1 asn1Encoding;

  /**
   * The public value.
   *
   */
  private BigInteger publicValue;

  /**
   * The key parameters.
   *
   */
  private transient ESDHParameterSpec keyParams;

  /**
   * Validate a public key.
   * @param key  the public key to validate
   * @exception  InvalidKeyException  if the key is not valid
   */
  public static void validatePublicKey(ESDHPublicKey key)
    throws InvalidKeyException
  {
    BigInteger y = key.getY();
    ESDHParameterSpec params = (ESDHParameterSpec)(key.getParams());
    BigInteger p = params.getP();
    BigInteger q = params.getQ();
    BigInteger p_1 = p.subtract(BigInteger.ONE);

    if (y.compareTo(BigInteger.valueOf(2)) != 1 ||
        y.compareTo(p_1) != -1)
    {
      throw new InvalidKeyException("The key is not valid (y is not in the interval [2,p-1])");
    }

    if (y.modPow(q, p).compareTo(BigInteger.ONE) != 0)
    {
      throw new InvalidKeyException("The key is not valid (y^q mod p == 1)");
    }
  }

  /**
   * Construct a public key with the given public value and key parameters.
   * @param publicValue   the public value y
   * @param keyParams     the ESDH parameters
   */
  public ESDHPublicKey (BigInteger publicValue,
                        ESDHParameterSpec keyParams)
  {
    this.publicValue = publicValue;
    this.keyParams = keyParams;
    initEncoding();
  }

  /**
   * Construct a public key from an ESDH public key specification.
   * @param  dhPubKeySpec  the ESDH public key specification
   */
  public ESDHPublicKey (ESDHPublicKeySpec dhPubKeySpec)
  {
    publicValue = dhPubKeySpec.getY();
    keyParams   =
      new ESDHParameterSpec (dhPubKeySpec.getP(), dhPubKeySpec.getG(),
                            dhPubKeySpec.getQ(), dhPubKeySpec.getJ(),
                            dhPubKeySpec.getSeed(),
                            dhPubKeySpec.getPGenCounter());
    initEncoding();
  }

  /**
   * Construct a public key by decoding the given ASN.1 encoded bytes.
   * @param encoded    the ASN.1 encoded ESDH public key
   * @exception InvalidKeyException   if the decoding was unsuccessful
   */
  public ESDHPublicKey (byte[] encoded)
    throws InvalidKeyException
  {
    super(encoded);
  }

  /**
   * Construct the public key from the given
   * <code>SubjectPublicKeyInfo</code> ASN.1 object.
   * @param subject  the ASN.1 object representing the
   *                 <code>SubjectPublicKeyInfo</code>
   * @exception  InvalidKeyException if the key could not be created
   *                                 from the given ASN object.
   */
  public ESDHPublicKey (ASN1Object subject)
    throws InvalidKeyException
  {
    super(subject);
  }

  /**
   * Construct the public key from the given
   * <code>SubjectPublicKeyInfo</code> DER encoded input.
   *
   * @param in  the stream with the DER encoded
   *            <code>SubjectPublicKeyInfo</code>
   *
   * @exception IOException if a problem while reading from the stream occurs.
   *
   * @exception InvalidKeyException if the key could not be created
   *                                from the given stream.
   *
   */
  public ESDHPublicKey (InputStream in)
    throws IOException, InvalidKeyException
  {
    super(in);
  }

  /**
   * Decode the passed DER encoded key bytes.
   *
   * @param publicKeyData   the DER encoded public key bytes.
   *
   * @exception InvalidKeyException  if public key decoding fails.
   */
  protected void decode (byte[] publicKeyData)
    throws InvalidKeyException
  {
    try {

      asn1Encoding = new ASN1(publicKeyData);
      publicValue  = (BigInteger)asn1Encoding.toASN1Object().getValue();

      ASN1Object params = public_key_algorithm.getParameter();
      if (params != null) {

        BigInteger p = (BigInteger)(params.getComponentAt(0).getValue());
        BigInteger g = (BigInteger)(params.getComponentAt(1).getValue());
        BigInteger q = (BigInteger)(params.getComponentAt(2).getValue());
        BigInteger j = null;
        byte[] seed  = null;
        int pGenCounter = 0;

        for (int i = 0; i < params.countComponents()-3; i++) {
          if (params.getComponentAt(i+3) instanceof INTEGER) {
            j = (BigInteger)(params.getComponentAt(i+3).getValue());
          }
          if (params.getComponentAt(i+3) instanceof SEQUENCE) {
            SEQUENCE seq = (SEQUENCE)(params.getComponentAt(i+3));
            seed = (byte[])(seq.getComponentAt(0).getValue());
            pGenCounter = ((BigInteger)(seq.getComponentAt(1).getValue())).intValue();
          }
        }

        keyParams = new ESDHParameterSpec(p, g, q, j, seed, pGenCounter);
      }

    }
    catch (Exception e) {
      throw new InvalidKeyException("No ESDH Public Key: "+e.toString());
    }
  }

  /**
   * Initialize the encoding of this ESDH public key.
   */
  private void initEncoding()
  {
    try {
      // create ASN.1 encoding
      asn1Encoding  = new ASN1(new INTEGER(publicValue));

      SEQUENCE params = new SEQUENCE();

      params.addComponent(new INTEGER(keyParams.getP()));
      params.addComponent(new INTEGER(keyParams.getG()));
      params.addComponent(new INTEGER(keyParams.getQ()));

      if (keyParams.getJ() != null) {
        params.addComponent(new INTEGER(keyParams.getJ()));
      }

      if (keyParams.getSeed() != null) {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new BIT_STRING(keyParams.getSeed()));
        seq.addComponent(new INTEGER(keyParams.getPGenCounter()));
        params.addComponent(seq);
      }

      public_key_algorithm = (AlgorithmID)AlgorithmID.esdh.clone();
      public_key_algorithm.setParameter(params);

    }
    catch (CodingException ce) {
      throw new InternalErrorException(ce);
    }
    createPublicKeyInfo();
  }

  /**
   * Encode this ESDH key to an ASN.1 encoded byte array.
   *
   * @return  the ASN.1 encoded ESDH public key.
   */
  public byte[] encode()
  {
    return (asn1Encoding.toByteArray());
  }

  /**
   * Returns the standard algorithm name for this key.
   *
   * @return   the name of the algorithm associated with this key
   */
  public String getAlgorithm ()
  {
    return ("ESDH");
  }

  /**
   * Get the public key value <i>y</i>.
   *
   * @return   the public value y
   */
  public BigInteger getY()
  {
    return publicValue;
  }

  /**
   * Get the key parameters associated with the given ESDH public key.
   *
   * @return the given key parameters, <code>null</code> if no parameters set
   */
  public DHParameterSpec getParams()
  {
    return keyParams;
  }

  /**
   * Return the fingerprint of the public key, i.e. the hash
   * value of the encoded public key bytes.
   *
   * @return  the fingerprint of this public key
   */
  public byte[] getFingerprint() {
    return (asn1Encoding.fingerprint());
  }

  /**
   * Returns a hashcode for this key.
   *
   * @return  a hashcode for this key.
   */
  public int hashCode()
  {
    return publicValue.hashCode() ^ ((keyParams == null) ? 0 : keyParams.hashCode());
  }

  //
  // additional methods for Java serialization
  //
  private void readObject(ObjectInputStream in) {
  }

  private void writeObject(ObjectOutputStream out) {
  }

  /**
   * Return a string describing this public key.
   * @return  the string describing this public key.
   */
  public String toString() {
    StringBuffer text = new StringBuffer();

    text.append("ESDH public key");

    text.append((keyParams == null)? ":\n" :
      " ("+keyParams.getP().bitLength()+" bits):\n");

    text.append ("y: " + publicValue.toString(16) + '\n');

    if (keyParams != null) {
        text.append("key parameters:\n" + keyParams.toString() + '\n');
    }

    return (text.toString());
  }

}
