package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

public final class ae implements JsContext {
    public ae(String script) {
        this.ˏ = script;
    }

    String ˏ;
    String ˊ;
    String ॱ;

    boolean ˋ;

    static boolean access$6700(ae context) {
        context.ˋ = true;
        return true;
    }

    @Override
    public final void callFunction(JsCallback callback, final String functionName, final Object... args) {
        m runtime = m.ˊ();
        final ag executor = runtime.ॱ();

        if (executor != null) {
            executor.ˏ(new ae$4(this, executor, callback, functionName, args));
        }
    }

    @Override
    public final String toString () {
        return "JSContext(" + ˊ + ":" + ॱ + ")";
    }
}
