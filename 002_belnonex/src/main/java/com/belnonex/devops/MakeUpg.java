/*
 * Packages a jar as an upgrade file and writes its SHA-512 checksum beside it. main takes a
 * directory as args[0] and finds lib/.lite.jar two levels above it. It passes the jar to
 * DigitalEnvelop's enc_file, renames the returned file to lite.upg in that directory, then writes
 * the hex digest of lite.upg into lite.upg.checksum.
 */
package com.belnonex.devops;

import com.belnonex.webprinter.utils.DigitalEnvelop;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MakeUpg 
{
    public static void main( String[] args )
    {
        String basedir = args[0];
        File cdir = new File(basedir);
        // The given directory needs two parent levels: for /a/b/c the root is /a, and with fewer
        // levels getParentFile returns null and this throws NullPointerException.
        File rootDir = cdir.getParentFile().getParentFile();
        File libDir = new File(rootDir,"lib");
        File jar = new File(libDir,".lite.jar");
        File encJar = DigitalEnvelop.getInstance().enc_file(jar);
        File upg = new File(cdir,"lite.upg");
        encJar.renameTo(upg);

        File checksumFile = new File(cdir,"lite.upg.checksum");
        try {
            // The checksum file is created before the digest is computed, so a failing digest
            // leaves it empty; the error is only printed.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(checksumFile))) {
                String checkSum = checkSumBySha512(upg);
                writer.write(checkSum);
                System.out.println("Checksum File ==> " + checksumFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String getFileChecksum(MessageDigest digest, File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
        byte[] byteArray = new byte[1024];
        int bytesCount = 0;
        while ((bytesCount = fis.read(byteArray)) != -1) {
        digest.update(byteArray, 0, bytesCount);
        }
        }
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
        // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte 0x0A
        // becomes 266, then "10a", then "0a", which keeps the leading zero.
        sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static String checkSumBySha512(File file)
    throws NoSuchAlgorithmException, IOException {
        MessageDigest shaDigest = MessageDigest.getInstance("SHA-512");
        String sha512Checksum = getFileChecksum(shaDigest, file);
        return sha512Checksum;
    }
}
