/*
 * Signs strings with an RSA private key and checks signatures with an RSA public key using
 * SHA1WithRSA. Keys and signatures are passed as Base64 text through the package's Base64 helper;
 * private keys are read as PKCS#8 and public keys as X.509 encodings. Each method builds its
 * KeyFactory and Signature anew per call and reports any failure by printing the stack trace and
 * returning null or false instead of throwing. The plain variants encode content with the platform
 * default charset and the WithCharset ones with the named charset, so signer and verifier must use
 * the same encoding for a signature to match.
 */
package com.welvevio.kqzcdriver.utils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RSASignature {
	public final static String signatureAlgorithm="SHA1WithRSA";
	
	/**
	 * Returns the Base64 signature, or null if decoding the key, building it or signing fails.
	 */
	public static String sign(String content, String priKey) {
        try {
        	 PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
             		Base64.decode(priKey));
             KeyFactory keyFactory = KeyFactory.getInstance("RSA");
             PrivateKey priKey1 = keyFactory.generatePrivate(priPKCS8);
            
            Signature signature = Signature
            .getInstance(signatureAlgorithm);

        signature.initSign(priKey1);
        signature.update( content.getBytes() );

        byte[] signed = signature.sign();
      return Base64.encode(signed);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        return null;
    }

    public static String signWithCharset(String content, String priKey, String charset) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64.decode(priKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey1 = keyFactory.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(signatureAlgorithm);

            signature.initSign(priKey1);
            // An unknown charset name raises UnsupportedEncodingException, which the catch turns
            // into a null result.
            signature.update( content.getBytes(charset) );

            byte[] signed = signature.sign();
            return Base64.encode(signed);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	
	/**
	 * 
	 * @param content 明文
	 * @param sign 签名
	 * @param pubKey
	 * @return
	 */
	public static boolean verify(String content, String sign, String pubKey) {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
            		Base64.decode(pubKey));
            KeyFactory keyFactory =KeyFactory.getInstance("RSA");
            PublicKey publicK = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance(signatureAlgorithm);

            signature.initVerify(publicK); 
            signature.update( content.getBytes() );
           
            // sign must be the Base64 form that sign produces; its decoded bytes are checked
            // against the content fed in just above.
            return signature.verify(Base64.decode(sign));
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        // false covers both a signature that does not match and any exception, so callers cannot
        // tell the two apart.
        return false;
    }

    public static boolean verifyWithCharset(String content, String sign, String pubKey, String charset) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte [] encodedKey = Base64.decode(pubKey);
            PublicKey publicK = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance(signatureAlgorithm);

            signature.initVerify(publicK);
            signature.update( content.getBytes(charset) );

            return signature.verify(Base64.decode(sign));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
