package com.calmeto.app.btprinter.model;

/** One entry of the saved-file index: the file's name, its save date, and its stored pin or null. */
public class FileInfo {
    private final String fileName;
    private final String date;
    private final String pin;

    public FileInfo(String fileName, String date, String pin) {
        this.fileName = fileName;
        this.date = date;
        this.pin = pin;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDate() {
        return date;
    }

    public String getPin() {
        return pin;
    }
}
