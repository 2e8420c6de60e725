// Stand-in for Mobile Vision's com.google.android.gms.vision.text.TextRecognizer: real OCR, handing the bitmap
// to tess4j (through the tess-two stand-in TessBaseAPI) over Debian's tesseract-ocr with its Welsh, Indonesian
// and English data.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.googlecode.tesseract.android.TessBaseAPI;

public class TextRecognizer {
    // the folder holding tessdata/, and the languages read
    private static final String DATA_PATH = "/usr/share/tesseract-ocr/5";
    private static final String LANGUAGES = "cym+ind+eng";

    private TextRecognizer() {
    }

    // true when the Tesseract library loads and its data is there
    public boolean isOperational() {
        return openTesseract() != null;
    }

    // The whole text found, as one block (none when no text is found).
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        TessBaseAPI tessApi = openTesseract();
        if (tessApi != null) {
            tessApi.setImage(frame.getBitmap());
            String text = tessApi.getUTF8Text();
            tessApi.end();
            if (!text.isEmpty()) {
                blocks.put(0, new TextBlock(text));
            }
        }
        return blocks;
    }

    private static TessBaseAPI openTesseract() {
        TessBaseAPI tessApi = new TessBaseAPI();
        try {
            return tessApi.init(DATA_PATH, LANGUAGES) ? tessApi : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
