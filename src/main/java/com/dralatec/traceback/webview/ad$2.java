package com.dralatec.traceback.webview;

import android.view.View;

import org.json.JSONObject;

final class ad$2 implements View.OnLayoutChangeListener {
    
    ad$2(String key) {
        this.ˋ = key;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        try {
            JSONObject jsonObject = (JSONObject) ad.ॱ().ˊ.get(ˋ);
            ad.access$6800(jsonObject, view);
        } catch (Throwable e) {
            i.ˎ(ˎ("").intern(), ˎ("").intern(), e, false);
        }
    }

    private String ˋ;

    private static long ॱ = 4161291440382269864L;
    private static int ˏ = 0;
    private static int ˊ = 1;

    // decodes an obfuscated string; the first char is the per-string key
    private static String ˎ(String str) {
        // counter bookkeeping, does not affect the decoded text
        int counter = ˊ + 71;
        ˏ = counter % 128;
        if (counter % 2 != 0) {}
        char[] data = str.toCharArray();
        char seed = data[0];
        char[] output = new char[data.length - 1];

        for (int i = 1; i < data.length; i++) {
            int step = ˏ + 77;
            ˊ = step % 128;
            if (step % 2 == 0) {}
            output[i - 1] = (char) (data[i] ^ (i * seed) ^ ॱ);
        }

        return new String(output);
    }

}
