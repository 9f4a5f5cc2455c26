/*
 * Describes one image to load, keyed by an id that is either the value StringUtils.md5 gives for
 * its URL or an id passed in as is. The id is the key for equality, for ImageLoader's memory cache
 * and for the disk cache path. The loading flag and callback fields let ImageLoader attach a
 * repeated request to the download already running for this Image object.
 */
package com.talvetra.gamesdk.http;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.utils.StringUtils;

import java.io.File;

public class Image {

    private String urlString;

    private int imageType;

    private String imageId;

    private int width;
    
    private int height;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_FEED = 2;
    
    boolean imageloading=false;

    ImageLoader.ImageViewCallback callback=null;
    
    private boolean urlAddress;
    
    /**
     * With urlAddress false the argument becomes the id unchanged, and urlString stays null unless
     * setUrlString is called later.
     */
    public Image(String imageAddress,boolean urlAddress){
    	this.urlAddress = urlAddress;
    	if(urlAddress){
    		setUrlString(imageAddress);
    	}else{
    		imageId = imageAddress;
    	}
    }
    
    String getUrlString() {
        return urlString;
    }

    /**
     * The id is set together with the URL, so two Images built from the same URL share one memory
     * cache entry and one cache file.
     */
    void setUrlString(String urlString) {
        this.urlString = urlString;
        this.imageId = StringUtils.md5(urlString);
    }
       
    int getImageType() {
        return imageType;
    }

    void setImageType(int imageType) {
        this.imageType = imageType;
    }

    String getImageId() {
        return imageId == null ? "" : imageId;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    public String getLoadImageId() {
        return getImageId();
    }

    public  boolean isImageLoading() {
        return imageloading;
    }

    public void setImageLoading(boolean imageloading){
        this.imageloading=imageloading;
    }


    /**
     * Hash and equality use only imageId, so Images with the same id match as map keys even when
     * their size, type or loading state differ.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((imageId == null) ? 0 : imageId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Image other = (Image) obj;
        if (imageId == null) {
            if (other.imageId != null)
                return false;
        } else if (!imageId.equals(other.imageId))
            return false;
        return true;
    }
    

    ImageLoader.ImageViewCallback getImageCallback() {
        return callback;
    }

    void setImageCallback(ImageLoader.ImageViewCallback imageViewCallback) {
        this.callback=imageViewCallback;
    }
    
    File getCacheFile(){
        // The file sits in a subdirectory named after the id's first character, created on demand;
        // for example id "k7q" maps to <external cache dir>/k/k7q. An empty id makes substring
        // throw StringIndexOutOfBoundsException.
        File parentDir=new File(SDKKit.defaultkit().getContext().getExternalCacheDir(),getImageId().substring(0,1));
         if(!parentDir.exists()){
             parentDir.mkdirs();
         }
        return new File(parentDir,this.getImageId());
    }

	public boolean isUrlAddress() {
		return urlAddress;
	}
}
