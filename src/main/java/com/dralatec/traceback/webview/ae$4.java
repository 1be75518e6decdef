package com.dralatec.traceback.webview;

import com.dralatec.traceback.JsCallback;

/**
 * One call of ae.callFunction: loads the module first while it is not loaded (ae$4$5 then makes
 * the call), else calls the function.
 */
final class ae$4 implements Runnable {

    ae$4(ae context, ag executor, JsCallback callback, String function, Object[] args) {
        this.this$0 = context;
        this.val$ॱ = executor;
        this.val$ˊ = callback;
        this.val$ˋ = function;
        this.val$ˏ = args;
    }

    @Override
    public final void run() {
        if (!this$0.ˋ) {
            val$ॱ.ˏ(new ag$4(val$ॱ, this$0.ˏ, new ae$4$5(this)));
        } else {
            String code = ag.b.ˊ(this$0.ˊ + "." + val$ˋ, val$ˏ);
            val$ॱ.ˏ(new ag$4(val$ॱ, code, val$ˊ));
        }
    }

    final ae this$0;
    final ag val$ॱ;
    final JsCallback val$ˊ;
    final String val$ˋ;
    final Object[] val$ˏ;
}
