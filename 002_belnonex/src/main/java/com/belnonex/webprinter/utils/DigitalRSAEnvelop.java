/*
 * Builds a hybrid envelope: a fresh AES key encrypts the payload, RSA encrypts that key, and the
 * Base64 RSA block is placed in front of the AES output. createKeypair emits Base64 X.509 public
 * and PKCS#8 private key strings, which the private RSA helpers decode back into keys.
 * decryptByPublickey reverses encryptByPrivateKey and splits the string at the fixed Base64 length
 * of one 2048-bit RSA block.
 */
package com.belnonex.webprinter.utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DigitalRSAEnvelop {
    /**
     * The 2048-bit size matters because decryptByPublickey splits at the Base64 length of one
     * 2048-bit block, so changing it breaks that split.
     */
    public static StringKeyPair createKeypair() throws NoSuchAlgorithmException, IOException
    {
    	KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    	gen.initialize(2048);
    	KeyPair pair = gen.generateKeyPair();
    	PrivateKey privateKey = pair.getPrivate();  

	    PublicKey publicKey = pair.getPublic();
    	String pubEncBase64 = Base64.getEncoder().encodeToString(publicKey.getEncoded());
    	String priEncBase64 =  Base64.getEncoder().encodeToString(privateKey.getEncoded());
    	StringKeyPair keyPair = new StringKeyPair();
    	keyPair.setPrivateKey(priEncBase64);
    	keyPair.setPublicKey(pubEncBase64);
    	return keyPair;
    }
    
    /**
     * A new AES key is drawn on each call, so encrypting the same data twice gives different
     * output; the result is the RSA block text followed directly by the AES text, with no
     * separator.
     */
    public static String encryptByPrivateKey(String data, String privateKey) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchPaddingException
    {
    	String key = getAesKey();
    	String encData =  AESUtil.getInstance().encrypt(data, key);
    	
    	String keyPri = encryptKeyByPri(key, privateKey);
    	System.out.println("keyPri length = "+keyPri.length());
    	String re = keyPri+encData;
    	return re;
    }
    
    private static String encryptKeyByPri(String key, String privateKey) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchPaddingException
    {
    	// 获得私钥    
        // 取得私钥    
    	byte[] encPriKey = Base64.getDecoder().decode(privateKey);
        // The key string must be Base64 of PKCS#8 bytes, as createKeypair produces; other
        // encodings make generatePrivate throw InvalidKeySpecException.
        PKCS8EncodedKeySpec encPriKeySpec = new PKCS8EncodedKeySpec(encPriKey);
        PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(
        		encPriKeySpec);

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, priKey);
        // UTF-8 here must match the decoding in decryptKeyByPub so the key string comes back
        // unchanged.
        byte[] bytes = cipher.doFinal(key.getBytes("utf-8"));
        return Base64.getEncoder().encodeToString(bytes);
    }
    
    public static String decryptByPublickey(String encData, String publicKey) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchPaddingException
    {
    	// Base64 length of one RSA-2048 block holding the encrypted AES key
    	int pos  = 344;
    	// A 2048-bit RSA output is 256 bytes, which Base64 writes as 85 full 3-byte groups plus
    	// one padded group: 86 × 4 = 344 characters. Input shorter than 344 characters throws
    	// StringIndexOutOfBoundsException.
    	String encKey = encData.substring(0, pos);
    	String key =  decryptKeyByPub(encKey, publicKey);
    	
    	String encBody = encData.substring(pos);
    	String decData = AESUtil.getInstance().decrypt(encBody, key);
    	return decData;
    }
    
    private static String decryptKeyByPub(String encKey, String publicKey) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, NoSuchPaddingException
    {
      	byte[] cipherData = Base64.getDecoder().decode(encKey);
    	byte[] encPubKey = Base64.getDecoder().decode(publicKey);
    	
        // Expects Base64 of X.509-encoded public key bytes, the format createKeypair emits.
        X509EncodedKeySpec encPubKeySpec = new X509EncodedKeySpec(encPubKey);
        PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(
        		encPubKeySpec);

        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        byte[] bytes = cipher.doFinal(cipherData);
        return new String(bytes, "utf-8");
    }
    
    private static String getAesKey()
    {
    	String key = SelfCipher.rnd(16);
    	return key;
    }

}
