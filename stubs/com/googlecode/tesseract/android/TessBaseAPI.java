// Stand-in for tess-two's com.googlecode.tesseract.android.TessBaseAPI, whose native code only loads on a device:
// hands the image on to tess4j (net.sourceforge.tess4j) over the machine's own Tesseract library.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import net.sourceforge.tess4j.TessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

import java.awt.image.BufferedImage;
import java.io.File;

public class TessBaseAPI {

    public static final class PageSegMode {
        public static final int PSM_AUTO = 3;
    }

    private final Tesseract tesseract = new Tesseract();
    private boolean ready;
    private BufferedImage image;

    // datapath is the folder holding tessdata/; language is one code or several joined by '+'.
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        for (String code : language.split("\\+")) {
            File dataFile = new File(tessdata, code + ".traineddata");
            if (!dataFile.exists()) {
                throw new IllegalArgumentException("Data file not found at " + dataFile);
            }
        }
        try {
            TessAPI.INSTANCE.TessVersion();
        } catch (LinkageError e) {
            return false;
        }
        tesseract.setDatapath(tessdata.getPath());
        tesseract.setLanguage(language);
        ready = true;
        return true;
    }

    public void setPageSegMode(int mode) {
        tesseract.setPageSegMode(mode);
    }

    public void setImage(Bitmap bmp) {
        image = new BufferedImage(bmp.getWidth(), bmp.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        image.setRGB(0, 0, bmp.getWidth(), bmp.getHeight(), pixels, 0, bmp.getWidth());
    }

    // Without a successful init there is no text (Tesseract itself must not run without its data).
    public String getUTF8Text() {
        if (!ready) {
            return "";
        }
        try {
            return tesseract.doOCR(image).trim();
        } catch (TesseractException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void end() {
        ready = false;
        image = null;
    }
}
