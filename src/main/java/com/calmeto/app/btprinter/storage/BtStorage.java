/*
 * Reads, writes and deletes text files under one folder in external storage, with every path built
 * from the storage root read once at class load. The print-file methods join a bare name to
 * printDirPath and reuse writeFile and readFile, so callers pass names rather than paths. Reading
 * turns any failure into an empty string, while writing logs and rethrows its IOException.
 */
package com.calmeto.app.btprinter.storage;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BtStorage {
    static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String listFilePath = externalDir + "/.calmeto/BTPrint/bt_listFile.btt";
    public static final String untitledFilePath = externalDir + "/.calmeto/BTPrint/Untitiled.btt";
    public static final String initFilePath = externalDir + "/.calmeto/BTPrint/btPrint.init";
    static String language = "en";

    public static final String printDirPath = externalDir + "/.calmeto/BTPrint/";

    public static void deletePrintFile(String name) {
        String filePath = printDirPath + name;
        File file = new File(filePath);
        // The boolean result of delete is dropped, so a file that is missing or can't be removed
        // passes silently.
        file.delete();
    }

    public static void writeFile(String filePath, String fileContent) throws IOException {
        try {
            // Replaces any existing content, and the parent folder must already exist or the
            // constructor throws.
            FileWriter writer = new FileWriter(filePath);
            writer.write(fileContent);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }


    //read File
    public static String readFile(String filePath) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int count;

            // Read the characters as written, so an opened document gains no line break.
            while ((count = br.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            br.close();
            return sb.toString();

        } catch (Exception e) {
            return "";
        }
    }


    public static void writePrintFile(String name, String content) throws IOException {
        String filePath = printDirPath + name;
        writeFile(filePath, content);
    }

    public static String readPrintFile(String name) {
        String filePath = printDirPath + name;
        return readFile(filePath);
    }
}
