package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ae$4$5 implements com.dralatec.traceback.JsCallback {

    ae$4$5 (ae$4 super0) {
        this.ˎ = super0;
    }

    @Override
    public final void onResult(String _result) {
        try {
            JSONObject result = new JSONObject(_result);
            ˎ.this$0.ˊ = result.optString("");
            ˎ.this$0.ॱ = result.optString("");
            ae.access$6700(ˎ.this$0);
        } catch (JSONException e) {
            ˎ.val$ˊ.onError("Error parsing module result: " + _result);
            return;
        }

        // module name was extracted successfully, feel free to call it
        ag executor = ˎ.val$ॱ;
        JsCallback callback = ˎ.val$ˊ;
        String code = ag.b.ˊ(
                ˎ.this$0.ˊ + "." + ˎ.val$ˋ,
                ˎ.val$ˏ
        );
        executor.ˏ(new ag$4(executor, code, callback));
    }

    @Override
    public final void onError(String error) {
        ˎ.val$ˊ.onError("Error loading module: " + error);
    }

    private ae$4 ˎ;
}
