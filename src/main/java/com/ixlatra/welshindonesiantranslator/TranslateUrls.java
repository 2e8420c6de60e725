package com.ixlatra.welshindonesiantranslator;

/**
 * The translate service's address: "{1}" is replaced by the source language code, "{2}" by the
 * target language code, and the URL-encoded text is appended.
 */
public class TranslateUrls {
    public static String urlTemplate = "https://translate.googleapis.com/translate_a/single?client=gtx&sl={1}&tl={2}&dt=t&dt=bd&dt=rm&q=";
}
