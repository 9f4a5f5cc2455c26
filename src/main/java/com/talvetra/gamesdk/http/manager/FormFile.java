/*
 * Describes one file part for HttpConnector's multipart body: the field name, the file name sent
 * in the header, the content type and the file whose bytes are streamed when the request is
 * written, not when this object is made.
 */
package com.talvetra.gamesdk.http.manager;

import java.io.File;

/**
 * multipart 表单里上传的一个文件。
 */
public class FormFile {

    private String fileName;
    private File file;
    private String fieldName;
    /**
     * Default used by the three-argument constructor.
     */
    private String contentType = "application/octet-stream";

    public FormFile(String fileName, File file, String fieldName) {
        this.fileName = fileName;
        this.file = file;
        this.fieldName = fieldName;
    }

    /**
     * contentType 为 null 时用 application/octet-stream
     */
    public FormFile(String fileName, File file, String fieldName, String contentType) {
        this(fileName, file, fieldName);
        if (contentType != null) {
            this.contentType = contentType;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getContentType() {
        return contentType;
    }
}
