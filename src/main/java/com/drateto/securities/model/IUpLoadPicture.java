/*
 * Declares upload of a picture as raw bytes, with a flag for multi-page upload.
 */
package com.drateto.securities.model;

public interface IUpLoadPicture {
    public void uploadPicture(byte[] pictureBytes, boolean uploadMultiPage);
    
    
}
